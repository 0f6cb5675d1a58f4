/*
 * Three static helpers that each start an AsyncTask to size a view from a remote image and then
 * fill that view. In each helper, doInBackground downloads and decodes the image off the UI thread
 * and stores a height in the task's own fields. onPostExecute then reads that height on the UI
 * thread, sets it on the target view's layout params, and attaches the content. A height of 0
 * marks a failed measurement. Callers must start these from the UI thread, as AsyncTask requires,
 * and must pass views that already have layout params.
 */
package com.seldevel.android.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.seldevel.android.adapters.BannerAdapter;
import com.seldevel.android.ws_api.RestUtils;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.net.URL;

public class ImageHeightHelper {
    /**
     * Scales the ImageView to the screen width while keeping the image's aspect ratio, then loads
     * the image into it with Picasso, so the image is fetched once to measure it and once more by
     * Picasso.
     */
    @SuppressLint("StaticFieldLeak")
    public static void getHeightFromUrl(final Context context, final ImageView image, final String imageUrl, int position, final int screenWidth) {
        new AsyncTask<Integer, Void, Void>() {
            int imageWidth;
            int imageHeight;
            int newHeight;

            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    // The address goes through RestUtils.replaceImagesURLChina here and again in
                    // onPostExecute, so the measured image and the displayed one come from the
                    // same rewritten URL.
                    URL url = new URL(RestUtils.replaceImagesURLChina(imageUrl));
                    InputStream in = url.openConnection().getInputStream();
                    // decodeStream returns null for bytes that are not a decodable image; the
                    // getWidth call below then throws, and the catch block leaves newHeight at 0.
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();

                    imageWidth = bmp.getWidth();
                    imageHeight = bmp.getHeight();

                    // Multiplying before dividing keeps integer precision. For example, an 800x600
                    // image on a 1080-wide screen gives 600*1080/800 = 810.
                    newHeight = (imageHeight * screenWidth) / imageWidth;

                } catch (Exception e) {
                    try {
                        e.printStackTrace();

                        // 0 is the failure marker that onPostExecute checks before touching the
                        // layout.
                        newHeight = 0;

                    }catch (Exception e2){
                        System.out.print("Categories exception" + e2);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // On failure the view keeps whatever height its layout already gave it.
                if (newHeight !=0) {
                    image.getLayoutParams().height = newHeight;
                }

                // The image is still loaded when measuring failed; only a null or empty URL skips
                // the load.
                if (imageUrl != null && !imageUrl.equals("")) {
                    Picasso.with(context).load(RestUtils.replaceImagesURLChina(imageUrl)).into(image);
                }
            }
        }.execute(position);
    }

    /**
     * Sets the grid's height and then attaches the adapter. The image is downloaded only to check
     * that it decodes; its size does not affect the result.
     */
    @SuppressLint("StaticFieldLeak")
    public static void getHeightFromUrlForCells(final String imageUrl, int position, final int screenWidth, final ObservableGridView gridView, final ArrayAdapter adapter) {
        new AsyncTask<Integer, Void, Void>() {
            int imageWidth;
            int imageHeight;
            int newHeight;

            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    URL url = new URL(RestUtils.replaceImagesURLChina(imageUrl));
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();

                    imageWidth = bmp.getWidth();
                    imageHeight = bmp.getHeight();

                    // The height is half the screen width whatever the image's size, e.g. 1080
                    // gives 540. It is reached only if the download and the decode succeeded,
                    // because a null bitmap throws on the getWidth call above.
                    newHeight = (screenWidth / 2);

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        newHeight = 0;

                    }catch (Exception e2){
                        Log.d("invalid image url", imageUrl);
                        System.out.print("Categories exception" + e2);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (newHeight !=0) {
                    gridView.getLayoutParams().height = newHeight;
                }

                // The adapter is attached even when no height was computed, so the grid still
                // shows its cells.
                gridView.setAdapter(adapter);
            }
        }.execute(position);
    }

    /**
     * Sizes the banner ViewPager to the image's aspect ratio at full screen width, then wires the
     * adapter and page indicator and scrolls the page to the top. If the remote image fails, it
     * measures the bundled searchmood.jpg asset instead.
     */
    @SuppressLint("StaticFieldLeak")
    public static void getHeightFromUrlForBannerPager(final Context context,
                                                      final String imageUrl, int position, final int screenWidth,
                                                      final ViewPager pager, final CirclePageIndicator circleIndicator, final BannerAdapter bannerAdapter,
                                                      final ScrollView scrollView) {
        new AsyncTask<Integer, Void, Void>() {
            int imageWidth;
            int imageHeight;
            int newHeight;

            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    URL url = new URL(RestUtils.replaceImagesURLChina(imageUrl));
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();

                    imageWidth = bmp.getWidth();
                    imageHeight = bmp.getHeight();

                    // Same scaling as in getHeightFromUrl: e.g. 1200x400 at 1080 wide gives
                    // 400*1080/1200 = 360.
                    newHeight = (imageHeight * screenWidth) / imageWidth;

                } catch (Exception e) {
                    try {
                        e.printStackTrace();

                        // Fall back to the bundled placeholder image to size the pager
                        Drawable decodeimg = Drawable.createFromStream( context.getAssets().open("searchmood.jpg"), null );
                        // Drawable.createFromStream on a bitmap asset yields a BitmapDrawable,
                        // which is what makes this cast hold.
                        Bitmap bm_photo = ((BitmapDrawable)decodeimg).getBitmap();

                        imageWidth = bm_photo.getWidth();
                        imageHeight = bm_photo.getHeight();
                        newHeight = (imageHeight * screenWidth) / imageWidth;

                    }catch (Exception e2){
                        System.out.print("Banner pager exception" + e2);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // No zero check here: newHeight is still 0 only when both the remote image and the
                // asset failed to decode.
                pager.getLayoutParams().height = newHeight;
                pager.setAdapter(bannerAdapter);
                // The indicator is bound after the adapter is set because
                // CirclePageIndicator.setViewPager rejects a pager without an adapter.
                circleIndicator.setViewPager(pager);
                // Scrolling to the top runs last, after the pager has its new height and content.
                scrollView.smoothScrollTo(0,0);
            }
        }.execute(position);
    }
}
