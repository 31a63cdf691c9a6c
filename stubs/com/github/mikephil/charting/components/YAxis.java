/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting), which Maven Central does not
 * serve. Written from its callers in this app: only the members they call are here.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** A value axis at one side of the chart; shown unless disabled. */
public class YAxis {

    private boolean mEnabled = true;
    private YAxisValueFormatter mFormatter;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** The label of value: the formatter's text, or the number itself without one. */
    public String getFormattedLabel(float value) {
        if (mFormatter != null) return mFormatter.getFormattedValue(value, this);
        if (value == (long) value) return String.valueOf((long) value);
        return String.valueOf(value);
    }
}
