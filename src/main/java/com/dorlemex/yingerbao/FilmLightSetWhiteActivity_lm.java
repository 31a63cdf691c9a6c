/*
 * Shows a screen with back, white and colour buttons, all handled by onClick. Back finishes the
 * activity. White starts this same activity again, and colour starts
 * FilmLightSetColourActivity_lm. Both pass field_id "0" with request code 0.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

public class FilmLightSetWhiteActivity_lm extends Activity implements View.OnClickListener {

	private Button btnBack, btnSetWhite, btnSetColour;

	private ListView devicelist,grouplist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //取消标题栏
		setContentView(R.layout.filmlightset_white_lm);
		btnBack = (Button) findViewById(R.id.button_pp_back);
		btnSetWhite = (Button) findViewById(R.id.button_setlight_white);
		btnSetColour = (Button) findViewById(R.id.button_setlight_colour);

		btnBack.setOnClickListener(this);
		btnSetWhite.setOnClickListener(this);
		btnSetColour.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.button_pp_back:
			finish();
			break;
			
		case R.id.button_setlight_white:
		{
			// The white button opens another instance of this same class, so each press stacks a
			// new copy of this screen.
			Intent itt=new Intent(FilmLightSetWhiteActivity_lm.this,FilmLightSetWhiteActivity_lm.class);  
			itt.putExtra("field_id","0");
			startActivityForResult(itt,0);
		}
		break;
		
		case R.id.button_setlight_colour:
		{
			Intent itt=new Intent(FilmLightSetWhiteActivity_lm.this,FilmLightSetColourActivity_lm.class);  
			itt.putExtra("field_id","0");
			startActivityForResult(itt,0);
		}
		break;
		
		}
	}
}
