/*
 * Runs the app's main screen: it switches between a home tab and a settings tab, each a fragment,
 * and links a BLE device advertised as BLUETOOTH_NAME to a MyBusinessService. Tapping the
 * Bluetooth tab either starts the connection sequence (init, then initPermission, then
 * scanLeDevice, then connect from the scan callback) or, once connected, writes a fixed command.
 * The connect and disconnect listeners keep the status icon and mBLEServiceState in step, and a
 * disconnect the user did not ask for starts a ReConnectThread. A one-second timer reads values
 * back from MyBusinessService into the home views. mBLEServiceState, mCloseConnect and
 * mAutoConnect are shared between the UI thread, BLE callbacks and background threads.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyletor.bleconnet.BLECommunicateConstant;
import com.cyletor.bleconnet.BLECommunicateUtils;
import com.cyletor.bleconnet.BluetoothLeService;
import com.cyletor.bleconnet.MyBusinessService;
import com.cyletor.bleconnet.MyDBOpenHelper;
import com.cyletor.bleconnet.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	private final static String TAG = "MainActivity";

	// 定义FragmentManager对象管理器
	private FragmentManager fragmentManager;

	/**
	 * The scan callback accepts only devices whose advertised name equals this string exactly,
	 * using a case-sensitive equals.
	 */
	private final static String BLUETOOTH_NAME = "DY";
	/**
	 * Marks the enable-Bluetooth request in onActivityResult, so it is kept apart from code 1,
	 * which WifiConnActivity is started with.
	 */
	private final static int REQUEST_ENABLE_BT = 100;

	// 蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter;
	// 停止扫描时间5秒
	private static final long SCAN_PERIOD = 5 * 1000;

	/**
	 * True from startLeScan until the first stop, so the scan callback stops the scan at most
	 * once.
	 */
	private boolean mScanning = false;

	/**
	 * Holds the address of the last matching device. It stays empty until a scan finds one, and
	 * ReConnectThread only connects once it is set.
	 */
	private String deviceMac = "";

	/**
	 * Created in init. scanLeDevice posts its delayed stop here, so init must run before any scan.
	 */
	private Handler mHandler;

	/**
	 * Replaced on every init call, so the listeners are always registered on the newest instance.
	 */
	private BluetoothLeService mBLEService;

	/**
	 * Volatile because the ReConnectThread loop reads it. It is true from onConnect until a
	 * disconnect or a user close.
	 */
	private volatile Boolean mBLEServiceState = false;

	private boolean mAutoConnect = false;

	/**
	 * Volatile for the same reason. Only the user's disconnect and the exit dialog set it to true,
	 * and a tap on the Bluetooth tab clears it.
	 */
	private volatile boolean mCloseConnect = false;

	/**
	 * Created in TimerTaskVales and cancelled in onDestroy.
	 */
	private Timer mTimer;

	// 定义蓝牙UUID
	public static String ble_service_id1 = "0000ffc1-0000-1000-8000-00805f9b34fb";
	/**
	 * displayGattServices compares these strings, and ble_service_id1 above, with UUID.toString(),
	 * which gives lowercase text, so they must stay lowercase.
	 */
	public static String ble_service_id2 = "0000ffc2-0000-1000-8000-00805f9b34fb";
	public static String ble_service_id3 = "0000ffc3-0000-1000-8000-00805f9b34fb";

	// 定义Fragment页面
	private HomeFragment homeFragment;
	private SettingFragment settingFragment;
	/**
	 * Created after setTabSelection(0) but before the timer starts, so the timer's first run
	 * already finds it.
	 */
	MyBusinessService MyBusiness;

	// 在Tab布局上显示图标的控件
	private View homeLayout;
	/**
	 * Serves as the Bluetooth control: a tap connects or sends a command, and a long press offers
	 * to disconnect.
	 */
	private View mywifiLayout;
	private View settingLayout;

	// 在Tab布局上显示图标的控件
	private ImageView homeImage;
	private ImageView settingImage;

	// 在Tab布局上显示标题的控件
	private TextView homeText;
	private TextView settingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Loads the saved record into the Constant statics before any fragment is created.
		GetBaoBaoName();
		// 初始化布局元素
		initViews();
		fragmentManager = getFragmentManager();
		// 第一次启动时选中第0个tab
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
		settingFragment = (SettingFragment) fragmentManager
				.findFragmentByTag("setting");
		setTabSelection(0);
		MyBusiness = new MyBusinessService(this);
		// 初始化刷新数据
		TimerTaskVales();
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
	 */
	private void initViews() {
		homeLayout = findViewById(R.id.index_layout);
		mywifiLayout = findViewById(R.id.mywifi_layout);
		settingLayout = findViewById(R.id.setting_layout);

		homeImage = (ImageView) findViewById(R.id.myhome_image);
		settingImage = (ImageView) findViewById(R.id.setting_image);
		homeText = (TextView) findViewById(R.id.myhome_text);
		settingText = (TextView) findViewById(R.id.setting_text);

		homeLayout.setOnClickListener(this);
		mywifiLayout.setOnClickListener(this);
		mywifiLayout.setOnLongClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.index_layout:
			setTabSelection(0);
			break;
		case R.id.mywifi_layout:
			Toast.makeText(this, "正在连接蓝牙...", 5).show();
			// When not connected, this clears mCloseConnect so later disconnects reconnect again.
			// It then opens WifiConnActivity with request code 1, which onConnect or onDisconnect
			// closes with finishActivity(1), and starts a fresh service and scan. When connected,
			// it writes a fixed command to the characteristic that displayGattServices stored.
			if (mBLEServiceState == false) {
				mCloseConnect = false;
				Intent it = new Intent(MainActivity.this, WifiConnActivity.class);
				startActivityForResult(it, 1);
				init();
				initPermission();
			} else {
				// hexStringToBytes is given this 10-digit hex string, which makes five bytes at
				// two digits per byte.
				String str = "a5b30401a3";
				BLECommunicateUtils.sendData(
						BLECommunicateConstant.gattCharacteristic_charA,
						StringUtils.hexStringToBytes(str));
			}
			break;
		case R.id.setting_layout:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}

	public boolean onLongClick(View v) {
		// The confirming button sets mCloseConnect before close(), so the disconnect listener
		// stops scanning instead of starting a reconnect.
		new AlertDialog.Builder(MainActivity.this).setTitle("确认")
				.setMessage("确认断开蓝牙吗？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCloseConnect = true;
						if (mBLEService != null) {
							mBLEService.close();
							ImageView iv = (ImageView) MainActivity.this
									.findViewById(R.id.mywifi_image);
							iv.setImageResource(R.drawable.wifi_red);
							mBLEServiceState = false;
						}
					}
				}).setPositiveButton("否", null).show();
		// Returning true consumes the long press, so onClick is not also called for the same
		// touch.
		return true;

	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，2表示设置。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Only 0 and 2 are handled. Any other index leaves both tabs unselected and all fragments
		// hidden, yet the transaction is still committed.
		switch (index) {
		case 0:
			// 当点击了首页tab时，改变控件的图片和文字颜色
			homeImage.setImageResource(R.drawable.myhome_select);
			homeText.setTextColor(Color.parseColor("#55c558"));
			if (homeFragment == null) {
				// 如果HomeFragment为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				// Adding under the tag "home" is what lets onCreate find this fragment again after
				// a restore.
				transaction.add(R.id.mycontent, homeFragment, "home");
			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 2:
			// 当点击了设置tab时，改变控件的图片和文字颜色
			settingImage.setImageResource(R.drawable.setting_select);
			settingText.setTextColor(Color.parseColor("#55c558"));
			if (settingFragment == null) {
				// 如果SettingFragment为空，则创建一个并添加到界面上
				settingFragment = new SettingFragment();
				transaction.add(R.id.mycontent, settingFragment, "setting");
			} else {
				// 如果SettingFragment不为空，则直接将它显示出来
				transaction.show(settingFragment);
			}
			break;
		default:
			break;
		}
		// commit() schedules the transaction, and the fragment manager applies it later on the
		// main thread.
		transaction.commit();
	}

	private void init() {
		mHandler = new Handler();

		// Each call builds a new service and registers it with BLECommunicateUtils, so sendData
		// uses the most recent one.
		mBLEService = new BluetoothLeService(this);

		BLECommunicateUtils.setBLEService(mBLEService);

		// 服务发现监听
		mBLEService.setOnServiceDiscoverListener(mOnServiceDiscover);
		// 接收数据监听
		mBLEService.setOnDataAvailableListener(mOnDataAvailable);
		// 蓝牙连接断开监听
		mBLEService.setOnDisconnectListener(mOnDisconnectListener);

		// 蓝牙连接上监听
		mBLEService.setOnConnectListener(mOnConnectListener);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scanning starts when the user turned Bluetooth on from the enable request.
		if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
			scanLeDevice(true);
		}
	}

	private void initPermission() {

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
			finish();
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter() returns null on hardware without Bluetooth. The check below then takes the
		// enable-request branch.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 蓝牙已打开
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			scanLeDevice(true);
		} else { // 请求打开蓝牙
			// The system enable dialog opens, and the thread below checks again after 5 seconds.
			// If Bluetooth is on it scans; otherwise finishActivity(1) closes WifiConnActivity. A
			// RESULT_OK from the dialog also starts a scan through onActivityResult.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

			new Thread() {
				public void run() {
					try {
						Thread.sleep(5 * 1000);
						if (mBluetoothAdapter != null
								&& mBluetoothAdapter.isEnabled()) {
							Log.e(TAG, "蓝牙已开启");
							scanLeDevice(true);
						} else {
							finishActivity(1);
							Log.e(TAG, "未检测到蓝牙开启");
						}
					} catch (InterruptedException e) {

					}
				}
			}.start();

		}
	}

	private void scanLeDevice(final boolean enable) {
		// 开始或停止扫描
		if (enable) {
			// The stop is posted before the scan starts. After SCAN_PERIOD (5000 ms) the scan
			// stops, and if no connection exists by then, init and initPermission run again, so
			// scanning repeats in 5-second cycles until a connect succeeds.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Log.e(TAG, "扫描时间结束,停止扫描");
					if (mBLEServiceState == false) {
						Log.e(TAG, "自动连接蓝牙");
						init();
						initPermission();
					}
				}

			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			Log.e(TAG, "开始扫描");
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			Log.e(TAG, "停止扫描");
		}
	}

	// 扫描
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {

			// getName() returns null for devices that advertise no name, so it is checked before
			// equals.
			if (device.getName() != null
					&& device.getName().equals(BLUETOOTH_NAME)) {
				Log.e(TAG, "扫描得到我的设备");
				// Saved so that ReConnectThread can reach the same device later by its address.
				deviceMac = device.getAddress();

				// Scanning stops before connecting. mScanning keeps the scan from being stopped
				// twice when the device is reported more than once.
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}

				mBLEService.connect(device);

			}
		}
	};

	// 服务发现监听器
	private BluetoothLeService.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeService.OnServiceDiscoverListener() {

		public void onServiceDiscover(BluetoothGatt gatt) {
			// Runs once services are discovered. It turns on notifications and picks the
			// characteristic used for writes.
			displayGattServices(mBLEService.getSupportedGattServices());
		}
	};

	// 接收到消息后触发的回调
	private BluetoothLeService.OnDataAvailableListener mOnDataAvailable = new BluetoothLeService.OnDataAvailableListener() {

		public void onCharacteristicRead(BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			String msg = StringUtils.bytesToHexString(characteristic.getValue());

			Log.e(TAG, "收到了数据" + msg);

			// The message is the value as a hex string. The first 4 hex digits are the two-byte
			// command. Bytes are then read by hex-digit position: 6..8 is the fourth byte and
			// 8..10 the fifth, each parsed as 0 to 255 ("ff" gives 255). a5b4 needs at least 4
			// bytes and a5b5 at least 5, or substring throws.
			String order = msg.substring(0, 4);
			Log.e(TAG, "指令：" + order);

			// Example: for a message with "64" at digits 6..8, parseInt gives 100 and setDianLiang
			// stores "100". For a5b5 with "1e3c" at digits 6..10, CountAll receives 30 and 60.
			if (order.equals("a5b4")) {
				String dl = msg.substring(6, 8);
				Log.e(TAG, "电量：" + dl + "->" + Integer.parseInt(dl, 16));
				MyBusiness.setDianLiang(String.valueOf(Integer.parseInt(dl, 16)));
			}else if (order.equals("a5b5")) {
				String wd = msg.substring(6, 8);
				Log.e(TAG, "温度：" + wd + "->" + Integer.parseInt(wd, 16));
				
				String sd = msg.substring(8, 10);
				Log.e(TAG, "湿度：" + sd + "->" + Integer.parseInt(sd, 16));
				MyBusiness.CountAll(Integer.parseInt(wd, 16), Integer.parseInt(sd, 16));
			} else if (order.equals("a5ba")) {
				Log.e(TAG, "手动触发换尿裤");
				// An a5ba message reads no payload bytes; only its command prefix is checked.
				MyBusiness.Addjryl();
			}
		}

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.e(TAG, "发送出去了数据");
		}
	};

	// 成功连接到设备监听器
	private BluetoothLeService.OnConnectListener mOnConnectListener = new BluetoothLeService.OnConnectListener() {
		public void onConnect(BluetoothGatt gatt) {
			Log.e(TAG, "已成功连接到设备");

			// Listener calls come from BluetoothLeService, which may run them off the main thread,
			// so all view and state updates go through runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					// mAutoConnect is true only while the alarm call runs. Clearing it afterwards
					// lets the next disconnect start a ReConnectThread again.
					mAutoConnect = true;
					// 先发送一条报警
					MyBusiness.Alarm(500, 5);
					mAutoConnect = false;
					ImageView iv = (ImageView) MainActivity.this
							.findViewById(R.id.mywifi_image);
					iv.setImageResource(R.drawable.wifi_green);
					iv.setTag(R.drawable.wifi_green);
					mBLEServiceState = true;
					// Closes WifiConnActivity if it was started with request code 1. If it is not
					// running, nothing happens.
					finishActivity(1);
					// Stops any scan still running, so the matching device is not connected a
					// second time.
					scanLeDevice(false);
				}
			});
		}
	};
	// 没有连接到设备监听器
	private BluetoothLeService.OnDisconnectListener mOnDisconnectListener = new BluetoothLeService.OnDisconnectListener() {
		public void onDisconnect(BluetoothGatt gatt) {
			Log.e(TAG, "没有连接到设备");

			runOnUiThread(new Runnable() {
				public void run() {
					ImageView iv = (ImageView) MainActivity.this
							.findViewById(R.id.mywifi_image);
					iv.setImageResource(R.drawable.wifi_red);
					
					// The alarm fires only when the state changes from connected to disconnected.
					// Failed reconnect attempts find the state already false and stay silent.
					if (mBLEServiceState==true){
						Log.e(TAG, "蓝牙断开报警提醒");
						MyBusiness.onLine = false;
						MyBusiness.Alarm(500, 4);	
					}					
					mBLEServiceState = false;
					finishActivity(1);
					// mCloseConnect is set by the user's disconnect or exit before close(), so
					// those disconnects do not trigger reconnecting.
					if (mCloseConnect == true) {
						scanLeDevice(false);
					} else {
						Log.e(TAG, "自动连接蓝牙");
						// mAutoConnect stays true from here until onConnect clears it, so at most
						// one ReConnectThread is started per lost connection.
						if (mAutoConnect == false) {
							mAutoConnect = true;
							ReConnectThread reConnectThread = new ReConnectThread();
							reConnectThread.start();
						}
					}
				}
			});
		}
	};
	
	public class ReConnectThread extends Thread {
		public void run() {
			// Retries connecting to the last scanned address every 15 seconds until the connect
			// listener sets mBLEServiceState, or the user's disconnect or exit sets mCloseConnect.
			// It only tries once a scan has stored an address.
			while (!mBLEServiceState && !mCloseConnect) {
				if (deviceMac != "") {
					try {
						BluetoothDevice btDev = mBluetoothAdapter
								.getRemoteDevice(deviceMac);
						// getRemoteDevice throws IllegalArgumentException for a malformed address.
						// The catch keeps the loop running.
						mBLEService.connect(btDev);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						Thread.sleep(15 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Every characteristic of every service is visited. The three listed UUIDs get notifications,
	 * and the last characteristic visited becomes the write target, because the assignment below
	 * runs for every one of them.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

				if (gattCharacteristic.getUuid().toString()
						.equals(ble_service_id1)) {
					mBLEService.setCharacteristicNotification(
							gattCharacteristic, true);
				} else if (gattCharacteristic.getUuid().toString()
						.equals(ble_service_id2)) {
					mBLEService.setCharacteristicNotification(
							gattCharacteristic, true);
				} else if (gattCharacteristic.getUuid().toString()
						.equals(ble_service_id3)) {
					mBLEService.setCharacteristicNotification(
							gattCharacteristic, true);
				}

				// 发送数据
				BLECommunicateConstant.gattCharacteristic_charA = gattCharacteristic;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so queued runs no longer touch the views of a destroyed activity.
		mTimer.cancel();
	}

	private void TimerTaskVales() {
		// 定时刷新数据
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						String value = MyBusiness.getTempWenDu();
						int igrade = MyBusiness.getAlarm("WenDu", value);
						// homeFragment is set by setTabSelection(0) in onCreate, before the timer
						// starts. Indices 0, 1 and 2 pick the three buttons.
						homeFragment.SetButtonValue(0, igrade, value);

						value = MyBusiness.getTempShuDu();
						igrade = MyBusiness.getAlarm("ShuDu", value);
						homeFragment.SetButtonValue(1, igrade, value);

						value = MyBusiness.getDianLiang();
						igrade = MyBusiness.getAlarm("DianLiang", value);
						// Integer division drops the last digit before scaling. For example, "100"
						// gives 10 * 0.1 + 2.0 = 3.0 and "0" gives 2.0.
						Double ddy = (Integer.parseInt(value)/10)*0.1+2.0;
						homeFragment.SetButtonValue(2, igrade, Double.toString(ddy));		

						TextView tvJasc = (TextView) findViewById(R.id.home_jasc_text);
						// The view is null while the home fragment's layout is not attached. The
						// whole detail block is then skipped for that run.
						if (tvJasc != null) {
							String jasc = MyBusiness.CountJianAoSC();
							String tdate = MyBusiness.getDate();
							String jrnn=MyBusiness.getJinRiNN();
							String jryl=MyBusiness.getJinRiYL();
							
							// now date
							SimpleDateFormat sdf2 = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date curDate = new Date(System.currentTimeMillis());
							String date2 = sdf2.format(curDate);
							Date lastDate = null;
							Date newDate = null;
							// With no stored date, the counts are shown as stored. When the stored
							// day is earlier than today, ss > 0 and both counts are shown as "0".
							// Only the display changes; the stored values do not.
							if (!tdate.equals("")) {
								try {
									lastDate = sdf2.parse(tdate);
									newDate = sdf2.parse(date2);
								} catch (ParseException e) {
								}
								// if now date >last date，reset data
								long ss = newDate.getTime() - lastDate
										.getTime();
								if (ss > 0) {								
									jrnn = "0";
									jryl = "0";
								}
							}
							
							String info = jasc + "分钟";
							tvJasc.setText(info);

							// 汉皮指数
							TextView tvHpgl = (TextView) findViewById(R.id.home_hpgl_text);
							// Integer division: a jasc of "37" shows as 7%, and any value below 5
							// shows as 0%.
							info = Integer.parseInt(jasc) / 5 + "%";
							tvHpgl.setText(info);

							// 今日尿湿
							TextView tvJrnn = (TextView) findViewById(R.id.home_jrnn_text);
							info = jrnn + "次";
							tvJrnn.setText(info);

							// 今换尿裤
							TextView tvJryl = (TextView) findViewById(R.id.home_jryl_text);
							info = jryl + "个";
							tvJryl.setText(info);

						}
					}
				});
			}
		};
		long delay = 0;
		long intevalPeriod = 1 * 1000;
		mTimer = new Timer();
		// The first run is immediate, then every second until onDestroy. Each run posts its work to
		// the UI thread, because it touches views.
		mTimer.scheduleAtFixedRate(task, delay, intevalPeriod);
	}

	/**
	 * 清除掉所有的选中状态
	 */
	private void clearSelection() {
		// Both tabs are reset to the unselected icon and grey text, so setTabSelection only has to
		// highlight the chosen one.
		homeImage.setImageResource(R.drawable.myhome_unselect);
		homeText.setTextColor(Color.parseColor("#82858b"));
		settingImage.setImageResource(R.drawable.setting_unselect);
		settingText.setTextColor(Color.parseColor("#82858b"));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A fragment that has not been created yet is still null and is skipped.
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
	}
	
	/**
	 * With a saved bbid, the query selects that row through a bound argument; with none, it reads
	 * every row. Only the first row is used, and columns 0, 1, 4 and 3 are read by position, so
	 * they follow the table's column order. With no row, Constant keeps its earlier values.
	 */
	public void GetBaoBaoName() {
		SharedPreferences baoConfig = getSharedPreferences("myconfig", Context.MODE_PRIVATE);      
        String strbbid=baoConfig.getString("bbid", "");	
        MyDBOpenHelper mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
		SQLiteDatabase mydb=mydbhelper.getWritableDatabase();
        String where="1=1";
        String[] whereArgs=null;
        if  (!strbbid.equals("")){
        	where="id=?";
        	whereArgs=new String[]{strbbid};
        }
        // format only puts in the table name. The where text is one of two fixed strings, and the
        // id is passed separately in whereArgs.
        String strsql=String.format("select * from %s where "+where, "dbbaobao");
    	Cursor cur=mydb.rawQuery(strsql, whereArgs);     
    	if(cur!=null && cur.moveToNext()) {     
    		Constant.BAOBAO_BBID= cur.getString(0);
    		Constant.BAOBAO_NAME= cur.getString(1);
    		Constant.BAOBAO_SHENGRI= cur.getString(4);
    		Constant.BAOBAO_XINGBIE= cur.getString(3);
    	}     
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("确认要退出吗？")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("确定退出",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Set before close() so the disconnect listener stops scanning
									// and does not start a ReConnectThread.
									mCloseConnect = true;
									if (mBLEService != null) {
										mBLEService.close();
										ImageView iv = (ImageView) MainActivity.this
												.findViewById(R.id.mywifi_image);
										iv.setImageResource(R.drawable.wifi_red);
										mBLEServiceState = false;
									}
									MainActivity.this.finish();
								}
							})
					.setNegativeButton("后台运行",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// With false, the task moves to the back only when this
									// activity is the root of its task.
									moveTaskToBack(false);
								}
							}).show();
			// 由对话框决定退出或后台运行
			return true;
		}

		// Keys other than Back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
