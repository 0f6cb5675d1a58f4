package com.seldevel.android.models;

/**
 * A brand as sent in the top brands of a category and in a deal: its name, logo image and the
 * products link it opens.
 */
public class BrandM {

    private String name;
    private String image;
    private String link;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
