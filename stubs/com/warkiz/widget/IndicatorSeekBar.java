/*
 * Stand-in for the IndicatorSeekBar library (com.warkiz.widget, 1.x API), which Maven Central does
 * not serve. Written from its callers in this app: only the members they call are here.
 */
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal seek bar from min to max. The layout sets app:isb_min, app:isb_max and
 * app:isb_progress (0, 100 and 0 when absent). The current value and its unit are drawn above the
 * thumb.
 */
public class IndicatorSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    private float mMin;
    private float mMax;
    private float mProgress;
    private String mUnit = "";
    private OnSeekBarChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mTrackHeight;
    private final float mTextGap;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs belong to the app, whose R this library cannot see, so they are found by name.
        mMin = readFloat(context, attrs, "isb_min", 0f);
        mMax = readFloat(context, attrs, "isb_max", 100f);
        if (mMax < mMin) mMax = mMin;
        mProgress = clamp(readFloat(context, attrs, "isb_progress", 0f));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mThumbRadius = 9 * dm.density;
        mTrackHeight = 3 * dm.density;
        mTextGap = 4 * dm.density;
        mTrackPaint.setColor(0xFFD7D7D7);
        mTrackPaint.setStrokeWidth(mTrackHeight);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFF2A9CE8);
        mProgressPaint.setStrokeWidth(mTrackHeight);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(0xFF2A9CE8);
        mTextPaint.setColor(0xFF666666);
        mTextPaint.setTextSize(12 * dm.scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static float readFloat(Context context, AttributeSet attrs, String name, float def) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0 || attrs == null) return def;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getFloat(0, def);
        } finally {
            a.recycle();
        }
    }

    private float clamp(float value) {
        if (value < mMin) return mMin;
        if (value > mMax) return mMax;
        return value;
    }

    /** The current value, rounded to a whole number. */
    public int getProgress() {
        return Math.round(mProgress);
    }

    /** Moves the thumb to progress (kept within min..max) and always reports it, as not from touch. */
    public void setProgress(float progress) {
        mProgress = clamp(progress);
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), mProgress, false);
        }
    }

    /** The unit drawn after the value, e.g. "%". */
    public void SetUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private float textHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantW = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(mThumbRadius * 2 * 8);
        int wantH = getPaddingTop() + getPaddingBottom()
                + (int) Math.ceil(textHeight() + mTextGap + mThumbRadius * 2);
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        if (right < left) right = left;
        float y = trackY();
        float fraction = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0f;
        float thumbX = left + (right - left) * fraction;

        canvas.drawLine(left, y, right, y, mTrackPaint);
        canvas.drawLine(left, y, thumbX, y, mProgressPaint);
        canvas.drawCircle(thumbX, y, mThumbRadius, mThumbPaint);

        // The value text stays whole on screen even when the thumb sits at either end.
        String text = getProgress() + mUnit;
        float half = mTextPaint.measureText(text) / 2;
        float textX = Math.max(getPaddingLeft() + half, Math.min(thumbX, getWidth() - getPaddingRight() - half));
        float baseline = y - mThumbRadius - mTextGap - mTextPaint.getFontMetrics().descent;
        canvas.drawText(text, textX, baseline, mTextPaint);
    }

    /** The value under touch x, in whole steps as the bar shows it. */
    private float valueAt(float x) {
        float left = trackLeft();
        float right = trackRight();
        float fraction = right > left ? (x - left) / (right - left) : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return clamp(Math.round(mMin + (mMax - mMin) * fraction));
    }

    private void moveTo(float x) {
        float value = valueAt(x);
        if (value == mProgress) return;
        mProgress = value;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), mProgress, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A list or pager around the bar must not take the drag away.
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this, 0);
                moveTo(event.getX());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) moveTo(event.getX());
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
            }
            default:
                return true;
        }
    }
}
