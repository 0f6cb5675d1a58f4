package com.seldevel.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;

/**
 * Bitmap utilities: a screenshot of a view, a blurred copy (the background of the login overlay)
 * and an empty image for image views waiting for Picasso.
 */
public class BitmapHelper {

    /**
     * The blurred copy is computed at this fraction of the size and scaled back up, which makes
     * the blur stronger and cheaper.
     */
    private static final float BLUR_SCALE = 0.4f;
    /**
     * The largest radius ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_RADIUS = 25f;

    /**
     * Draws the view as it is now into a new ARGB_8888 bitmap of the view's size.
     */
    public static Bitmap takeScreenShot(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a blurred copy of the same size. When RenderScript is not available, the input is
     * returned unblurred, as Fragment_ProductsOverview.BlurImage does.
     */
    public static Bitmap blur(Bitmap image, Context context) {
        int width = Math.max(1, Math.round(image.getWidth() * BLUR_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BLUR_SCALE));

        try {
            Bitmap input = Bitmap.createScaledBitmap(image, width, height, false);
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation inAlloc = Allocation.createFromBitmap(rs, input);
            Allocation outAlloc = Allocation.createFromBitmap(rs, output);
            script.setRadius(BLUR_RADIUS);
            script.setInput(inAlloc);
            script.forEach(outAlloc);
            outAlloc.copyTo(output);
            rs.destroy();

            return Bitmap.createScaledBitmap(output, image.getWidth(), image.getHeight(), true);
        } catch (Exception e) {
            return image;
        }
    }

    /**
     * Clears what the view showed before, so a recycled or new view stays empty until its image
     * has loaded.
     */
    public static void fillWithBlank(ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
