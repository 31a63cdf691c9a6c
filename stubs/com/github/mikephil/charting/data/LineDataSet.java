/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting), which Maven Central does not
 * serve. Written from its callers in this app: only the members they call are here.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The entries of one line, its label and its colour. */
public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.BLACK;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public String getLabel() {
        return mLabel;
    }

    public List<Entry> getYVals() {
        return mEntries;
    }
}
