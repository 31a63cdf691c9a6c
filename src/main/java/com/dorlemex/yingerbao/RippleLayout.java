package com.dorlemex.yingerbao;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * A layout that draws expanding circles behind its children. Each circle grows from startRadius
 * to endRadius in duration ms and fades out as it grows; count circles are spread evenly over
 * that time, so a new one starts every duration/count ms, until stopRipple.
 */
public class RippleLayout extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCentreX, mCentreY, mStartRadius, mEndRadius;
    private int mCount;
    private int mAlpha;
    private Interpolator mInterpolator;
    private ValueAnimator mAnimator;
    private float mPhase;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Sets up the circles around (centreX, centreY) in this view's coordinates; the interpolator
     * shapes how each radius grows. Nothing moves until doRipple.
     */
    public void init(float centreX, float centreY, float startRadius, float endRadius, int duration,
                     int color, int count, Interpolator interpolator) {
        mCentreX = centreX;
        mCentreY = centreY;
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mCount = count;
        mInterpolator = interpolator;
        mAlpha = Color.alpha(color);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        stopRipple();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /** Starts the circles, or starts them over if they are running. */
    public void doRipple() {
        mAnimator.start();
    }

    /** Stops the circles and clears them. */
    public void stopRipple() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep running after the screen is gone.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null || !mAnimator.isRunning()) return;
        for (int i = 0; i < mCount; i++) {
            float f = (mPhase + (float) i / mCount) % 1f;
            float radius = mStartRadius + (mEndRadius - mStartRadius) * mInterpolator.getInterpolation(f);
            mPaint.setAlpha((int) (mAlpha * (1 - f)));
            canvas.drawCircle(mCentreX, mCentreY, radius, mPaint);
        }
    }
}
