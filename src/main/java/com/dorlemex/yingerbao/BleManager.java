/*
 * Finds a BLE device by its advertised name, connects to its GATT server, sends hex-coded commands
 * to it, and stores power-type notifications in a local SQLite table. The constructor closes the
 * instance held in BlePublic.myBle, opens SysData.db and starts a scan; a background thread ends
 * the scan after about eight seconds if it finds nothing. A matching scan result starts the
 * connection. onServicesDiscovered then picks the read, write and notify characteristics, enables
 * notifications, sends a setup frame followed by the constructor's command, and turns the label
 * green. The scan thread, the GATT callbacks and outside callers all share the three volatile
 * flags. Each status change is shown in BlePublic.tvBleName on the main thread.
 */
package com.dorlemex.yingerbao;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class BleManager
{
	private static final String TAG = "BleManager";
	/**
	 * Written in the standard 128-bit Bluetooth base form. Only ble_service_id_w is compared
	 * anywhere, against a characteristic UUID in initServiceAndChara.
	 */
	public static String ble_service_id_s = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static String ble_service_id_r = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static String ble_service_id_w = "0000fff2-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Static, so onLeScan matches the name given to the most recent constructor.
	 */
	public static String ble_Name = "";
	/**
	 * Hex command written after the setup frame; when empty, nothing extra is sent.
	 */
	private static String ble_cmd = "";
	
	/**
	 * The scan thread reads these while the scan and GATT callbacks write them, hence volatile.
	 */
	public volatile boolean isScaning = false;
	/**
	 * Set once services are discovered, which ends the scan thread's connection wait.
	 */
	public volatile boolean isConnecting = false;
	public volatile boolean isConnectGatt = false; // 是否进入连接过程
	private String deviceMac = "";

	private Context mContext;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	private MyDBOpenHelper mydbhelper;
	private SQLiteDatabase mydb;
	// The label is a view, so the scan thread and the GATT callbacks change it through runOnUiThread.
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * As Activity.runOnUiThread: runs action at once on the main thread, else posts it there.
	 */
	private void runOnUiThread(Runnable action)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			action.run();
		else
			mHandler.post(action);
	}
	
	/**
	 * The earlier instance is stopped before this one scans, so its callback cannot connect to the
	 * same device in parallel.
	 */
	public BleManager(Context context, String blename, String Params)
	{
		if(BlePublic.myBle != null)
		{
			BlePublic.myBle.stopScanDevice();
			BlePublic.myBle.Close();
		}
		mContext = context;
		ble_Name = blename;
		ble_cmd = Params;

		mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		
		isConnectGatt = false;
		mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		scanDevice();
	}

	private void readData()
	{
		BluetoothGattCharacteristic characteristic = mBluetoothGatt
				.getService(read_UUID_service).getCharacteristic(read_UUID_chara);
		mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	/**
	 * Seconds counted first while scanning and then while waiting for services. The connected
	 * label shows this total, for example "已连接-4S".
	 */
	private int iTimeOuntCount = 0;
	/**
	 * The thread checks once a second. stopScanDevice, called from onLeScan, clears isScaning and
	 * ends the loop early with a count below 8.
	 */
	private void scanDevice()
	{
		isScaning = true;
		mBluetoothAdapter.startLeScan(scanCallback);
		new Thread()
		{
			public void run()
			{
				iTimeOuntCount = 0;
				while (isScaning && iTimeOuntCount < 8)
				{
					iTimeOuntCount++;
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}  
				stopScanDevice(); //after time out, stop scaning
				stopScanDevice();
				
				// A count under 8 means the loop ended because the scan was stopped, not because
				// of the timeout. For example, a match after 3 s leaves 3.
				if (iTimeOuntCount < 8) // 表示扫描成功，没有超时了.
				{
					// Ends once services are found, or when the link fails or is closed.
					while(!isConnecting && isConnectGatt)
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						iTimeOuntCount++;
					}
				}
				else
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(BlePublic.tvBleName!=null)
							{
								BlePublic.tvBleName.setText(BlePublic.strBleName + "-(连接超时)");
								BlePublic.tvBleName.setTextColor(Color.RED);
							}
						}
					});
			};
		}.start();
	}

	/**
	 * Clearing isScaning also ends the polling loop in scanDevice.
	 */
	private void stopScanDevice()
	{
		isScaning = false;
		mBluetoothAdapter.stopLeScan(scanCallback);
	}
	// 设置通知
		private void enableNotification(boolean enable, BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) 
		{  
		    // Enables delivery on this side, then writes ENABLE_NOTIFICATION_VALUE to the 0x2902
		    // Client Characteristic Configuration descriptor so the device starts sending.
		    gatt.setCharacteristicNotification(characteristic, enable);  
		    // 这段代码是固定的  
		    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID  
		            .fromString("00002902-0000-1000-8000-00805f9b34fb"));  
		    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);  
		    gatt.writeDescriptor(descriptor);  
		}  
	/**
	 * The first result whose name equals ble_Name wins. Setting isConnectGatt makes every later
	 * result get ignored until a failure clears it.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback()
	{

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord)
		{
			Log.e(TAG, "设备：" + device.getName());
			if (device.getName() != null && !isConnectGatt)// 不为空
			{
				if (device.getName().equals(ble_Name))// 是我要扫描的设备
				{
					Log.e(TAG, "扫描得到我的设备");
					deviceMac = device.getAddress();
					stopScanDevice();
					isConnectGatt = true;
					// autoConnect true lets the system connect whenever the device comes into
					// range, instead of making one direct attempt.
					mBluetoothGatt = device.connectGatt(mContext, true, gattCallback);
				}
			}
		}
	};

	/**
	 * GATT callbacks arrive on a Bluetooth binder thread, not the main thread, so every change to
	 * the label goes through runOnUiThread.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback()
	{
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState)
		{
			super.onConnectionStateChange(gatt, status, newState);
			Log.e(TAG, "onConnectionStateChange()");
			// Any non-success status closes the GATT and marks the device as not connected, so a
			// later scan result may connect again.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				// A successful disconnect needs no handling here, and only a connect starts
				// service discovery.
				if (newState == BluetoothProfile.STATE_CONNECTED)
				{
					Log.e(TAG, "连接成功");
					gatt.discoverServices(); // 发现服务
				}
			} else
			{
				Log.e(TAG, "失败==" + status);
				mBluetoothGatt.close();
				isConnecting = false;
				isConnectGatt = false;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(BlePublic.tvBleName!=null)
						{
							BlePublic.tvBleName.setText(BlePublic.strBleName + "-(未连接)");
							BlePublic.tvBleName.setTextColor(Color.RED);
						}
					}
				});
			}
		}
		
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			super.onServicesDiscovered(gatt, status);
			isConnecting = true;

			initServiceAndChara(); // 初始化服务

			// Uses the last notify characteristic that initServiceAndChara found.
			mBluetoothGatt.setCharacteristicNotification(mBluetoothGatt.getService(notify_UUID_service)
							.getCharacteristic(notify_UUID_chara), true);
			BluetoothGattCharacteristic notificationCharacteristic = mBluetoothGatt.getService(notify_UUID_service)
					.getCharacteristic(notify_UUID_chara);
			enableNotification(true, notificationCharacteristic, gatt);
			
			// 连接成功向蓝牙发送初始化设置
			new Thread()
			{
				public void run()
				{
					try
					{
						// Each write waits 1 s, which leaves time for the descriptor writes above,
						// since Android's GATT client runs one request at a time.
						Thread.sleep(1000);
						String name_asc = BlePublic.StrToAscii(BlePublic.strBleName);
						String params = name_asc + "01"; // 01是表示推送给APP的电源状态
						String chk = BlePublic.ChkSum(params);
						// The frame is FE, then the name in ASCII hex, then type 01, then the
						// checksum, then 0D0A (CR LF). writeData turns it into bytes.
						String ReqCmd = "FE" + params + chk + "0D0A";

						writeData(ReqCmd);

						Thread.sleep(1000);

						// An empty ble_cmd is skipped, and writeData also ignores any command
						// shorter than 10 hex characters.
						if (ble_cmd.length() > 0)
						{
							writeData(ble_cmd);
						}
					} catch (InterruptedException e)
					{
					}
				}
			}.start();

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(BlePublic.tvBleName!=null)
					{
						BlePublic.tvBleName.setText(BlePublic.strBleName + "-(已连接-" + iTimeOuntCount + "S)");
						BlePublic.tvBleName.setTextColor(Color.GREEN);
					}
				}
			});

		}

		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicRead(gatt, characteristic, status);
			Log.e(TAG, "onCharacteristicRead()");
		}

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.e(TAG, "onCharacteristicWrite()  status=" + status
					+ ",value="
					+ HexUtil.encodeHexStr(characteristic.getValue()));
		}
		
		// Reads the value as lowercase-or-uppercase hex text. Characters 2 to 25 hold 12 name
		// bytes as ASCII, and characters 26 to 27 hold the frame type. For type 01, characters 38
		// to 39 give the power type: "02" means DC and anything else means AC.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			super.onCharacteristicChanged(gatt, characteristic);
			Log.e(TAG, "onCharacteristicChanged()" + new String(characteristic.getValue()));
			byte[] data= characteristic.getValue();
			{
				String strData = HexUtil.encodeHexStr(data);
				if(strData.length()>30)
				{
					String HexName = strData.substring(2,26);
					byte[] byteName = HexUtil.hexStringToBytes(HexName);
					String bleName = "";
					try
					{
						bleName = new String(byteName,"ascii");
					} catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
					}
					
					if(strData.substring(26, 28).equals("01"))
					{
						if(!(strData.length()>30)) // 长度
							return;
						
						String hexPower = strData.substring(38, 40);
						String strPower = "AC Power";
						if(hexPower.equals("02"))
							strPower = "DC Power";

						String strwhere = "blename=?";
						ContentValues cv=new ContentValues();
						cv.put("powertype", strPower);
						// Updates powertype on every row whose blename equals the decoded name; no
						// row changes when none matches.
						mydb.update("dbFilmNetGroup_Member", cv, strwhere, new String[] { bleName });
					}
				}
			}
		}
	};


	// UUID model
	private UUID read_UUID_service;
	/**
	 * All of these stay null until initServiceAndChara runs after service discovery.
	 */
	private UUID read_UUID_chara;
	private UUID write_UUID_service;
	private UUID write_UUID_chara;
	private UUID notify_UUID_service;
	private UUID notify_UUID_chara;

	/**
	 * Walks every characteristic of every service. For read and notify, the last matching one
	 * overwrites earlier ones. Write matches only the characteristic whose UUID equals
	 * ble_service_id_w. Notifications are enabled on each notify characteristic as it is found.
	 */
	private void initServiceAndChara()
	{

		List<BluetoothGattService> bluetoothGattServices = mBluetoothGatt
				.getServices();
		for (BluetoothGattService bluetoothGattService : bluetoothGattServices)
		{

			List<BluetoothGattCharacteristic> characteristics = bluetoothGattService
					.getCharacteristics();

			for (BluetoothGattCharacteristic characteristic : characteristics)
			{
				int charaProp = characteristic.getProperties();

				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
				{
					read_UUID_chara = characteristic.getUuid();
					read_UUID_service = bluetoothGattService.getUuid();
					Log.e(TAG, "read_chara=" + read_UUID_chara
							+ "----read_service=" + read_UUID_service);
				}
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
						&& characteristic.getUuid().toString().equals(ble_service_id_w))
				{
					write_UUID_chara = characteristic.getUuid(); // 写属性用于执行APP想要执行的动作
					write_UUID_service = bluetoothGattService.getUuid();
					Log.e(TAG, "write_chara=" + write_UUID_chara
							+ "----write_service=" + write_UUID_service);
				}
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
				{
					notify_UUID_chara = characteristic.getUuid(); // 通知属性用于智能设备发给APP指令
					notify_UUID_service = bluetoothGattService.getUuid();
					Log.e(TAG, "notify_chara=" + notify_UUID_chara
							+ "----notify_service=" + notify_UUID_service);

					// setNotification
					BluetoothGattDescriptor desc = characteristic
							.getDescriptor(UUID
									.fromString("00002902-0000-1000-8000-00805f9b34fb"));
					mBluetoothGatt.setCharacteristicNotification(
							characteristic, true);
					desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(desc);
				}
			}
		}

	}

	/**
	 * cmd must be a hex string. It is dropped until the write characteristic is known, or if it
	 * has fewer than 10 characters (5 bytes); for example, "FE0102" is ignored.
	 */
	public void writeData(String cmd)
	{

		if (cmd.length() >= 10 && write_UUID_service != null
				&& write_UUID_chara != null)
		{
			BluetoothGattService service = mBluetoothGatt.getService(write_UUID_service);
			BluetoothGattCharacteristic charaWrite = service.getCharacteristic(write_UUID_chara);

			Log.e(TAG, "writeData: write uuid service33333 = " + write_UUID_service);
			Log.e(TAG, "writeData: write uuid chara4444444 = " + write_UUID_chara);
			byte[] data = HexUtil.hexStringToBytes(cmd);
			// byte数组

			charaWrite.setValue(data);
			mBluetoothGatt.writeCharacteristic(charaWrite);
		}
	}

	/**
	 * Flags are reset whether or not a GATT was opened, so callers that check isConnecting build a
	 * new BleManager instead of writing to this closed one.
	 */
	public void Close()
	{
		// mBluetoothGatt stays null when no device matched, and this does not stop a scan that is
		// still running.
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}
		isConnecting = false;
		isConnectGatt = false;
	}
}
