package com.dorlemex.yingerbao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view. WifiConnActivity only declares a field of this type; the searching animation is
 * RippleLayout's.
 */
public class SearchDevicesView extends View {

    public SearchDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
