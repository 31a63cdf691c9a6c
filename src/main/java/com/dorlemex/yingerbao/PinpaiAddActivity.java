/*
 * Collects one text value, inserts it as a new row of dbpinpai in SysData.db, and finishes with
 * RESULT_OK. onCreate binds the views, disables the id field and opens a writable database through
 * MyDBOpenHelper. Only the back and commit buttons get the listener, and commit runs SaveInfo
 * before setting the result.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class PinpaiAddActivity extends Activity {

	private Button btnBack;
	private Button btnCommit;
	private Button btnSelect;
	private EditText editbbid;
	private EditText editnicheng;

	private Activity currActivity;
	private SQLiteDatabase mydb;
	private MyDBOpenHelper mydbhelper;
	private boolean bIsEmptyID = true;

	final static private int SHOW_DATAPICK = 0;  
    final static private int DATE_DIALOG_ID = 1;  
    
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currActivity=this;
		setContentView(R.layout.pinpai_modify_layout);
	
		btnBack = (Button)this.findViewById(R.id.button_back);
		btnCommit = (Button)this.findViewById(R.id.button_commit);
		btnSelect = (Button)this.findViewById(R.id.button_select);
		editbbid = (EditText)this.findViewById(R.id.edittext_bbid);
		editbbid.setEnabled(false);	
		editnicheng = (EditText)this.findViewById(R.id.edittext_nicheng);
		
		MyClickListener listener = new MyClickListener();		
		btnBack.setOnClickListener(listener);
		btnCommit.setOnClickListener(listener);
		
		mydbhelper = new MyDBOpenHelper(this,"SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
	}
	
	/**
	 * Each commit adds a new row, so committing the same text twice gives two rows; the id is left
	 * to the database.
	 */
	private void SaveInfo(){
		 ContentValues cv = new ContentValues();
		 String strNicheng = editnicheng.getText().toString();
		 cv.put("nicheng", strNicheng);
		 mydb.insert("dbpinpai", "nicheng", cv);
	}
	

	/**
	 * Back finishes without setting a result; commit saves and then returns RESULT_OK with no
	 * data.
	 */
	private final class MyClickListener implements View.OnClickListener{
		/**
		 * 主页面Button控件监听事件
		 */
		@Override
		public void onClick(View v) {
			if(v==btnBack){
				finish();
			}
			else if(v==btnCommit){
				 SaveInfo();
				 Toast.makeText(PinpaiAddActivity.this, "保存成功", 5).show();
					
					setResult(RESULT_OK);
				finish();
			}
			else if(v==btnSelect){
				 // Stores the id field text as "bbid" in myconfig, the preference that
				 // MyInfoEditActivity reads as its fallback record.
				 String strbbid = editbbid.getText().toString();
				 //保存到配置文件
				 SharedPreferences sp =currActivity.getSharedPreferences("myconfig",
							currActivity.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();  
					editor.putString("bbid", strbbid);  	    		  
					editor.commit();
				 Toast.makeText(PinpaiAddActivity.this, "选择bbid：" + strbbid, 5).show();
				finish();
			}
		}
		
	}
	
}
