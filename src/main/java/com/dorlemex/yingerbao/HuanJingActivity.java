/*
 * Shows the environment layout, whose only wired control is a back button that closes the screen.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class HuanJingActivity extends Activity implements View.OnClickListener{
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huanjing_layout);
		btnBack=(Button)findViewById(R.id.button_back);
		// The activity is its own click listener, and onClick tells controls apart by id.
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int nID=v.getId();
		switch(nID){
			case R.id.button_back:
				// finish() returns to whichever screen started this one.
				finish();
				break;
			default:
				break;
		}
	}

}
