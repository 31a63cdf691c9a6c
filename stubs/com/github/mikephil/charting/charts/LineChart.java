/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting), which Maven Central does not
 * serve. Written from its callers in this app: only the members they call are here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws each data set as a line over the x labels, with value labels on the enabled y axes. The
 * x scale of the view port's matrix stretches the labels so only part of them fits; the rest is
 * reached by dragging sideways (when touch and drag are enabled) or by moveViewToX.
 */
public class LineChart extends ViewGroup {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private LineData mData;

    private String mDescription = "";
    private String mNoDataTextDescription = "";
    private int mBorderColor = Color.GRAY;
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.WHITE;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;

    /** The x value (label index) at the left edge of the drawn area. */
    private float mLeftX = 0f;
    private float mLastTouchX;
    /** The area the grid and lines are drawn in, worked out at each draw. */
    private float mContentLeft, mContentTop, mContentRight, mContentBottom;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint();
    private final float mDp;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDp = dm.density;
        mTextPaint.setTextSize(10 * dm.scaledDensity);
        mTextPaint.setColor(Color.BLACK);
        mGridPaint.setStrokeWidth(1);
        mLinePaint.setStrokeWidth(2 * mDp);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /** A text drawn at the lower right of the chart; "" draws none. */
    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
        invalidate();
    }

    /** The text shown while the chart has no data. */
    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text == null ? "" : text;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Scrolls so that x value xIndex sits at the left edge (as far as the data reach). */
    public void moveViewToX(float xIndex) {
        mLeftX = xIndex;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The chart draws everything itself and holds no child views.
    }

    private int labelCount() {
        return mData == null ? 0 : mData.getXVals().size();
    }

    /** mLeftX kept where the stretched labels still fill the drawn area. */
    private float clampedLeftX() {
        int n = labelCount();
        float maxLeft = n - n / mViewPortHandler.getScaleX();
        return Math.max(0f, Math.min(mLeftX, maxLeft));
    }

    /** Width of one x step on screen, for a drawn area contentWidth wide. */
    private float unitWidth(float contentWidth) {
        int n = Math.max(1, labelCount());
        return contentWidth * mViewPortHandler.getScaleX() / n;
    }

    private float contentWidth() {
        return Math.max(1f, mContentRight - mContentLeft);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = 4 * mDp;

        if (mData == null) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataTextDescription, width / 2f, height / 2f, mTextPaint);
            return;
        }

        // The y range: from 0 (or the lowest value) up to the highest value, in "nice" steps. With
        // whole-number data the steps are whole numbers too.
        float yMin = 0f, yMax = 0f;
        boolean whole = true;
        List<LineDataSet> sets = mData.getDataSets();
        for (LineDataSet set : sets) {
            for (Entry e : set.getYVals()) {
                float v = e.getVal();
                if (v < yMin) yMin = v;
                if (v > yMax) yMax = v;
                if (v != (float) Math.floor(v)) whole = false;
            }
        }
        float step = niceStep((yMax - yMin) / 4f);
        if (whole && step < 1f) step = 1f;
        float axisMin = (float) Math.floor(yMin / step) * step;
        float axisMax = (float) Math.ceil(yMax / step) * step;
        if (axisMax <= axisMin) axisMax = axisMin + step;
        int tickCount = Math.round((axisMax - axisMin) / step) + 1;

        float leftLabelWidth = 0f, rightLabelWidth = 0f;
        for (int i = 0; i < tickCount; i++) {
            float v = axisMin + i * step;
            if (mAxisLeft.isEnabled()) leftLabelWidth = Math.max(leftLabelWidth, mTextPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            if (mAxisRight.isEnabled()) rightLabelWidth = Math.max(rightLabelWidth, mTextPaint.measureText(mAxisRight.getFormattedLabel(v)));
        }

        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float legendHeight = textHeight + gap;
        mContentLeft = getPaddingLeft() + (leftLabelWidth > 0 ? leftLabelWidth + gap : gap) + gap;
        mContentRight = width - getPaddingRight() - (rightLabelWidth > 0 ? rightLabelWidth + gap : gap) - gap;
        mContentTop = getPaddingTop() + textHeight / 2 + (xTop ? textHeight + gap : 0);
        mContentBottom = height - getPaddingBottom() - legendHeight - (xTop ? textHeight / 2 : textHeight + gap);
        if (mContentRight <= mContentLeft || mContentBottom <= mContentTop) return;

        if (mDrawGridBackground) {
            mFillPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContentLeft, mContentTop, mContentRight, mContentBottom, mFillPaint);
        }

        // Horizontal grid lines with the y labels beside them.
        mGridPaint.setColor(mBorderColor);
        float yScale = (mContentBottom - mContentTop) / (axisMax - axisMin);
        for (int i = 0; i < tickCount; i++) {
            float v = axisMin + i * step;
            float y = mContentBottom - (v - axisMin) * yScale;
            canvas.drawLine(mContentLeft, y, mContentRight, y, mGridPaint);
            float baseline = y - (fm.ascent + fm.descent) / 2;
            if (mAxisLeft.isEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getFormattedLabel(v), mContentLeft - gap, baseline, mTextPaint);
            }
            if (mAxisRight.isEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mAxisRight.getFormattedLabel(v), mContentRight + gap, baseline, mTextPaint);
            }
        }

        float unit = unitWidth(contentWidth());
        float leftX = clampedLeftX();

        // The x labels; labels are skipped where they would run into each other.
        List<String> xVals = mData.getXVals();
        float widest = 0f;
        for (String s : xVals) widest = Math.max(widest, mTextPaint.measureText(s));
        float room = widest + mXAxis.getSpaceBetweenLabels() * mTextPaint.measureText("0");
        int every = Math.max(1, (int) Math.ceil(room / unit));
        float labelBaseline = xTop ? mContentTop - gap - fm.descent : mContentBottom + gap - fm.ascent;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i += every) {
            float x = xToPixel(i, leftX, unit);
            float half = mTextPaint.measureText(xVals.get(i)) / 2;
            // Only labels that fit whole beside the scrolled area are drawn.
            if (x - half < mContentLeft - gap || x + half > mContentRight + gap) continue;
            canvas.drawText(xVals.get(i), x, labelBaseline, mTextPaint);
        }

        // The lines, each in its data set's colour, with a dot at every entry.
        canvas.save();
        canvas.clipRect(mContentLeft, mContentTop - mDp * 4, mContentRight, mContentBottom + mDp * 4);
        Path path = new Path();
        for (LineDataSet set : sets) {
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = xToPixel(e.getXIndex(), leftX, unit);
                float y = mContentBottom - (e.getVal() - axisMin) * yScale;
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            canvas.drawPath(path, mLinePaint);
            mLinePaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getYVals()) {
                float x = xToPixel(e.getXIndex(), leftX, unit);
                float y = mContentBottom - (e.getVal() - axisMin) * yScale;
                canvas.drawCircle(x, y, 3 * mDp, mLinePaint);
            }
        }
        canvas.restore();

        // The legend: a colour square and the label of each data set, under the chart.
        float legendY = height - getPaddingBottom() - gap;
        float lx = getPaddingLeft() + gap;
        float box = textHeight * 0.6f;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : sets) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            mFillPaint.setColor(set.getColor());
            canvas.drawRect(lx, legendY - fm.descent - box, lx + box, legendY - fm.descent, mFillPaint);
            lx += box + gap;
            canvas.drawText(label, lx, legendY - fm.descent, mTextPaint);
            lx += mTextPaint.measureText(label) + 3 * gap;
        }

        if (mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, width - getPaddingRight() - gap, legendY - fm.descent, mTextPaint);
        }
    }

    private float xToPixel(float xIndex, float leftX, float unit) {
        return mContentLeft + (xIndex - leftX + 0.5f) * unit;
    }

    /** A step of 1, 2 or 5 times a power of ten, at least raw. */
    private static float niceStep(float raw) {
        if (raw <= 0f) return 1f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mDragEnabled || mData == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mLastTouchX = event.getX();
                // A scrolling parent must not take the sideways drag away.
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mLastTouchX;
                mLastTouchX = event.getX();
                mLeftX = clampedLeftX() - dx / unitWidth(contentWidth());
                mLeftX = clampedLeftX();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                return true;
            }
            default:
                return true;
        }
    }
}
