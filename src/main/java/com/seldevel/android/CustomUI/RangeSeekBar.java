package com.seldevel.android.CustomUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A seek bar with two thumbs that selects a range between two bounds (the price range of the
 * filters). It is created in code with the bounds; values are of the bounds' number type.
 * The selected range and the thumbs are drawn in DEFAULT_COLOR, through the colour filter when
 * one is set (setColorFilter).
 *
 * @param <T> Integer, Long, Short, Byte, Float or Double
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    /**
     * Colour of the selected range when no colour filter was set. Read when drawing, so it can be
     * changed after the bar was built.
     */
    public static int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

    private static final int INACTIVE_COLOR = Color.GRAY;
    private static final int THUMB_RADIUS_DP = 12;
    private static final int LINE_HEIGHT_DP = 3;
    private static final int DEFAULT_WIDTH_DP = 200;

    /**
     * Called while a thumb is dragged and when it is released.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum Thumb {MIN, MAX}

    private final T mAbsoluteMinValue;
    private final double mAbsMin;
    private final double mAbsMax;

    // Selected values, normalised to 0..1 between the bounds.
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;

    private OnRangeSeekBarChangeListener<T> mListener;
    private Thumb mPressedThumb;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private final float mThumbRadius;
    private final float mLineHeight;
    private final float mPadding;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        mAbsoluteMinValue = absoluteMinValue;
        mAbsMin = absoluteMinValue.doubleValue();
        mAbsMax = absoluteMaxValue.doubleValue();

        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = THUMB_RADIUS_DP * density;
        mLineHeight = LINE_HEIGHT_DP * density;
        mPadding = mThumbRadius;
    }

    //region Values

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public T getSelectedMinValue() {
        return valueOf(normalizedToValue(mNormalizedMin));
    }

    public T getSelectedMaxValue() {
        return valueOf(normalizedToValue(mNormalizedMax));
    }

    /**
     * Values outside the bounds are clamped; the minimum never passes the maximum.
     */
    public void setSelectedMinValue(T value) {
        if (mAbsMax - mAbsMin == 0) {
            mNormalizedMin = 0d;
        } else {
            mNormalizedMin = Math.max(0d, Math.min(1d, Math.min(valueToNormalized(value), mNormalizedMax)));
        }
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        if (mAbsMax - mAbsMin == 0) {
            mNormalizedMax = 1d;
        } else {
            mNormalizedMax = Math.max(0d, Math.min(1d, Math.max(valueToNormalized(value), mNormalizedMin)));
        }
        invalidate();
    }

    private double valueToNormalized(T value) {
        return (value.doubleValue() - mAbsMin) / (mAbsMax - mAbsMin);
    }

    private double normalizedToValue(double normalized) {
        return mAbsMin + normalized * (mAbsMax - mAbsMin);
    }

    /**
     * Converts back to the number type of the bounds; whole-number types are rounded.
     */
    @SuppressWarnings("unchecked")
    private T valueOf(double value) {
        if (mAbsoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (mAbsoluteMinValue instanceof Double) {
            return (T) Double.valueOf(value);
        }
        throw new IllegalArgumentException("Number type not supported: " + mAbsoluteMinValue.getClass().getName());
    }
    //endregion

    //region Colour

    /**
     * ImageView.setColorFilter(int) ends here: the filter colours the selected range and the
     * thumbs.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        invalidate();
    }

    /**
     * Paint for the coloured parts: DEFAULT_COLOR, through the colour filter when one is set.
     */
    private void useActiveColor() {
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setColorFilter(getColorFilter());
    }

    private void useColor(int color) {
        mPaint.setColor(color);
        mPaint.setColorFilter(null);
    }
    //endregion

    //region Drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = mPadding + getPaddingLeft();
        float right = getWidth() - mPadding - getPaddingRight();

        // The whole track.
        mLineRect.set(left, centerY - mLineHeight / 2, right, centerY + mLineHeight / 2);
        mPaint.setStyle(Paint.Style.FILL);
        useColor(INACTIVE_COLOR);
        canvas.drawRect(mLineRect, mPaint);

        // The selected part.
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);
        mLineRect.left = minX;
        mLineRect.right = maxX;
        useActiveColor();
        canvas.drawRect(mLineRect, mPaint);

        drawThumb(canvas, minX, centerY, mPressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, mPressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        mPaint.setStyle(Paint.Style.FILL);
        useColor(Color.WHITE);
        canvas.drawCircle(x, y, mThumbRadius * 0.9f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineHeight);
        useActiveColor();
        canvas.drawCircle(x, y, mThumbRadius * (pressed ? 0.85f : 0.75f), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private float normalizedToScreen(double normalized) {
        float left = mPadding + getPaddingLeft();
        float width = getWidth() - 2 * mPadding - getPaddingLeft() - getPaddingRight();
        return (float) (left + normalized * width);
    }

    private double screenToNormalized(float screenX) {
        float left = mPadding + getPaddingLeft();
        float width = getWidth() - 2 * mPadding - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (screenX - left) / width));
    }
    //endregion

    //region Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = thumbAt(event.getX());
                if (mPressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                // The bar sits in a ScrollView, which must not take over the drag.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    trackTouch(event);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    trackTouch(event);
                    mPressedThumb = null;
                    setPressed(false);
                    invalidate();
                }
                return true;
        }
        return true;
    }

    /**
     * The thumb under the finger. When both are (close values), the right half of the bar takes
     * the min thumb and the left half the max thumb, so the pair can be pulled apart.
     */
    private Thumb thumbAt(float x) {
        boolean onMin = Math.abs(x - normalizedToScreen(mNormalizedMin)) <= mThumbRadius * 1.5f;
        boolean onMax = Math.abs(x - normalizedToScreen(mNormalizedMax)) <= mThumbRadius * 1.5f;
        if (onMin && onMax) {
            return x / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (onMin) {
            return Thumb.MIN;
        } else if (onMax) {
            return Thumb.MAX;
        }
        return null;
    }

    private void trackTouch(MotionEvent event) {
        double normalized = screenToNormalized(event.getX());
        if (mPressedThumb == Thumb.MIN) {
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mPressedThumb == Thumb.MAX) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
    //endregion
}
