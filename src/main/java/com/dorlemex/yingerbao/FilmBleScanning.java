/*
 * Lets the user choose which BLE devices, by advertised name, belong to the group whose id comes
 * in the "id" extra. On create it reads the group's stored member names into selData, adds a fixed
 * first row, and then starts a scan or asks for Bluetooth to be turned on. Scan results come in on
 * the callback and are handed to the UI thread, where each new name becomes a row that starts
 * checked if selData holds it. Save replaces the group's member rows with the checked names,
 * writes their count to dbFilmNetGroup.childcount and opens the group edit screen.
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

public class FilmBleScanning extends Activity implements View.OnClickListener {

	private Button btnScanning;
	private Button btnBack;
	private Button btnSave;
	private ListView devicelist;
	private String strIntentID = "";
	/**
	 * Names already stored for this group; they are read only to pre-check rows as they are added.
	 */
	private ArrayList<String> selData = new ArrayList<String>();
	
	
	/**
	 * Backs Adapter, so an index here is a list position; save relies on this to turn checked
	 * positions into names.
	 */
	private ArrayList<String> items = new ArrayList<String>();//逻辑组充电器数据
	private ArrayAdapter<String> Adapter = null;
	/**
	 * In milliseconds, so each scan stops itself five seconds after it starts.
	 */
	private static final long SCAN_PERIOD = 5000;
	private static final int REQUEST_ENABLE_BT = 100;
	private static final String TAG = "FilmBleScanning";
	private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning = false;
	// 数据库
    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 去掉title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filmblescanning);
		btnBack = (Button)findViewById(R.id.button_pp_back);
		btnBack.setOnClickListener(this);
		
		btnSave = (Button)findViewById(R.id.filmblescanning_save);
		btnSave.setOnClickListener(this);
		
		btnScanning =(Button)findViewById(R.id.filmblescanning_run);
		btnScanning.setOnClickListener(this);
		devicelist =(ListView) findViewById(R.id.film_lv_devicelist);
		
		Adapter = new FilmBleScanningBaseListAdapter(this,android.R.layout.simple_list_item_multiple_choice,items);		
		devicelist.setAdapter(Adapter);		
		//获取参数
		Intent intent = getIntent();
		if (intent != null) 
		{
			strIntentID = intent.getStringExtra("id");
		}
		mydbhelper = new MyDBOpenHelper( this, "SysData.db", null, 1);
		// Shared by GetSelData and the save handler.
		mydb = mydbhelper.getWritableDatabase();
		//获取已经选择的数据
		GetSelData();
		AddBleDevcie("aa11");
		initBle();
	}
	//添加一条BLE记录
	public void AddBleDevcie(String bleName)
	{
		items.add(bleName);
		Adapter.notifyDataSetChanged();		
		if(selData.contains(bleName))
		{		
			// The new row is the last one, e.g. with three rows already shown it lands at position
			// 3, getCount() is 4, and position 3 is checked.
			devicelist.setItemChecked(devicelist.getCount()-1, true);			
		}
	}
	//获取已经选择的数据
	public void GetSelData()
	{
		selData.clear();
		String sql = "select id, groupid,blename from dbFilmNetGroup_Member where groupid=?";
		// Selects the member rows whose groupid equals the id received in the intent; only the
		// blename column is used below.
		Cursor cursor = mydb.rawQuery(sql, new String[] { String.valueOf(strIntentID) });
		
		if (cursor != null) 
		{
			int iCount = cursor.getCount();
			while (cursor.moveToNext()) 
			{
				BaseFilmNetGroupModel bm = new BaseFilmNetGroupModel();
				String strid = cursor.getString(0);// id
				String strgroupid = cursor.getString(1);// groupid
				String blename = cursor.getString(2);
				
				selData.add(blename);
			}
			cursor.close();
		}
	}
	
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.button_pp_back:
			finish();
			break;
		case R.id.filmblescanning_save:// 保存
		{
			//保存
			String strWhere = "groupid=?";
			// Deletes all of the group's old members first, so that saving replaces the set
			// instead of adding to it.
			mydb.delete("dbFilmNetGroup_Member", strWhere, new String[] { String.valueOf(this.strIntentID) });
			SparseBooleanArray checkedItems = 
			devicelist.getCheckedItemPositions();
			int iCount = 0;
			
			// The sparse array can also hold positions that were unchecked, so only entries whose
			// value is true count.
			for (int i = 0; i < checkedItems.size(); i++) {
			   if (checkedItems.valueAt(i)) 
			   {
				   iCount++;
				   int  index = checkedItems.keyAt(i);
				   String blename = items.get(index);
				   ContentValues cv = new ContentValues();
				   cv.put("groupid", strIntentID);
				   cv.put("blename", blename);
				   mydb.insert("dbFilmNetGroup_Member", "name", cv);
			   }
			}
			// childcount becomes the number of checked rows, e.g. two checked names give
			// childcount 2 on the dbFilmNetGroup row with this id.
			ContentValues cv = new ContentValues();
			cv.put("childcount", iCount);
			String strwhere = "id=?";
			mydb.update("dbFilmNetGroup", cv, strwhere, new String[] { String.valueOf(strIntentID) });
			Intent it = new Intent(this, FilmGroupEditActivity_lm.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", strIntentID);
			it.putExtras(bundle);
			startActivityForResult(it, 1);	
		}
			break;
		case R.id.filmblescanning_run:// 扫描
		// The button label tells idle from scanning; a new scan clears the rows and checks, and
		// names found again are re-checked from selData.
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
			break;

		default:
			break;
		}
	}
	/*
	 * 蓝牙功能
	 */
	private void initBle() {
		mHandler = new Handler();
		// On devices without BLE it shows a toast and closes the screen.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
			finish();
		}
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// If Bluetooth is missing or off, it asks for it to be enabled and then checks once, five
		// seconds later on a worker thread, before scanning.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
							Log.e(TAG, "蓝牙已开启");
							// scanLeDevice sets the button's text, so it runs on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									scanLeDevice(true);
								}
							});
						} else {
							finishActivity(1);
							Log.e(TAG, "未检测到蓝牙开启");
						}
					} catch (InterruptedException e) {
					}
				}
			}.start();

		} else {
			scanLeDevice(true);
		}
	}

	/**
	 * @param enable true表示开始扫描
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					btnScanning.setText("扫描");
					Log.e(TAG, "扫描时间结束,停止扫描");
				}

			}, SCAN_PERIOD);
			mScanning = true;
			btnScanning.setText("停止");
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			Log.e(TAG, "开始扫描");
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			btnScanning.setText("扫描");
			Log.e(TAG, "停止扫描");
		}
	}
	// Device scan callback. 枚举到BLE设备回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Called off the UI thread; the list and its rows are changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Devices with no name are skipped, and names are deduplicated, so two devices
					// that share a name show as one row.
					if(device.getName()!=null)
					{
						String blename = device.getName() ;
						if(items.contains(blename)==false)
						{
							AddBleDevcie(blename);
						}
					}
				}
			});
		}
	};

}
