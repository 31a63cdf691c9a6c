/*
 * Opens one of two screens, chosen by which of two layout areas the user taps. The activity serves
 * as its own click listener and tells the taps apart by view id.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class IndexActivity_lm extends Activity implements View.OnClickListener{
	private View filmLayout;
	private TextView homeText;
	private View studioLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_layout_lm);
		filmLayout=findViewById(R.id.Film_lm);
		studioLayout=findViewById(R.id.Studio_lm);
		filmLayout.setOnClickListener(this);
		studioLayout.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		int nID=v.getId();
		switch(nID){
			case R.id.Film_lm:
				Intent film=new Intent(this, FilmGroupAdminiActivity_lm.class);
				// Both targets are started for a result with request code 1, so the code alone
				// cannot tell which screen a result came from.
				startActivityForResult(film,1);
				break;
			case R.id.Studio_lm:
				Intent studio=new Intent(this, StudioLightSetActivity_lm.class);
				startActivityForResult(studio,1);
				break;
		}
	}
}
