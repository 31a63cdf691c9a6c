/*
 * Shows a screen with a back button and a tappable Wi-Fi row over a ripple layout, and starts a
 * ripple centered in that layout once it has been measured; tapping the row triggers the ripple
 * again, and back stops it and closes the screen.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;

public class WifiConnActivity extends Activity implements View.OnClickListener {
	SearchDevicesView search_device_view;
	ListView list;
	private Button btnBack;
	private View tvWifi;
	private RippleLayout vRippleLayout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws an exception for requesting a window
        // feature after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_layout);
        btnBack = (Button) findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);
        tvWifi = findViewById(R.id.linearLayoutWifi);
        tvWifi.setOnClickListener(this);
        
        vRippleLayout = (RippleLayout) findViewById(R.id.rippleLayout);
        
        // Deferred until after layout, because in onCreate the width and height are still zero.
        vRippleLayout.post(new Runnable() {
            @Override public void run() {
                // The fourth value is half the smaller side plus 100, so a 600 by 1000 view gives
                // 300 + 100 = 400.
                vRippleLayout.init((vRippleLayout.getWidth()/2), (vRippleLayout.getHeight()/2), 90, Math.min(vRippleLayout.getWidth(), vRippleLayout.getHeight())/2+100, 900, 0xff00ff00, 9, new DecelerateInterpolator());
                vRippleLayout.doRipple();
            }
        });
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				// The ripple is stopped before finish so it does not keep running as the activity
				// closes.
				vRippleLayout.stopRipple();
				finish();

				break;
            case R.id.linearLayoutWifi:
                vRippleLayout.doRipple();
                break;
			default:
				break;
		}
	}
	
 

}
