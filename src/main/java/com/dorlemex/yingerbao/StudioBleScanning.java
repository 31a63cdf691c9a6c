/*
 * Scans for named BLE devices and lets the user tick which ones belong to the chosen group or
 * scene. onCreate picks the table names from the "type" extra, loads the names already saved for
 * the "id" extra into selData, then starts Bluetooth through initBle, which either scans at once
 * or first asks the user to turn Bluetooth on. Each scan result arrives through mLeScanCallback
 * and AddBleDevcie, which appends the name to items and ticks it when selData holds it. Saving
 * replaces the stored member rows with the ticked names, records their count on the parent row and
 * opens the lights screen.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;

/**
 * Screen that scans for BLE devices by name and saves the checked ones as members of one group in
 * dbStudioGroup_Member, or of one scene in dbStudioScene_Member when "type" is "scene". The group
 * or scene comes from the intent's "id" extra.
 */
public class StudioBleScanning extends Activity  implements View.OnClickListener 
	
{
	private   static final String TAG = "FilmBleScanning";
	private Button btnBack,btnSave,btnScanning;
	private ListView devicelist;
	private  SQLiteDatabase mydb;
	private MyDBOpenHelper mydbhelper;
	private String strIntentType="";
	private String strIntentID="";
	/**
	 * Group defaults: the member table, the parent table whose childcount Save sets, and the "win"
	 * value for the lights screen; a "scene" type swaps all three.
	 */
	private String strMember="dbStudioGroup_Member",strTable="dbStudioGroup",strWin="grouplight";
	
	
	private ArrayList<String> selData =new ArrayList<String>(); 
	/**
	 * Device names in list order; Save maps a checked list position straight to an index here.
	 */
	private ArrayList<String> items = new ArrayList<String>(); 
	private ArrayAdapter<String> Adapter=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//set root view
		setContentView(R.layout.filmblescanning);
		
		btnBack=(Button)this.findViewById(R.id.button_pp_back);
    	btnBack.setOnClickListener(this);
    	btnSave=(Button)this.findViewById(R.id.filmblescanning_save);
    	btnSave.setOnClickListener(this);
    	btnScanning=(Button)this.findViewById(R.id.filmblescanning_run);
    	btnScanning.setOnClickListener(this);
    	
    	devicelist=(ListView)findViewById(R.id.film_lv_devicelist);
    	Adapter=new FilmBleScanningBaseListAdapter(this,android.R.layout.simple_list_item_multiple_choice,items);
    	devicelist.setAdapter(Adapter);
    	//获取传递值
    	Intent intent =this.getIntent();
    	if(intent!=null)
    	{
    		strIntentType=intent.getStringExtra("type");
    		strIntentID=intent.getStringExtra("id");
    	}
    	if("scene".equals(strIntentType))
    	{
    		strMember="dbStudioScene_Member";strTable="dbStudioScene";strWin="scenelight";
    	}
    	//创建数据库
		mydbhelper=new MyDBOpenHelper(StudioBleScanning.this,"SysData.db",null,1);
		mydb = mydbhelper.getWritableDatabase();
		//获取缓存已选择数据
		GetSelData();
		initBle();
	}
	
	/**
	 * The new name is appended last, so its row is the list's last position: with 3 rows before
	 * it, it lands at index 3 and is ticked if it was saved before.
	 */
	public void AddBleDevcie(String bleName)
	{
		items.add(bleName);
		Adapter.notifyDataSetChanged();
		if(selData.contains(bleName))
		{
			int index=devicelist.getCount()-1;
			devicelist.setItemChecked(index, true);
		}
		
	}
	
	public void GetSelData()
	{
		 //查询分组成员
		selData.clear();
		// Scene members are also keyed by a groupid column; a missing "id" extra reaches the query
		// as the text "null", since String.valueOf turns a null reference into that text.
		String sql="select id, groupid,blename from "+strMember+" where groupid=?";
	    Cursor cursor= mydb.rawQuery(sql,new String[]{String.valueOf(strIntentID)});
		if(cursor!=null)
		{
			int n=cursor.getCount();
			while(cursor.moveToNext())
			{
				BaseFilmNetGroupModel bm=new BaseFilmNetGroupModel();
				String strid=cursor.getString(0);
				String strgroupid=cursor.getString(1);
				String blename=cursor.getString(2);
				selData.add(blename);	
			}
			cursor.close();
		}
	}
	
    public void onClick(View v)
    {
    	int nID=v.getId();
    	switch (nID)
    	{
	    	   case R.id.button_pp_back:
	    	   {
	    		   finish();
	    	   }
	    	   break;
	    	   case R.id.filmblescanning_save:
	    	   {
	    		   String strWhere="groupid=?";
	    		   // Deleting all member rows of this parent first makes Save a full replace:
	    		   // unticked names disappear and ticked ones are not stored twice.
	    		   mydb.delete(strMember, strWhere, new String[]{String.valueOf(strIntentID)});
	    		   //保存所选数据到数据库
	    		  int iCount=0;
		    	  SparseBooleanArray checkedItems = devicelist.getCheckedItemPositions();
		    	  // Unticked positions may stay in the array with value false, so only true
		    	  // entries count: {0:true, 2:false, 4:true} inserts items 0 and 4 and leaves
		    	  // iCount at 2.
		    	  for(int i=0;i<checkedItems.size();i++)
		    	  {
		    		if(checkedItems.valueAt(i))
		    		{
		    			iCount++;
		    			int index=checkedItems.keyAt(i);
		    			String blename=items.get(index);
		    			ContentValues cv=new ContentValues();
						cv.put("groupid", strIntentID);
						cv.put("blename", blename);
						mydb.insert(strMember, "name", cv);
		    		}  
		    	  }
		    	 //更新分组设备数显示
    			ContentValues cv=new ContentValues();
	    		// The number of inserted members becomes the childcount of the group (or scene) row.
	    		cv.put("childcount", iCount);
	    		String strwhere="id=?";
	    		mydb.update(strTable, cv, strwhere, new String[]{String.valueOf(strIntentID)});
		    	  
	    		   // Passes grouplight or scenelight, plus the same id and display name this
	    		   // screen received.
	    		   Intent it = new Intent(this, StudioLightSetActivity_lm.class);
	    		   Bundle bundle=new Bundle();
	    		   bundle.putString("win", strWin);
	    		   bundle.putString("id", strIntentID);
	    		   bundle.putString("name", getIntent().getStringExtra("name"));
	    		   it.putExtras(bundle);
	    		   // Replaces the lamps screen this scan was opened from, so it is not stacked twice.
	    		   it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		   startActivityForResult(it,1);
	    	   }
	    	   break;
	    	   case R.id.filmblescanning_run:
	    	   {
	    		   // The label doubles as scan state: 扫描 means idle, so a click clears old results
	    		   // and ticks and starts a scan; any other label means a scan is running, and the
	    		   // click stops it.
	    		   if("扫描".equals(btnScanning.getText().toString()))
	    		   {
	    		      items.clear();
	    		      devicelist.clearChoices();
	    		      Adapter.notifyDataSetChanged();
	    		      scanLeDevice(true);
	    		   }
	    		   else
	    		   {
	    			      mBluetoothAdapter.stopLeScan(mLeScanCallback);
	    			      btnScanning.setText("扫描");
	    		   }
	    	   }
	    	   break;
    	}
    }
    
    
    
    private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning = false;
	private static final long SCAN_PERIOD =5000;// 扫描持续时间 5s
	
	final static private int REQUEST_ENABLE_BT=100;
    /**
     * Calls finish when BLE is unsupported. With no adapter or Bluetooth off, it asks the system
     * to enable it, and a background thread checks again SCAN_PERIOD (5000 ms) later, starting the
     * scan on the main thread only if the adapter is on; otherwise it scans at once.
     */
    private void initBle()
	{
	  
		mHandler = new Handler();
	    // 检查设备是否支持BLE蓝牙
	    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	        Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
	        finish();
	    }
	    // 获取蓝牙适配器
	    final BluetoothManager bluetoothManager =
	            (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	    mBluetoothAdapter = bluetoothManager.getAdapter();
	    // 检查蓝牙是否可用并已开启
	    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()){
	    	 Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		       startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		       // 开启5秒后自动判断是否开启成功
			  new Thread()
			  {
				  @Override
				  public void run()
				  {
					   try {
							sleep(SCAN_PERIOD);
							if(mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled())
							{
								Log.e(TAG, "蓝牙已开启");
								// 界面操作需在主线程执行
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scanLeDevice(true);
									}
								});
							}
							else
							{
								finishActivity(1);
								Log.e(TAG, "未检测到蓝牙开启");
							}
						}
					   catch (InterruptedException e) 
					   {
						}
				  }}.start();
	    	return;
	    }
	     scanLeDevice(true);
	}
	
	 /**
	  * Passing true starts a scan that stops itself SCAN_PERIOD ms later through mHandler and
	  * restores the 扫描 label; false stops at once. The label set here is what onClick reads to
	  * choose between starting and stopping.
	  */
	 private void scanLeDevice(final boolean enable) {
	        if (enable) {		
	        	// 设置扫描结束后停止扫描
	        	mHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    mScanning = false;
	                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
	                    btnScanning.setText("扫描");
	                    Log.e(TAG, "扫描时间结束,停止扫描");
	                }
	            }, SCAN_PERIOD);// SCAN_PERIOD为设置的扫描时间
	            mScanning = true;
	            btnScanning.setText("停止");
	            mBluetoothAdapter.startLeScan(mLeScanCallback);	 
	            Log.e(TAG, "开始扫描");
	        } 
	        else
	        
	        {
	            mScanning = false;
	            mBluetoothAdapter.stopLeScan(mLeScanCallback);
	            btnScanning.setText("扫描");
	            Log.e(TAG, "停止扫描");
	        }
	    }
	 
	 //扫描结果回调,添加已扫描设备到集合
	    private BluetoothAdapter.LeScanCallback mLeScanCallback =
	            new BluetoothAdapter.LeScanCallback() {

	        @Override
	        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
	            
	        	// Unnamed devices are skipped because the name is the only key shown and stored;
	        	// devices that share a name appear as one row.
	        	if(device.getName()!=null)
	        	{
	        		String blename=device.getName();
	        		//判断是否存在
	        		if(!items.contains(blename))
	        		{
	        			AddBleDevcie(blename);
	        		}
	        	}
	        }
	       
	    };
}
