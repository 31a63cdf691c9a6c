/*
 * Shows pinpei_layout without a title bar and closes when button_back is tapped; onClick ignores
 * every other view id, and only that button is registered.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class PinpaiActivity extends Activity implements OnClickListener {

	private Button btnBack;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinpei_layout);

		btnBack = (Button)this.findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch(nID){
		   case R.id.button_back:
			   finish();
			   break;
		}
	}

}
