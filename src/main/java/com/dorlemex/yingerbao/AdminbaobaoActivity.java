/*
 * Shows the id and nicheng of every row of table dbbaobao in SysData.db as a list, and opens
 * MyInfoEditActivity with request code 1 when a row is tapped (passing that row's id as
 * "field_id") or when the add button is pressed (passing "0"). When that screen returns RESULT_OK,
 * the list is reloaded in place, and m_bChange is set if the result carried an Intent. Leaving by
 * the back button or the back key then reports RESULT_OK to this screen's caller.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminbaobaoActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private Button btnadd;
	private SQLiteDatabase mydb;
	private 	MyDBOpenHelper mydbhelper;
	private ListView userList;
	SimpleAdapter simpleAdapter = null;
	/**
	 * Built once and handed to simpleAdapter, so reloads must clear and refill this same list
	 * rather than replace it, or notifyDataSetChanged would show stale rows.
	 */
	List<Map<String, ?>> dataSimpleAdapter = new ArrayList<Map<String,?>>();
    int[] userListViewTo = null;
    String[] userListViewFrom = null;
    /**
     * Becomes true once an edit screen returns RESULT_OK with a non-null Intent, and is never
     * reset while this screen lives.
     */
    private boolean m_bChange =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adminbaobao_layout);
		btnBack = (Button)findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		btnadd = (Button)findViewById(R.id.button_add);
		btnadd.setOnClickListener(this);
		userList = (ListView)findViewById(R.id.baobao_listview);
		mydbhelper = new MyDBOpenHelper(AdminbaobaoActivity.this, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();
        // Parallel arrays: the map key at index i is drawn into the view at index i, so "id" goes
        // to tv_bbid and "nicheng" to tv_nicheng.
        userListViewTo = new int[] { R.id.tv_bbid, R.id.tv_nicheng};
        userListViewFrom = new String[] { "id", "nicheng"};
        // Must run after userListViewFrom is set, because its entries are the map keys that
        // createAdapterData writes.
        createAdapterData();
        simpleAdapter = new SimpleAdapter(AdminbaobaoActivity.this, dataSimpleAdapter,
            R.layout.baobao_item_layout, userListViewFrom, userListViewTo);
        userList.setAdapter(simpleAdapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
        		// The id is read back from the row's tv_bbid text rather than from position, so it
        		// is the database id, not the list index.
        		TextView tvbbid = (TextView)view.findViewById(R.id.tv_bbid);
        		 Intent intent = new Intent(AdminbaobaoActivity.this, MyInfoEditActivity.class);  
        		 intent.putExtra("field_id", tvbbid.getText());  
        		 startActivityForResult(intent, 1);  
    		}
        });
	}
	/**
	 * Rebuilds the list from a fresh query, one map per row with column 0 under "id" and column 1
	 * under "nicheng"; an empty table leaves the list empty.
	 */
	public void createAdapterData() {  
        dataSimpleAdapter.clear();  
        String sql = "select id, nicheng from dbbaobao";
        Cursor cursor = mydb.rawQuery(sql, null);  
        if (cursor != null) {  
                while (cursor.moveToNext()) {  
                    Map<String, Object> map_user = new HashMap<String, Object>();  
                    String id = cursor.getString(0);  
                    String nicheng = cursor.getString(1);  
                    map_user.put(userListViewFrom[0], id);  
                    map_user.put(userListViewFrom[1], nicheng);  
                    dataSimpleAdapter.add(map_user);
            }  
        }  
    }  

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch(nID){
		case R.id.button_back:
			if(m_bChange)
				setResult(RESULT_OK);
			AdminbaobaoActivity.this.finish();
			break;
		case R.id.button_add:
			Intent itt = new Intent(AdminbaobaoActivity.this,MyInfoEditActivity.class);
			itt.putExtra("field_id", "0");
			startActivityForResult(itt, 1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Any other request code, or a cancel, leaves the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) { 
			createAdapterData();
            simpleAdapter.notifyDataSetChanged();
            if(data!=null)
            	m_bChange = true;
        }   
		
	}
	@Override
	public void onBackPressed() {  
		// setResult has to come before super.onBackPressed, which finishes the activity, or the
		// caller would not see RESULT_OK.
		if(m_bChange)
			setResult(RESULT_OK);
        super.onBackPressed();  
	}
}
