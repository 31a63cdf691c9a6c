/*
 * Edits one row of the dbpinpai table in SysData.db, which holds brand names. The row id arrives
 * in the "field_id" intent extra, and InitData loads that row's id and name into the two text
 * fields. Commit inserts a new row or updates the loaded one, depending on whether InitData found
 * a row. Delete removes the row with the shown id. Both actions return RESULT_OK with "opertype"
 * set to "1" so the caller can refresh, and the database opened in onCreate stays open until
 * onDestroy closes its helper.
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
import android.widget.Toast;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class PinpaiEditActivity extends Activity {

	private Button btnBack, btnCommit, btnDelete;
	private EditText editbbid,editnicheng;
	
	/**
	 * Stays true unless InitData finds a matching row, and SaveInfo uses it to choose between
	 * insert and update.
	 */
	private boolean bIsEmptyID = true;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private Activity currActivity;
	private MyDBOpenHelper mydbhelper;
	private SQLiteDatabase mydb;
	private String strIntentID = "";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        currActivity = this;
        
		setContentView(R.layout.pinpai_modify_layout);
		
		btnBack = (Button) findViewById(R.id.button_back);
		btnCommit = (Button) findViewById(R.id.button_commit);
		btnDelete = (Button) findViewById(R.id.button_delete);
		
		editbbid = (EditText) findViewById(R.id.edittext_bbid);
		// The id field only displays the loaded row's id, and SaveInfo and DeleteInfo read their
		// key from it, so it is not editable.
		editbbid.setEnabled(false); //禁用
		editnicheng = (EditText) findViewById(R.id.edittext_nicheng);
		
		MyClickListener listener = new MyClickListener();
		
		btnBack.setOnClickListener(listener);
		btnCommit.setOnClickListener(listener);
		btnDelete.setOnClickListener(listener);
		
		mydbhelper = new MyDBOpenHelper(this, "SysData.db", null, 1);
		// This handle is shared by InitData, SaveInfo and DeleteInfo for the activity's whole
		// life.
		mydb = mydbhelper.getWritableDatabase();
		
		InitData();
	}
    
    private void InitData(){
    	//根据ID显示信息
		Intent intent = getIntent();
		if(null!= intent){
			strIntentID = intent.getStringExtra("field_id");
		}
		
		// Without an id, "1=0" matches no row, so the fields stay blank and bIsEmptyID stays true,
		// which makes commit an insert.
		String where = "1=0";
		String[] whereArgs = null;
		if(strIntentID != null && !strIntentID.isEmpty()){
			where = "id=?";
			whereArgs = new String[]{ strIntentID };
		}
		
		// Only the table name is formatted in; the id itself is passed as a bound argument.
		String strsql = String.format("select * from %s where " + where, "dbpinpai");
		Cursor cur = mydb.rawQuery(strsql, whereArgs);
		if (null != cur) {
			if (cur.moveToNext()) {
				bIsEmptyID = false;
				
				// Reads by position, so this relies on id being column 0 and the name being column
				// 1 of select *.
				String strId = cur.getString(0);
				String strNicheng = cur.getString(1);
				
				editbbid.setText(strId);
				editnicheng.setText(strNicheng);
			}
			cur.close();
		}
    }	
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper also closes the database handle obtained from it.
		mydbhelper.close();
	}

	//按钮的点击事件处理
	private final class MyClickListener implements View.OnClickListener{
		public void onClick(View v) {
			if(v == btnBack){
				finish();
			} else if(v == btnCommit){
				SaveInfo();
				//提示
				Toast.makeText(PinpaiEditActivity.this, "保存成功", 5).show();
								
				//返回结果并关闭
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("opertype", "1");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else if(v == btnDelete){
				// The name is read before the delete so the toast can say which brand was removed.
				String strNicheng = editnicheng.getText().toString();
				//提示
				Toast.makeText(PinpaiEditActivity.this, "删除品牌：" + strNicheng, 5).show();
				DeleteInfo();
				
				//返回结果并关闭
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("opertype", "1");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	private void SaveInfo(){
		ContentValues cv = new ContentValues();
		
		String strbbid = editbbid.getText().toString();
		String strNicheng = editnicheng.getText().toString();
		
		
		// Only the name is written; on insert the id is left to the table.
		cv.put("nicheng", strNicheng);
		
		// For example, opened with field_id "3" and a row found, this updates where id=3; opened
		// with no extra, it inserts a new row.
		if(bIsEmptyID){
			mydb.insert("dbpinpai", "nicheng", cv);
		} else {
			String where = "id=?";
			mydb.update("dbpinpai", cv, where, new String[]{ strbbid });
		}		
    }
	
	private void DeleteInfo(){
		ContentValues cv = new ContentValues();
		
		String strbbid = editbbid.getText().toString();
		
		String where = "id=?";
		mydb.delete("dbpinpai", where, new String[]{ strbbid });	
    }
    
}
