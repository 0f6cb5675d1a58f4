/*
 * Reply carrying a list of preload items with status fields; the constructor starts items as an
 * empty list rather than null.
 */
package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

public class PreloadItemDTO {

    public List<PreloadItemM> items;

    public boolean IsSuccessful;
    public String Message;
    public boolean IsTokenValid;

    public PreloadItemDTO() {
        items = new ArrayList<>();
    }
}
