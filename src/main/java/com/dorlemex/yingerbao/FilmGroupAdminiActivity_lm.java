/*
 * Lists every dbFilmNetGroup row through FilmGroupAdminBaseAdapter_lm. createAdapterData refills
 * the same dataSimpleAdapter list that the adapter holds, so a reload needs only
 * notifyDataSetChanged. The add button starts FilmNetGroup_add with request code 1. When that
 * returns RESULT_OK the list reloads, and if an Intent came back, m_bChange is set so that leaving
 * by the back button or the back key returns RESULT_OK to this screen's caller.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilmGroupAdminiActivity_lm extends Activity implements View.OnClickListener {
    // 成员变量
	private boolean m_bChange = false;
	private ListView userList;
	private Button btnBack;	
	private Button btnadd;	
	// 数据库
    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
    // ListView -----------------------------------------------
    SimpleAdapter simpleAdapter = null;
    List<Map<String, String>> listdata;
    /**
     * The adapter holds this exact instance, so it must be cleared and refilled, never replaced.
     */
    List<BaseFilmNetGroupModel> dataSimpleAdapter = new ArrayList<BaseFilmNetGroupModel>();
    int[] userListViewTo = null;
    String[] userListViewFrom = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filmgroupadmin_lm);
		btnBack = (Button) findViewById(R.id.button_pp_back);
		btnBack.setOnClickListener(this);
		btnadd =(Button)findViewById(R.id.button_filmnetgroup_add);
		btnadd.setOnClickListener(this);

		userList = (ListView) findViewById(R.id.film_listview);

		// 获取SQLiteOpenHelper帮助类
		mydbhelper = new MyDBOpenHelper( this, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		
        createAdapterData();
        userList.setAdapter(new FilmGroupAdminBaseAdapter_lm(this,dataSimpleAdapter));      
        
	}


	/*
	 * 从dbFilmNetGroup读取逻辑组，填充ListView的数据列表
	 */
    public void createAdapterData() 
    {
    	// Clearing first keeps reloads from doubling the rows.
    	dataSimpleAdapter.clear();
		String sql ="select id, name,childcount from dbFilmNetGroup";
		Cursor cursor = mydb.rawQuery(sql, null);
		
		if (cursor != null) 
		{
			while (cursor.moveToNext()) 
			{
				BaseFilmNetGroupModel bm = new BaseFilmNetGroupModel();
				String strid = cursor.getString(0);// id
				String name = cursor.getString(1);// name			
				String childcount = cursor.getString(2);// childcount

				// A null or empty childcount, e.g. for a group never saved from the scan screen,
				// shows as "0".
				if(childcount==null)childcount="0";
				if(childcount.isEmpty())childcount="0";
				
				bm.id = strid;
				bm.name = name;
				bm.childcount = childcount;
				bm.other = "...";
				
				dataSimpleAdapter.add(bm);
			}
			cursor.close();
		}

	}


	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.button_pp_back:
			if(m_bChange)
			{
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.button_filmnetgroup_add:{
			Intent it = new Intent(this,FilmNetGroup_add.class);
			startActivityForResult(it,1);			
		}				
			break;		

		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == 1 && resultCode == RESULT_OK) 
		{
			// 数据改变了
			createAdapterData();
			((BaseAdapter) userList.getAdapter()).notifyDataSetChanged();
			// If no Intent comes back, the list still reloads but the screen does not report a
			// change when it closes.
			if(data != null)
			{
				m_bChange = true;
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Does the same as the back button, so both exits report a change the same way.
		if(m_bChange)
		{
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
}
