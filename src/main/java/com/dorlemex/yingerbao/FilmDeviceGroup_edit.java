/*
 * Edits or deletes one dbFilmDeviceGroup row, chosen by the "id" extra. The "groupid" extra is
 * kept only to pass on. InitData fills the name and memo fields from that row once the database is
 * open. Save writes both fields back and delete removes the row; after either one,
 * FilmGroupAdminiActivity_lm is started.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class FilmDeviceGroup_edit extends Activity implements View.OnClickListener {

	private Button btnBack;
	private Button btnsave;
	private Button btndelete;	
	private EditText editname;
	private EditText editmemo;
	/**
	 * Row id in dbFilmDeviceGroup, used by the update, the delete and InitData.
	 */
	private String strID = "";
	/**
	 * Not used for queries; it is only forwarded as the "id" extra.
	 */
	private String strGroupID = "";
	
	// 数据库
    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filmdevicegroup_edit);
		btnBack = (Button)findViewById(R.id.button_pp_back);
		btnBack.setOnClickListener(this);	
		
		btnsave = (Button)findViewById(R.id.filmnetgroupedit_save);
		btnsave.setOnClickListener(this);	
		
		btndelete =(Button) findViewById(R.id.filmnetgroupedit_delete);
		btndelete.setOnClickListener(this);
		
		editname = (EditText)findViewById(R.id.filmnetgroupedit_name);
		editmemo = (EditText)findViewById(R.id.filmnetgroupedit_memo);	
	
		//获取参数
		Intent intent = getIntent();
		if(intent!=null)
		{
			strID = intent.getStringExtra("id");
			strGroupID = intent.getStringExtra("groupid");
		}
		// 获取SQLiteOpenHelper帮助类
		mydbhelper = new MyDBOpenHelper( this, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		// Needs mydb, so it must come after the database is opened.
		InitData();
	}
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) 
		{
			case R.id.button_pp_back:
				finish();
		        break;
			case R.id.filmnetgroupedit_save:{
				String name = editname.getText().toString();
				String memo = editmemo.getText().toString();
				ContentValues cv = new ContentValues();
				cv.put("name", name);
				cv.put("memo", memo);
				String strwhere = "id=?";
				mydb.update("dbFilmDeviceGroup", cv, strwhere, new String[] { String.valueOf(strID) });
				// Save and delete both open the admin screen with the group id as the same "id" extra.
				Intent it = new Intent(this, FilmGroupAdminiActivity_lm.class);
				//传递参数
				Bundle bundle=new Bundle();
				bundle.putString("id", strGroupID);//存入参数
				it.putExtras(bundle);
				startActivityForResult(it,1);	
			}
			
			break;
			case R.id.filmnetgroupedit_delete:{				
				String strwhere = "id=?";
				mydb.delete("dbFilmDeviceGroup", strwhere, new String[] { String.valueOf(strID) });
				Intent it = new Intent(this, FilmGroupAdminiActivity_lm.class);
				//传递参数
				Bundle bundle=new Bundle();
				bundle.putString("id", strGroupID);//存入参数
				it.putExtras(bundle);
				startActivityForResult(it,1);		
			}
			 break;
			default:
				break;
		}
	}	
	
	private void InitData() 
	{		
		// The "1=0" base matches nothing, so with no id the query returns no rows; with strID "7"
		// it becomes "1=0 or id=?" with args {"7"} and matches that row.
		String where = "1=0";
		String[] args = null;
		if (strID != null && !strID.isEmpty()) 
		{
			where = where + " or id=?";
			args = new String[] { strID };
		}
		String strsql = "select id,name,memo from dbFilmDeviceGroup where " + where;
		
		Cursor cur = mydb.rawQuery(strsql, args);
		if (cur != null) {
			// Only the first row is used; if none match, the fields keep their layout defaults.
			if (cur.moveToNext()) {
				String strID = cur.getString(0);
				String strName = cur.getString(1);
				String strMemo = cur.getString(2);
				
				editname.setText(strName);
				editmemo.setText(strMemo);
			}
			cur.close();
		}
	}

}
