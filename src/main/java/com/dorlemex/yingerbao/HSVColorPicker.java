package com.dorlemex.yingerbao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour disc to drag on: the angle is the hue (0 degrees to the right, counter-clockwise) and the
 * distance from the centre the saturation (0 at the centre, 1 at the rim). The view reports the
 * finger as it is, so a point off the disc comes with a saturation above 1, and reading the field
 * there gives black. The marker shows the chosen hue and saturation at the value set with
 * setmValue. Brightness is set elsewhere, so the view has no value bar and never calls the V
 * methods of its listener.
 */
public class HSVColorPicker extends View
{
    public interface OnColorListener {
        void onStartHS(float h, float s);
        void onChangeHS(float h, float s);
        void onStopHS(float h, float s);
        void onStartV(float v);
        void onChangeV(float v);
        void onStopV(float v);
    }

    /** The field is drawn once into a SIZE x SIZE bitmap; the disc has radius RADIUS around CENTRE. */
    private static final int SIZE = 255;
    private static final int CENTRE = 127;
    private static final int RADIUS = 127;

    private Bitmap mField;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();
    private OnColorListener mListener;

    private float mHue;
    private float mSaturation;
    private float mValue = 1;

    public HSVColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorListener(OnColorListener listener) {
        mListener = listener;
    }

    public void setmHue(float hue) {
        mHue = hue;
        invalidate();
    }

    public void setmSaturation(float saturation) {
        mSaturation = saturation;
        invalidate();
    }

    public void setmValue(float value) {
        mValue = value;
        invalidate();
    }

    /** The field's colour at (h degrees, s) as HSB, s and b on 0..1. */
    public CColorHSB getBitmapHSB(float h, float s) {
        int c = getFieldColor(h, s);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return new CColorHSB(hue(r, g, b, max, min), max == 0 ? 0 : (max - min) / (float) max, max / 255f);
    }

    /** The field's colour at (h degrees, s) as HSL, s and l on 0..255. */
    public CColorHSL getBitmapHSL(float h, float s) {
        int c = getFieldColor(h, s);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int d = max - min;
        float sat = d == 0 ? 0 : 255f * d / (255 - Math.abs(max + min - 255));
        return new CColorHSL(hue(r, g, b, max, min), sat, (max + min) / 2f);
    }

    private static float hue(int r, int g, int b, int max, int min) {
        float d = max - min;
        if (d == 0) return 0;
        float h;
        if (max == r) h = 60 * ((g - b) / d);
        else if (max == g) h = 60 * ((b - r) / d + 2);
        else h = 60 * ((r - g) / d + 4);
        return h < 0 ? h + 360 : h;
    }

    /** The field pixel nearest to (h, s); 0 (transparent black) off the disc. */
    private int getFieldColor(float h, float s) {
        double a = Math.toRadians(h);
        int x = (int) Math.round(CENTRE + s * RADIUS * Math.cos(a));
        int y = (int) Math.round(CENTRE - s * RADIUS * Math.sin(a));
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) return 0;
        return getField().getPixel(x, y);
    }

    private Bitmap getField() {
        if (mField == null) {
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    double d = Math.hypot(x - CENTRE, CENTRE - y);
                    // Half a pixel's diagonal of slack, so that every rounded rim point (s = 1) is
                    // on the disc.
                    if (d > RADIUS + 0.71) continue;
                    float h = (float) Math.toDegrees(Math.atan2(CENTRE - y, x - CENTRE));
                    CColorRGB rgb = CColorConverter.HSB2RGB(h, (float) Math.min(1, d / RADIUS), 1);
                    pixels[y * SIZE + x] = Color.rgb(rgb.red, rgb.green, rgb.blue);
                }
            }
            mField = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        }
        return mField;
    }

    /** The largest square in the padded area, centred; the field is drawn scaled into it. */
    private void updateRect() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float hgt = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, hgt);
        float left = getPaddingLeft() + (w - side) / 2;
        float top = getPaddingTop() + (hgt - side) / 2;
        mRect.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateRect();
        canvas.drawBitmap(getField(), null, mRect, mPaint);

        float scale = mRect.width() / SIZE;
        double a = Math.toRadians(mHue);
        float cx = mRect.centerX() + (float) (mSaturation * RADIUS * scale * Math.cos(a));
        float cy = mRect.centerY() - (float) (mSaturation * RADIUS * scale * Math.sin(a));
        float r = 10 * getResources().getDisplayMetrics().density;
        CColorRGB rgb = CColorConverter.HSB2RGB(mHue, Math.min(1, mSaturation), mValue);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(rgb.red, rgb.green, rgb.blue));
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 4);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) return false;
        updateRect();
        float dx = event.getX() - mRect.centerX();
        float dy = mRect.centerY() - event.getY();
        float h = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (h < 0) h += 360;
        float s = (float) (Math.hypot(dx, dy) / (RADIUS * mRect.width() / SIZE));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setmHue(h);
                setmSaturation(s);
                mListener.onStartHS(h, s);
                return true;
            case MotionEvent.ACTION_MOVE:
                setmHue(h);
                setmSaturation(s);
                mListener.onChangeHS(h, s);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setmHue(h);
                setmSaturation(s);
                mListener.onStopHS(h, s);
                return true;
            default:
                return true;
        }
    }
}
