/*
 * Shows the wifi_layout screen without a title bar; onClick is empty and no views are bound, so
 * nothing on it reacts.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class FilmGroupAddActivity_lm extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_layout);

	}

	@Override
	public void onClick(View v) {
		

	}

}
