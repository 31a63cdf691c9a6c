/*
 * Colour screen with three buttons: back finishes, and the white and colour buttons each start an
 * activity for a result with request code 1 and a "field_id" extra of "0". The colour button
 * starts this same class, putting a new instance on top of the current one.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

//单个灯 彩色设置
public class FilmLightSetColourActivity_lm extends Activity implements View.OnClickListener{
	private Button btnBack,btnSetWhite,btnSetColour;
	private ListView devicelist,grouplist;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         //设置内容显示视图  
        setContentView(R.layout.filmlightset_colour_hsb_lm);
        
        btnBack=(Button)findViewById(R.id.button_pp_back);
        btnSetWhite=(Button)findViewById(R.id.button_setlight_white);
        btnSetColour=(Button)findViewById(R.id.button_setlight_colour);
    	
        
        btnBack.setOnClickListener(this);
        btnSetWhite.setOnClickListener(this);
        btnSetColour.setOnClickListener(this);
        
    }

	@Override
	public void onClick(View v) {
		int nID=v.getId();
		
		Intent itt;
		
		switch(nID){
		
			case R.id.button_pp_back:
				this.finish();
				break;
			case R.id.button_setlight_white:
				itt=new Intent(this,FilmLightSetWhiteActivity_lm.class);
				itt.putExtra("field_id", "0");
				// Both launches use request code 1, so a returned result cannot tell them apart by
				// code.
				startActivityForResult(itt,1);
				break;
			case R.id.button_setlight_colour:
				itt=new Intent(this,FilmLightSetColourActivity_lm.class);
				itt.putExtra("field_id", "0");
				startActivityForResult(itt,1);
				break;
		}
		
	}
	
}
