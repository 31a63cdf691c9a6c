/*
 * Controls one light, named by the "name" intent extra, through a tab row whose pages are
 * fragments placed in the container R.id.mycontentpp: white, effect, and four colour variants
 * reached through a sub-row. Every tab click removes all existing pages and resets button styles.
 * It then adds a fresh page built with this activity and the light name, all in one transaction
 * committed at the end of onClick. Preset creates a BleManager and Save writes through it. Back
 * sends a stop frame if the effect tab was opened, closes BlePublic.myBle and finishes. The light
 * name and its label are also published in static BlePublic fields.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

//单个灯设置界面
//全彩单灯
public class FilmLightSetActivity_lm extends Activity implements View.OnClickListener{
	private Button btnBack,btnSetWhite,btnPreset,btnSave,btnSetColour,btnSetColour_hsb,btnSetColour_rgb,btnSetColour_ring,btnSetColour_xy,btnSetEffect;
	private TextView tvBleName;
	private View layoutSetColour;
	
	private String bleName="";//控制的灯名

	/**
	 * Set when the effect tab is chosen and cleared only when the stop frame is sent on exit, so
	 * moving to another tab still counts as effect state.
	 */
	private boolean IsOpenEffect=false;//是否处于特效状态，如果是，退出界面前，需要发送关闭特效的指令
	
	private FragmentManager fragmentManager;
	private FilmLightSetWhiteFragment_lm whiteFragment;
	private FilmLightSetColourFragment_hsb_lm colourhFragment_hsb;
	private FilmLightSetColourFragment_rgb_lm colourhFragment_rgb;
	private FilmLightSetColourFragment_ring_hsv_lm colourhFragment_ring;
	private FilmLightSetColourFragment_xy_hsv_lm colourhFragment_xy;
	private FilmLightSetEffectFragment_lm effectFragment;
	
	 private MyDBOpenHelper  mydbhelper;
	 private SQLiteDatabase mydb;
	 /**
	  * Assigned only by LightPreset, which replaces it on each press.
	  */
	 BleManager myble;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         //设置内容显示视图  
        setContentView(R.layout.filmlightset_lm);
        
        btnBack=(Button)findViewById(R.id.button_pp_back);
        btnSetWhite=(Button)findViewById(R.id.button_setlight_white);
        btnSetColour=(Button)findViewById(R.id.button_setlight_colour);
        btnSetEffect=(Button)findViewById(R.id.button_setlight_effect);
        btnSetColour_hsb=(Button)findViewById(R.id.button_setlight_colour_hsb);
        btnSetColour_rgb=(Button)findViewById(R.id.button_setlight_colour_rgb);
        btnSetColour_ring=(Button)findViewById(R.id.button_setlight_colour_ring);
        btnSetColour_xy=(Button)findViewById(R.id.button_setlight_colour_xy);
        btnPreset=(Button)findViewById(R.id.button_preset);
        btnSave=(Button)findViewById(R.id.button_save);
    	
        tvBleName=(TextView)findViewById(R.id.blename);
        tvBleName.setText("");
        // Published so that code holding BlePublic.tvBleName can change this label.
        BlePublic.tvBleName=tvBleName;
        
        layoutSetColour=findViewById(R.id.layout_setlight_colour);
        
		btnBack.setOnClickListener(this);	        
		btnSetWhite.setOnClickListener(this);	        
		btnSetColour.setOnClickListener(this);	        
		btnSetEffect.setOnClickListener(this);	        
		btnSetColour_hsb.setOnClickListener(this);	        
		btnSetColour_rgb.setOnClickListener(this);	        
		btnSetColour_ring.setOnClickListener(this);	        
		btnSetColour_xy.setOnClickListener(this);	        
        
        btnPreset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//预设灯珠状态
				LightPreset();
			}
        	
        });
        
        btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//发送保存指令包
				// myble exists only once Preset has been pressed.
				if(myble!=null)
					myble.writeData("888888");
			}
        	
        });

        Intent intent=getIntent();
        if(intent!=null){
        	bleName=intent.getStringExtra("name");
        	BlePublic.strBleName=bleName;
        	// The label starts as the name with a not-connected suffix, shown in red.
        	tvBleName.setText(bleName+"-(未连接)");
        	tvBleName.setTextColor(Color.RED);
        }
        
        
        fragmentManager = getFragmentManager();
        // Tag lookups find fragments that the FragmentManager restored after the activity was
        // recreated; on a fresh start all six are null.
        whiteFragment = (FilmLightSetWhiteFragment_lm) fragmentManager.findFragmentByTag("setwhite");
        colourhFragment_hsb = (FilmLightSetColourFragment_hsb_lm) fragmentManager.findFragmentByTag("setcolour_hsb");
        colourhFragment_rgb = (FilmLightSetColourFragment_rgb_lm) fragmentManager.findFragmentByTag("setcolour_rgb");
        colourhFragment_ring = (FilmLightSetColourFragment_ring_hsv_lm) fragmentManager.findFragmentByTag("setcolour_ring");
        colourhFragment_xy = (FilmLightSetColourFragment_xy_hsv_lm) fragmentManager.findFragmentByTag("setcolour_xy");
        effectFragment = (FilmLightSetEffectFragment_lm) fragmentManager.findFragmentByTag("seteffect");
        
        
        // The screen opens on the white tab with the colour sub-row hidden, so a restored page
        // other than white is removed.
        layoutSetColour.setVisibility(View.GONE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only when no white page was restored are the other restored pages cleared; the white
        // page is then added fresh.
        if (whiteFragment == null) hideFragments(transaction);
        
		if (whiteFragment == null) {
			whiteFragment = new FilmLightSetWhiteFragment_lm(this,bleName);
			transaction.add(R.id.mycontentpp, whiteFragment, "setwhite");
		} else {
			transaction.show(whiteFragment);
		}
		
		transaction.commit();
        
        
    	 // Opened here for LightPreset, which reads dbFilmLightSet from it.
    	 mydbhelper= new MyDBOpenHelper(this,"SysData.db", null, 1);
  		 mydb=mydbhelper.getWritableDatabase();
    }

	@Override
	public void onClick(View v) {
		int nID=v.getId();
		
		// One transaction serves each click: hideFragments removes every page and nulls its field,
		// AllBtnNotSel resets the styles, the matching case adds the chosen page, and the commit
		// below applies it all at once. Because every field is null after hideFragments, each case
		// takes its add branch.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		AllBtnNotSel();
		
		switch(nID){
		
			case R.id.button_pp_back:
				//退出前发送关闭指令
				if(BlePublic.myBle!=null){
					
					if(IsOpenEffect){
						//如果是特效状态，发送关闭指令
						IsOpenEffect=false;
						// The stop frame is FE, then the ASCII form of the name followed by 05,
						// then a checksum over only that middle part, then 0D0A.
						String name_asc=BlePublic.StrToAscii(bleName);
						String params=name_asc+"05";
						String chk=BlePublic.ChkSum(params);
						String sendstring="FE"+params+chk+"0D0A";
						BlePublic.myBle.writeData(sendstring);
					}
					
					// The shared connection is closed even when no effect was running.
					BlePublic.myBle.Close();
				}
				
				// The transaction begun above is still committed after finish, holding only
				// removals.
				this.finish();
				break;
				
			case R.id.button_setlight_white:
				btnSetWhite.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetWhite.setTextColor(Color.BLACK);
				
				if (whiteFragment == null) {
					whiteFragment = new FilmLightSetWhiteFragment_lm(this,bleName);
					transaction.add(R.id.mycontentpp, whiteFragment, "setwhite");
				}else{
					transaction.show(whiteFragment);
				}
				
				break;
				
			case R.id.button_setlight_colour:
				btnSetColour.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetColour.setTextColor(Color.BLACK);
				
				// Choosing the colour tab opens the HSB page by default and marks its sub-button.
				btnSetColour_hsb.setTextColor(Color.WHITE);
				layoutSetColour.setVisibility(View.VISIBLE);

				if (colourhFragment_hsb == null) {
					colourhFragment_hsb = new FilmLightSetColourFragment_hsb_lm(this,bleName);
					transaction.add(R.id.mycontentpp, colourhFragment_hsb, "setcolour_hsb");
				}else{
					transaction.show(colourhFragment_hsb);
				}
				
				break;
				
			case R.id.button_setlight_colour_hsb:
				// AllBtnNotSel hid the sub-row and unmarked the colour tab, so each colour
				// sub-button marks the colour tab again and shows the row.
				btnSetColour.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetColour.setTextColor(Color.BLACK);
				layoutSetColour.setVisibility(View.VISIBLE);
				
				btnSetColour_hsb.setTextColor(Color.WHITE);
				if (colourhFragment_hsb == null) {
					colourhFragment_hsb = new FilmLightSetColourFragment_hsb_lm(this,bleName);
					transaction.add(R.id.mycontentpp, colourhFragment_hsb, "setcolour_hsb");
				}else{
					transaction.show(colourhFragment_hsb);
				}
				
				break;
				
			case R.id.button_setlight_colour_rgb:
				btnSetColour.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetColour.setTextColor(Color.BLACK);
				layoutSetColour.setVisibility(View.VISIBLE);
				
				btnSetColour_rgb.setTextColor(Color.WHITE);
				if (colourhFragment_rgb == null) {
					colourhFragment_rgb = new FilmLightSetColourFragment_rgb_lm(this,bleName);
					transaction.add(R.id.mycontentpp, colourhFragment_rgb, "setcolour_rgb");
				}else{
					transaction.show(colourhFragment_rgb);
				}
				
				break;
				
			case R.id.button_setlight_colour_ring:
				btnSetColour.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetColour.setTextColor(Color.BLACK);
				layoutSetColour.setVisibility(View.VISIBLE);
				
				btnSetColour_ring.setTextColor(Color.WHITE);
				if (colourhFragment_ring == null) {
					colourhFragment_ring = new FilmLightSetColourFragment_ring_hsv_lm(this,bleName);
					transaction.add(R.id.mycontentpp, colourhFragment_ring, "setcolour_ring");
				}else{
					transaction.show(colourhFragment_ring);
				}
				
				break;
				
			case R.id.button_setlight_colour_xy:
				btnSetColour.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetColour.setTextColor(Color.BLACK);
				layoutSetColour.setVisibility(View.VISIBLE);
				
				btnSetColour_xy.setTextColor(Color.WHITE);
				if (colourhFragment_xy == null) {
					colourhFragment_xy = new FilmLightSetColourFragment_xy_hsv_lm(this,bleName);
					transaction.add(R.id.mycontentpp, colourhFragment_xy, "setcolour_xy");
				}else{
					transaction.show(colourhFragment_xy);
				}
				
				break;
				
			case R.id.button_setlight_effect:
				// The flag is set before the page is added, so leaving by back after visiting this
				// tab sends the stop frame.
				IsOpenEffect=true;
				btnSetEffect.setBackgroundResource(R.drawable.btn_shape_grey_sel);
				btnSetEffect.setTextColor(Color.BLACK);
				
				if (effectFragment == null) {
					effectFragment = new FilmLightSetEffectFragment_lm(this,bleName);
					transaction.add(R.id.mycontentpp, effectFragment, "seteffect");
				}else{
					transaction.show(effectFragment);
				}
				
				break;
		}
		
		transaction.commit();
		
	}
	
	// The system back key leaves the same way as the on-screen back button.
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity ends through the finish in the back
		// case.
		onClick(btnBack);
	}
	
	//移除所有Fragment
	private void hideFragments(FragmentTransaction transaction) {
		if (whiteFragment != null) {
			transaction.remove(whiteFragment);
			whiteFragment = null;
		}
		if (colourhFragment_hsb != null) {
			transaction.remove(colourhFragment_hsb);
			colourhFragment_hsb = null;
		}
		if (colourhFragment_rgb != null) {
			transaction.remove(colourhFragment_rgb);
			colourhFragment_rgb = null;
		}
		if (colourhFragment_ring != null) {
			transaction.remove(colourhFragment_ring);
			colourhFragment_ring = null;
		}
		if (colourhFragment_xy != null) {
			transaction.remove(colourhFragment_xy);
			colourhFragment_xy = null;
		}
		if (effectFragment != null) {
			transaction.remove(effectFragment);
			effectFragment = null;
		}
	}
	
	/**
	 * Puts the three main tabs into the unselected grey style with white text, hides the colour
	 * sub-row and dims the four sub-buttons; callers then mark only the chosen tab.
	 */
	private void AllBtnNotSel(){
		btnSetWhite.setBackgroundResource(R.drawable.btn_shape_grey);
		btnSetWhite.setTextColor(Color.WHITE);
		
		btnSetColour.setBackgroundResource(R.drawable.btn_shape_grey);
		btnSetColour.setTextColor(Color.WHITE);
		
		btnSetEffect.setBackgroundResource(R.drawable.btn_shape_grey);
		btnSetEffect.setTextColor(Color.WHITE);
		
		layoutSetColour.setVisibility(View.GONE);
		
		
		// #3A3A3B is the unselected text colour for the sub-buttons, and the chosen one is set to
		// white.
		btnSetColour_hsb.setTextColor(Color.parseColor("#3A3A3B"));
		btnSetColour_rgb.setTextColor(Color.parseColor("#3A3A3B"));
		btnSetColour_ring.setTextColor(Color.parseColor("#3A3A3B"));
		btnSetColour_xy.setTextColor(Color.parseColor("#3A3A3B"));
		
	}
	
	//预设灯珠状态
	public void LightPreset(){
		//先读数据库
    	String strwhere;
    	strwhere="name=?";
    	
    	// Looks up the saved row for this light by name, and only the first match is read.
    	String sql="select id, name,light,colortmp from dbFilmLightSet where "+strwhere;
    	Cursor cursor =mydb.rawQuery(sql, new String[]{String.valueOf(bleName)});
    	if(cursor!=null){
    		if(cursor.moveToNext()){
    			cursor.getString(2);//亮度
    			cursor.getString(3);//色温
    		}
    		cursor.close();
    	}
    	
    	// Each press creates a new BleManager for this light with an empty third argument, and
    	// Save writes to whichever one was created last.
    	myble=new BleManager(this,bleName,"");
	}

	
}
