/*
 * Lets the user pick one of three values in each of four groups (moshi, shengyin, shichang,
 * baojing), preview sounds and vibration through an AlarmUtil, and save the picks. onCreate loads
 * the current values from AlarmUtil, and each pick goes through SetButtonBackground, which pushes
 * all four values to alarm.setParam and highlights the chosen button. The shengyin and baojing
 * buttons also start or stop a preview, using m_nPrevID to tell whether the last preview came from
 * the other group. Saving writes the four values to the "appconfig" preferences and calls
 * alarm.stopAlarm.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public class AlarmActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private Button btnMoshi1,btnMoshi2,btnMoshi3;
	private Button btnShengyin1,btnShengyin2,btnShengyin3;
	private Button btnShichang1,btnShichang2,btnShichang3;
	private Button btnbaojing1,btnbaojing2,btnbaojing3;
	private Button btnSave;
	/**
	 * These starting values are replaced in onCreate by the AlarmUtil getters before any button is
	 * drawn.
	 */
	private int nMoshi = 1;
	private int nShengyin = 2;
	private int nShichang = 3;
	private int nBaojing =1;
	/**
	 * Id of the last shengyin or baojing button clicked; 0 until one is, and other buttons never
	 * change it.
	 */
	private int m_nPrevID =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_layout);
		btnBack=(Button)findViewById(R.id.button_back);
		btnMoshi1 = (Button)findViewById(R.id.button_moshi1);
		btnMoshi2 = (Button)findViewById(R.id.button_moshi2);
		btnMoshi3 = (Button)findViewById(R.id.button_moshi3);
		btnShengyin1=(Button)findViewById(R.id.button_shengyin1);
		btnShengyin2=(Button)findViewById(R.id.button_shengyin2);
		btnShengyin3=(Button)findViewById(R.id.button_shengyin3);
		btnShichang1=(Button)findViewById(R.id.button_shichang1);
		btnShichang2=(Button)findViewById(R.id.button_shichang2);
		btnShichang3=(Button)findViewById(R.id.button_shichang3);
		btnbaojing1=(Button)findViewById(R.id.button_baojing1);
		btnbaojing2=(Button)findViewById(R.id.button_baojing2);
		btnbaojing3=(Button)findViewById(R.id.button_baojing3);
		btnSave=(Button)findViewById(R.id.button_commit);
		btnBack.setOnClickListener(this);
		btnMoshi1.setOnClickListener(this);
		btnMoshi2.setOnClickListener(this);
		btnMoshi3.setOnClickListener(this);
		btnShengyin1.setOnClickListener(this);
		btnShengyin2.setOnClickListener(this);
		btnShengyin3.setOnClickListener(this);
		btnShichang1.setOnClickListener(this);
		btnShichang2.setOnClickListener(this);
		btnShichang3.setOnClickListener(this);
		btnbaojing1.setOnClickListener(this);
		btnbaojing2.setOnClickListener(this);
		btnbaojing3.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// Must be created before the SetButtonBackground calls below, because that method calls
		// alarm.setParam.
		alarm = new AlarmUtil(AlarmActivity.this);
		
		nMoshi=alarm.GetMoshi();
		nShichang=alarm.GetShiChang();
		nShengyin=alarm.GetShengyin();
		nBaojing=alarm.GetBaojing();
		
		SetButtonBackground(btnMoshi1, btnMoshi2, btnMoshi3, nMoshi);
		SetButtonBackground(btnShengyin1, btnShengyin2, btnShengyin3, nShengyin);
		SetButtonBackground(btnShichang1, btnShichang2, btnShichang3, nShichang);
		SetButtonBackground(btnbaojing1, btnbaojing2, btnbaojing3, nBaojing);
		
	}
	AlarmUtil alarm;
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch(nID){
		case R.id.button_back:
			AlarmActivity.this.finish();
			break;
		case R.id.button_moshi1:
			nMoshi = 1;
			SetButtonBackground(btnMoshi1, btnMoshi2, btnMoshi3,nMoshi);
			break;
		case R.id.button_moshi2:
			nMoshi = 2;
			SetButtonBackground(btnMoshi1, btnMoshi2, btnMoshi3, nMoshi);
			break;
		case R.id.button_moshi3:
			nMoshi = 3;
			SetButtonBackground(btnMoshi1, btnMoshi2, btnMoshi3, nMoshi);
			break;
		case R.id.button_shengyin1:
		{
			// Vibration is stopped first, so a shengyin preview never runs alongside one started
			// by a baojing button.
			alarm.stopZhenDong();
			boolean bPrevBaojing = false;
			// A tap on an already chosen shengyin button counts as a fresh start if the previous
			// preview came from a baojing button.
			if(m_nPrevID==R.id.button_baojing1||m_nPrevID==R.id.button_baojing2||m_nPrevID==R.id.button_baojing3){
				bPrevBaojing = true;
			}
			// Starts when the source switches group, the value changes, or nothing is playing;
			// otherwise a second tap on the chosen button stops it. Example: m_nPrevID is
			// button_shengyin1, nShengyin is 1 and m_playing is true, so stopPlay runs.
			if(bPrevBaojing||nShengyin!=1 ||!alarm.m_playing){
				nShengyin = 1;
				SetButtonBackground(btnShengyin1, btnShengyin2, btnShengyin3, nShengyin);
				alarm.startPlay();
			}else{
				alarm.stopPlay();
			}
			m_nPrevID = nID;
		}
			break;
		case R.id.button_shengyin2:
		{
			alarm.stopZhenDong();
			boolean bPrevBaojing = false;
			if(m_nPrevID==R.id.button_baojing1||m_nPrevID==R.id.button_baojing2||m_nPrevID==R.id.button_baojing3){
				bPrevBaojing = true;
			}
			if(bPrevBaojing||nShengyin!=2||!alarm.m_playing){
				nShengyin = 2;
				SetButtonBackground(btnShengyin1, btnShengyin2, btnShengyin3,nShengyin);
				alarm.startPlay();
			}else{
				alarm.stopPlay();
			}
			m_nPrevID = nID;
		}
			break;
		case R.id.button_shengyin3:
		{
			alarm.stopZhenDong();
			boolean bPrevBaojing = false;
			if(m_nPrevID==R.id.button_baojing1||m_nPrevID==R.id.button_baojing2||m_nPrevID==R.id.button_baojing3){
				bPrevBaojing = true;
			}
			if(bPrevBaojing||nShengyin!=3||!alarm.m_playing){
				nShengyin = 3;
				SetButtonBackground(btnShengyin1, btnShengyin2, btnShengyin3, nShengyin);
				alarm.startPlay();
			}else{
				alarm.stopPlay();
			}
			m_nPrevID = nID;
		}
			break;
		case R.id.button_shichang1:
			nShichang = 1;
			SetButtonBackground(btnShichang1, btnShichang2, btnShichang3, nShichang);
			break;
		case R.id.button_shichang2:
			nShichang = 2;
			SetButtonBackground(btnShichang1, btnShichang2, btnShichang3, nShichang);
			break;
		case R.id.button_shichang3:
			nShichang = 3;
			SetButtonBackground(btnShichang1, btnShichang2, btnShichang3, nShichang);
			break;
		// Same toggle rule as the shengyin group, but a start runs startPlay together with
		// startZhenDong, and a stop ends both.
		case R.id.button_baojing1:{
			boolean bPrevShengyin = false;
			if(m_nPrevID==R.id.button_shengyin1||m_nPrevID==R.id.button_shengyin2||m_nPrevID==R.id.button_shengyin3){
				bPrevShengyin = true;
			}
			if(bPrevShengyin||nBaojing!=1||!alarm.m_playing){
				nBaojing = 1;
				SetButtonBackground(btnbaojing1, btnbaojing2, btnbaojing3, nBaojing);
				alarm.startPlay();
				alarm.startZhenDong();
			}else{
				alarm.stopPlay();
				alarm.stopZhenDong();
			}

			m_nPrevID = nID;
		}
			break;
		case R.id.button_baojing2:
		{
			boolean bPrevShengyin = false;
			if(m_nPrevID==R.id.button_shengyin1||m_nPrevID==R.id.button_shengyin2||m_nPrevID==R.id.button_shengyin3){
				bPrevShengyin = true;
			}
			// Unlike baojing1, starting this choice stops vibration and runs startPlay only.
			if(bPrevShengyin||nBaojing!=2||!alarm.m_playing){
				alarm.stopZhenDong();
				nBaojing = 2;
				SetButtonBackground(btnbaojing1, btnbaojing2, btnbaojing3, nBaojing);
				alarm.startPlay();
			}else{
				alarm.stopPlay();
				alarm.stopZhenDong();
			}
			m_nPrevID = nID;
		}
			break;
		case R.id.button_baojing3:
		{
			boolean bPrevShengyin = false;
			if(m_nPrevID==R.id.button_shengyin1||m_nPrevID==R.id.button_shengyin2||m_nPrevID==R.id.button_shengyin3){
				bPrevShengyin = true;
			}
			// This choice tests m_zhendonging instead of m_playing, and on start it stops play and
			// runs startZhenDong only.
			if(bPrevShengyin||nBaojing!=3||!alarm.m_zhendonging){
				alarm.stopPlay();
				nBaojing = 3;
				SetButtonBackground(btnbaojing1, btnbaojing2, btnbaojing3, nBaojing);
				alarm.startZhenDong();
			}else{
				alarm.stopPlay();
				alarm.stopZhenDong();	
			}
			m_nPrevID = nID;
		}
			break;
		case R.id.button_commit:
			SaveAlarmInfo();
			break;
		}
	}
	
	/**
	 * The highlight only changes for nPressBtn 1 to 3; any other value still reaches setParam but
	 * leaves the backgrounds untouched. Because setParam gets all four fields, it sees the current
	 * values from every group, not only the one just clicked.
	 */
	private void SetButtonBackground(Button btn1,Button btn2,Button btn3,int nPressBtn){
		alarm.setParam(nMoshi, nShengyin, nShichang, nBaojing);
		switch(nPressBtn){
		case 1:
			btn1.setBackgroundResource(R.drawable.color_green_button);
			btn2.setBackgroundResource(R.drawable.color_hui_button);
			btn3.setBackgroundResource(R.drawable.color_hui_button);
			break;
		case 2:
			btn1.setBackgroundResource(R.drawable.color_hui_button);
			btn2.setBackgroundResource(R.drawable.color_green_button);
			btn3.setBackgroundResource(R.drawable.color_hui_button);
			break;
		case 3:
			btn1.setBackgroundResource(R.drawable.color_hui_button);
			btn2.setBackgroundResource(R.drawable.color_hui_button);
			btn3.setBackgroundResource(R.drawable.color_green_button);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any preview begun here once the screen is destroyed.
		alarm.stopPlay();
		alarm.stopZhenDong();
	}
	/**
	 * commit writes synchronously and returns whether it succeeded, and the toast reports that
	 * result. alarm.stopAlarm runs after the write whether it succeeded or not.
	 */
	private void SaveAlarmInfo(){
		SharedPreferences spf = getSharedPreferences("appconfig", MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("moshi", nMoshi);
		editor.putInt("shengyin", nShengyin);
		editor.putInt("shichang", nShichang);
		editor.putInt("baojing", nBaojing);
		
		if(editor.commit()){
			Toast.makeText(AlarmActivity.this, "保存成功！", 5).show();
		}else
			Toast.makeText(AlarmActivity.this, "保存失败！", 5).show();
		alarm.stopAlarm();
	}
}
