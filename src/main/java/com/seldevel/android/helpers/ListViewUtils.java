/*
 * Static view helpers. Four of them loop over a list of already inflated rows and reset each one's
 * visual state: bold text back to normal, arrows deselected, and expanded option panels hidden.
 * The other two build bitmaps, one by drawing a line of text and one by decoding an asset file.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevel.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ListViewUtils {

    /**
     * Precondition: every view must contain a TextView with txtViewId, or the setTypeface call
     * throws.
     */
    public static void resetAllViews(ArrayList<View> views, int txtViewId) {

        for (int i = 0; i < views.size(); i++) {
            TextView categoryName = (TextView) views.get(i).findViewById(txtViewId);

            categoryName.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Clearing the selected state lets a state-based drawable on each arrow show its unselected
     * image.
     */
    public static void resetArrows(ArrayList<View> views, int imageArrowId) {

        for (int i = 0; i < views.size(); i++) {

            ImageView arrowSelected = (ImageView) views.get(i).findViewById(imageArrowId);
            arrowSelected.setSelected(false);

        }
    }

    /**
     * Also hides each row's linear_scroll_third panel; GONE removes it from the layout, so the
     * rows shrink.
     */
    public static void resetAllViewsAndColapse(ArrayList<View> views, int txtViewId) {

        for (int i = 0; i < views.size(); i++) {
            TextView categoryName = (TextView) views.get(i).findViewById(txtViewId);
            categoryName.setTypeface(null, Typeface.NORMAL);

            LinearLayout categoryOptions = (LinearLayout) views.get(i).findViewById(R.id.linear_scroll_third);
            categoryOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Same as resetAllViewsAndColapse, but it hides the linear_scroll panel instead.
     */
    public static void resetAllViewsAndColapseLevelOne(ArrayList<View> views, int txtViewId) {

        for (int i = 0; i < views.size(); i++) {
            TextView categoryName = (TextView) views.get(i).findViewById(txtViewId);
            categoryName.setTypeface(null, Typeface.NORMAL);

            LinearLayout categoryOptions = (LinearLayout) views.get(i).findViewById(R.id.linear_scroll);
            categoryOptions.setVisibility(View.GONE);
        }
    }

    public static Bitmap textAsBitmap(String text, float textSize, int finalHeight) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        // Using the negated ascent as the baseline puts the top of the tallest glyph at y = 0.
        float baseline = -paint.ascent(); // ascent() is negative
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 41.6 becomes 42.
        int width = (int) (paint.measureText(text) + 0.5f); // round
        // The height comes from the caller, so text taller than finalHeight is clipped; the pixels
        // the text leaves untouched stay transparent.
        Bitmap image = Bitmap.createBitmap(width, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    public static Bitmap getBitmapFromAssets(Context context, String fileName) throws IOException {

        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
            // Returns null if the asset exists but is not a decodable image; a missing asset
            // throws the IOException below.
            return BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            throw e;
        }

    }
}
