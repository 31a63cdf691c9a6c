/*
 * Shows one group, named by the launching intent, as two lists read from the local SQLite
 * database: member devices from dbFilmNetGroup_Member and device groups from dbFilmDeviceGroup,
 * both filtered by the group id passed as the "id" extra. onCreate must read the extras and open
 * the database before GetAdapterData and GetAdapterGroup run, since both query through mydb with
 * strIntentID. The scan row and the device-group row start other screens with that same id. The
 * lists are filled only in onCreate, and nothing here reloads them when a launched screen returns.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

//编辑组群
public class FilmGroupEditActivity_lm extends Activity implements View.OnClickListener {

	private Button btnBack;
    private View btnBleScanning,btnDeviceGroup;
    private TextView tvName;
    private ListView devicelist,grouplist;
    private MyDBOpenHelper  mydbhelper;
    private SQLiteDatabase mydb;
    
    /**
     * These stay empty only when there is no intent; getStringExtra returns null for an absent
     * extra, so either field can become null.
     */
    private String strIntentID="",strIntentName="";
    
    /**
     * Backing lists for the member and group adapters; each Get method clears and refills its list
     * in place.
     */
    List<BaseFilmNetGroupModel> dataSimpleAdapter = new ArrayList<BaseFilmNetGroupModel>();
    List<BaseFilmNetGroupModel> groupSimpleAdapter = new ArrayList<BaseFilmNetGroupModel>();
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         //设置内容显示视图  
        setContentView(R.layout.filmgroupedit_lm);
        
        btnBack=(Button)findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);
        
        btnBleScanning=findViewById(R.id.rl_blescanning);
        btnBleScanning.setOnClickListener(this);
        
        tvName=(TextView)findViewById(R.id.name);
        
        btnDeviceGroup=findViewById(R.id.rl_devicegroup);
        btnDeviceGroup.setOnClickListener(this);
        
        //获取周边传值
        Intent intent=getIntent();
        if(intent!=null){
        	// A null name leaves the title TextView showing nothing.
        	strIntentID=intent.getStringExtra("id");
        	strIntentName=intent.getStringExtra("name");
        }
        
        tvName.setText(strIntentName);
        
        // SysData.db at version 1 is the same file the single-light screen opens.
        mydbhelper= new MyDBOpenHelper(this,"SysData.db", null, 1);
		mydb=mydbhelper.getWritableDatabase();
		
		GetAdapterData();
		devicelist = (ListView) this.findViewById(R.id.film_lv_devicelist);
		devicelist.setAdapter(new FilmGroupDeviceEditBaseAdapter_lm(this, dataSimpleAdapter));
		
		GetAdapterGroup();
		grouplist = (ListView) this.findViewById(R.id.film_lv_devicegroup);
		grouplist.setAdapter(new FilmGroupGroupEditBaseAdapter_lm(this, groupSimpleAdapter));
    }

	@Override
	public void onClick(View v) {
		int nID=v.getId();
		
		Intent it;
		Bundle bundle;
		
		switch(nID){
			case R.id.button_pp_back:
				this.finish();
				break;
			case R.id.rl_blescanning:
				 // Both rows pass only the group id, under the key "id", inside a Bundle.
				 it=new Intent(this,FilmBleScanning.class);
	        	 bundle=new Bundle();
	        	 bundle.putString("id",strIntentID);
	        	 it.putExtras(bundle);
	        	 startActivity(it);
				break;
			case R.id.rl_devicegroup:
				 it=new Intent(this,FilmDeviceGroup_add.class);
	        	 bundle=new Bundle();
	        	 bundle.putString("id",strIntentID);
	        	 it.putExtras(bundle);
	        	 startActivity(it);
				break;
				
		}
		
	}
	
	
	public void GetAdapterData() {
		
		dataSimpleAdapter.clear();// 先执行clear，防止出现重复的数据

		String sql = "select id, groupid,blename,powertype,powersize from dbFilmNetGroup_Member where groupid=?";
		// String.valueOf turns a null id into the text "null", which is then bound as the groupid
		// argument.
		Cursor cursor = mydb.rawQuery(sql, new String[]{String.valueOf(strIntentID)});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BaseFilmNetGroupModel bm = new BaseFilmNetGroupModel();
				// Columns are read by position, so indexes 0 to 3 must follow the select list
				// order id, groupid, blename, powertype.
				String strid = cursor.getString(0);
				String strgroupid = cursor.getString(1);// 群组ID
				String blename = cursor.getString(2);// 设备名称
				String power = cursor.getString(3);// 电源方式
				// A null power column falls back to "AC Power", which is stored in other.
				if (power == null)
					power = "AC Power";

				bm.id = strid;
				bm.name = blename;
				// Members carry the group id in childcount, while GetAdapterGroup puts it in
				// groupid; only the group adapter reads it.
				bm.childcount = strgroupid;// 群组ID
				bm.other = power;
				
				dataSimpleAdapter.add(bm);
			}
			cursor.close();
		}
	}
	
	public void GetAdapterGroup() {

		groupSimpleAdapter.clear();// 先执行clear，防止出现重复的数据

		String sql = "select id, groupid,name from dbFilmDeviceGroup where groupid=?";
		// This uses the same group id binding as the member query; an empty result leaves the list
		// empty.
		Cursor cursor = mydb.rawQuery(sql, new String[]{String.valueOf(strIntentID)});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BaseFilmNetGroupModel bm = new BaseFilmNetGroupModel();
				String strid = cursor.getString(0);
				String strgroupid = cursor.getString(1);// 群组ID
				String name = cursor.getString(2);// 群组名称

				bm.id = strid;
				bm.name = name;
				bm.groupid = strgroupid;// 群组ID
				// Groups have no power value, so other is set to an empty string rather than left
				// unset.
				bm.other = "";

				groupSimpleAdapter.add(bm);
			}
			cursor.close();
		}
	}
	
}
