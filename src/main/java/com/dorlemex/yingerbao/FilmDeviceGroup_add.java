/*
 * Form that inserts a new dbFilmDeviceGroup row from the name and memo fields, using the "id"
 * extra as its groupid, then opens FilmGroupEditActivity_lm with that same id.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class FilmDeviceGroup_add extends Activity implements View.OnClickListener {

	private Button btnBack;
	private Button btnadd;	
	private EditText editname;
	private EditText editmemo;
	/**
	 * Parent group id; it is stored as the new row's groupid and passed on to the next screen.
	 */
	private String strIntentID = "";
	// 数据库
    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 去掉title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filmdevicegroup_add);
		btnBack = (Button)findViewById(R.id.button_pp_back);
		btnBack.setOnClickListener(this);	
		
		btnadd = (Button)findViewById(R.id.filmnetgroupadd_save);
		btnadd.setOnClickListener(this);		
		
		editname = (EditText)findViewById(R.id.filmnetgroupadd_name);
		editmemo = (EditText)findViewById(R.id.filmnetgroupadd_memo);		
		//获取参数
		Intent intent = getIntent();
		if(intent!=null)
		{
			strIntentID = intent.getStringExtra("id");
		}
		// 获取SQLiteOpenHelper帮助类
		mydbhelper = new MyDBOpenHelper( this, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
	}
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.button_pp_back:
			finish();
			break;
		case R.id.filmnetgroupadd_save:// 保存
		{
			String name = editname.getText().toString();
			String memo = editmemo.getText().toString();
			
			ContentValues cv = new ContentValues();
			cv.put("groupid", strIntentID);
			cv.put("name", name);
			cv.put("memo", memo);
			// The name key is always present in cv, so each tap adds a row, even with empty
			// fields; tapping twice adds two rows.
			mydb.insert("dbFilmDeviceGroup", "name", cv);			
			
			Intent it = new Intent(this, FilmGroupEditActivity_lm.class);
			//传递参数
			Bundle bundle=new Bundle();
			bundle.putString("id", strIntentID);//存入参数
			it.putExtras(bundle);
			
			// The next screen is pushed on top; this form stays in the back stack.
			startActivityForResult(it,1);
			
		}
			break;

		default:
			break;
		}
	}

}
