/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting), which Maven Central does not
 * serve. Written from its callers in this app: only the members they call are here.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** Holds the chart's zoom: the x scale of its matrix stretches the labels beyond the view. */
public class ViewPortHandler {

    private final Matrix mMatrix = new Matrix();

    /** Takes newMatrix as the chart's matrix; redraws chart when invalidate is true. */
    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrix.set(newMatrix);
        if (invalidate) chart.invalidate();
    }

    /** The horizontal zoom, never below 1 (the whole x range fits at 1). */
    public float getScaleX() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return Math.max(1f, values[Matrix.MSCALE_X]);
    }
}
