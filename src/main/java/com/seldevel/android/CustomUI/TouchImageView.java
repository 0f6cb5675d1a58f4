package com.seldevel.android.CustomUI;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be zoomed with two fingers or a double tap and moved while zoomed
 * (the product zoom gallery). Unzoomed, the image fits the view centred. While zoomed it keeps
 * horizontal drags for itself until an edge is reached, so a surrounding ViewPager pages only
 * then.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    // Zoom relative to the fitted image: 1 is not zoomed.
    private float mScale = MIN_SCALE;
    private float mLastX, mLastY;
    private boolean mDragging;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private GestureDetector.OnDoubleTapListener mDoubleTapListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new DoubleTapListener());
    }

    //region Public

    public boolean isZoomed() {
        return mScale > MIN_SCALE;
    }

    /**
     * Told about taps before the view handles them; when onDoubleTap returns true, the view does
     * not zoom.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void resetZoom() {
        mScale = MIN_SCALE;
        fitImage();
    }
    //endregion

    //region Image

    /**
     * setImageBitmap ends here too; a new image starts unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Scales the image to fit the view and centres it. The ImageView constructor may already set
     * an image, before mMatrix exists.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float fit = Math.min(getWidth() / dw, getHeight() / dh);

        mMatrix.reset();
        mMatrix.postScale(fit, fit);
        mMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        if (mScale == MIN_SCALE) {
            fitImage();
            return;
        }
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /**
     * Centres a side of the image smaller than the view, and closes any gap at the edges of a
     * larger one.
     */
    private void keepInView() {
        if (!imageRect()) {
            return;
        }
        float dx = correction(mRect.left, mRect.right, getWidth());
        float dy = correction(mRect.top, mRect.bottom, getHeight());
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }

    /**
     * The image's bounds on screen, in mRect; false when there is no image.
     */
    private boolean imageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return true;
    }
    //endregion

    //region Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && isZoomed() && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInView();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag continues from the finger that stays on the screen.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }

    /**
     * While zoomed, the view scrolls itself until the image edge in that direction is reached.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed() || !imageRect()) {
            return false;
        }
        if (direction < 0) {
            return mRect.left < -1f;
        }
        return mRect.right > getWidth() + 1f;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mDoubleTapListener != null && mDoubleTapListener.onSingleTapConfirmed(e)) {
                return true;
            }
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mDoubleTapListener != null && mDoubleTapListener.onDoubleTap(e)) {
                return true;
            }
            // A double tap zooms in at the tapped point, or back out when zoomed.
            if (isZoomed()) {
                resetZoom();
            } else {
                zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return mDoubleTapListener != null && mDoubleTapListener.onDoubleTapEvent(e);
        }
    }
    //endregion
}
