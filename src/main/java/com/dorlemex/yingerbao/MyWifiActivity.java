/*
 * Shows wifi_layout without a title bar; the layout root and the back button both report to
 * onClick, which finishes only for button_back, so taps on mywifi_layout do nothing.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class MyWifiActivity extends Activity implements OnClickListener {

	private Button btnBack;

	private View mywifiLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_layout);

		initViews();			
	}
	
	private void initViews() {
		mywifiLayout = findViewById(R.id.mywifi_layout);
		btnBack = (Button)this.findViewById(R.id.button_back);
		
		mywifiLayout.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Matches on the view id; any id other than button_back falls through with no action.
		int nID = v.getId();
		switch(nID){
		   case R.id.button_back:
			   finish();
			   break;
		}
	}

}
