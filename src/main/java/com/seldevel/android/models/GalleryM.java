package com.seldevel.android.models;

import android.graphics.Bitmap;

/**
 * A picture chosen for a family member's photo upload.
 */
public class GalleryM {
    public Bitmap bitmap;
}
