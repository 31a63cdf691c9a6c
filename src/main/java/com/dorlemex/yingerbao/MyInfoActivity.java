/*
 * Read-only screen that shows the baby profile stored in the first row of dbbaobao in five text
 * views. onCreate binds the views, opens the database and then calls InitData, which needs the
 * opened database. The back button finishes the activity, and onDestroy closes the helper opened
 * in onCreate.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class MyInfoActivity extends Activity {

	private Button btnBack;
	private TextView editnicheng,editXingbie,editShengri,editshenggao,edittichong;
	
	private MyDBOpenHelper mydbhelper;
	private SQLiteDatabase mydb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        setContentView(R.layout.myinfo_layout);
	        
			btnBack = (Button)findViewById(R.id.button_back);

			editnicheng = (TextView) findViewById(R.id.edittext_nicheng);
			editXingbie = (TextView) findViewById(R.id.edittext_xingbie);
			editShengri = (TextView) findViewById(R.id.edittext_shengri);
			editshenggao = (TextView) findViewById(R.id.edittext_shenggao);
			edittichong = (TextView) findViewById(R.id.edittext_tichong);
			
			//绑定监听器
			MyClickListener mc = new MyClickListener();
			// A single listener instance serves the back button, matched by view identity in
			// onClick.
			btnBack.setOnClickListener(mc);

		// 初始数据库
		mydbhelper = new MyDBOpenHelper(this, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		
			// Must run after mydb is assigned, since InitData queries it directly.
			InitData();
			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate, along with the database it handed out.
		mydbhelper.close();
	}
	
	//初使资料
	private void InitData() {
		
		// Only the first row of dbbaobao is shown. Columns are read by position, so the table's
		// column order must stay 1 name, 3 sex, 4 birthday, 5 height, 6 weight. Column 2 is
		// skipped.
		String strsql = String.format("select * from %s" , "dbbaobao");
		Cursor cur=mydb.rawQuery(strsql, null);                
    // An empty table leaves every text view with its layout text.
    if (cur != null){
            	if (cur.moveToNext()){	
            		
	            	String strNicheng = cur.getString(1);
	            	String strXingbie = cur.getString(3);
	            	String strShengri = cur.getString(4);
	            	String strShenggao = cur.getString(5);
	            	String strTichong = cur.getString(6);
	            	

	            	editnicheng.setText(strNicheng);
	            	editXingbie.setText(strXingbie);
	            	editShengri.setText(strShengri);
	            	editshenggao.setText(strShenggao);	            	
	            	edittichong.setText(strTichong);
	            }
	            cur.close();
	        }
	}

	private final class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// Compares the clicked view by identity, so views other than btnBack are ignored.
			if(v == btnBack){
				finish();
			}
			
		  }
	
	}

}
