/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting), which Maven Central does not
 * serve. Written from its callers in this app: only the members they call are here.
 */
package com.github.mikephil.charting.data;

/** One point of a data set: the value val at label index xIndex. */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
