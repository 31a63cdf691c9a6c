/*
 * Shows the id and nicheng of every row of table dbpinpai in SysData.db as a list. Tapping a row
 * opens PinpaiEditActivity with that row's id as "field_id", and the add button opens
 * PinpaiAddActivity with "0"; both use request code 1. A RESULT_OK reply reloads the list in place
 * and, if it carried an Intent, sets m_bChange. Leaving by the back button or the back key then
 * reports RESULT_OK to the caller.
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

public class AdminpinpaiActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private Button btnadd;
	private SQLiteDatabase mydb;
	private 	MyDBOpenHelper mydbhelper;
	private ListView userList;
	SimpleAdapter simpleAdapter = null;
	/**
	 * The adapter keeps this exact list, so refreshes clear and refill it instead of assigning a
	 * new one.
	 */
	List<Map<String, ?>> dataSimpleAdapter = new ArrayList<Map<String,?>>();
    int[] userListViewTo = null;
    String[] userListViewFrom = null;
    /**
     * Set after a RESULT_OK reply with a non-null Intent and never cleared, so any one such change
     * makes the exit report RESULT_OK.
     */
    private boolean m_bChange =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adminpinpai_layout);
		btnBack = (Button)findViewById(R.id.button_pp_back);
		btnBack.setOnClickListener(this);
		btnadd = (Button)findViewById(R.id.button_pp_add);
		btnadd.setOnClickListener(this);
		userList = (ListView)findViewById(R.id.pinpai_listview);
		mydbhelper = new MyDBOpenHelper(AdminpinpaiActivity.this, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();
        // Index i of the key array fills view i of this array: "id" to tv_bbid, "nicheng" to
        // tv_nicheng.
        userListViewTo = new int[] { R.id.tv_bbid, R.id.tv_nicheng};
        userListViewFrom = new String[] { "id", "nicheng"};
        // Called only after userListViewFrom exists, since those strings are the keys each row map
        // is built with.
        createAdapterData();
        simpleAdapter = new SimpleAdapter(AdminpinpaiActivity.this, dataSimpleAdapter,
            R.layout.pinpai_item_layout, userListViewFrom, userListViewTo);
        userList.setAdapter(simpleAdapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
        		// The row's id comes from the tv_bbid text, so the value passed on is the stored
        		// id, not the list position.
        		TextView tvbbid = (TextView)view.findViewById(R.id.tv_bbid);
        		 Intent intent = new Intent(AdminpinpaiActivity.this, PinpaiEditActivity.class);  
        		 intent.putExtra("field_id", tvbbid.getText());  
        		 startActivityForResult(intent, 1);  
    			
    		}
        });
	}
	/**
	 * Clears the list, then adds one map per dbpinpai row, with column 0 stored under "id" and
	 * column 1 under "nicheng".
	 */
	public void createAdapterData() {  
        dataSimpleAdapter.clear();  
        String sql = "select id, nicheng from dbpinpai";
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
		case R.id.button_pp_back:
			if(m_bChange)
				setResult(RESULT_OK);
			AdminpinpaiActivity.this.finish();
			break;
		case R.id.button_pp_add:
			Intent itt = new Intent(AdminpinpaiActivity.this,PinpaiAddActivity.class);
			itt.putExtra("field_id", "0");
			startActivityForResult(itt, 1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only request code 1 with RESULT_OK triggers a reload; a cancelled edit changes nothing
		// here.
		if (requestCode == 1 && resultCode == RESULT_OK) { 
			createAdapterData();
            simpleAdapter.notifyDataSetChanged();
            if(data!=null)
            m_bChange = true;
        }   
		
	}
	@Override
	public void onBackPressed() {  
		// Setting the result before super.onBackPressed finishes the activity is what lets the
		// caller receive it.
		if(m_bChange)
			setResult(RESULT_OK);
        super.onBackPressed();  
	}
}
