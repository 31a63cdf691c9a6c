/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting), which Maven Central does not
 * serve. Written from its callers in this app: only the members they call are here.
 */
package com.github.mikephil.charting.components;

/** The label axis: where its labels go and how much room (in characters) they keep apart. */
public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private int mSpaceBetweenLabels = 1;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }
}
