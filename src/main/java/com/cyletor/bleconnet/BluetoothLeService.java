/*
 * Wraps one Android BluetoothGatt client: connect() opens it with the private mGattCallback, and
 * that callback passes connection, discovery, notification and write results on to whichever
 * listeners are set. mBluetoothGatt is the shared state: connect() sets it, close() clears it, and
 * the callback clears it on disconnect only if the disconnected GATT is still the current one.
 * While it is null, writeCharacteristic and setCharacteristicNotification do nothing and
 * getSupportedGattServices returns null. Services are discovered right after a successful connect,
 * so service lookups belong in OnServiceDiscoverListener rather than OnConnectListener.
 */
package com.cyletor.bleconnet;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Holds one GATT connection to the sensor and hands its events to the listeners. A lost link and
 * a failed attempt both reach OnDisconnectListener, and that GATT is closed.
 */
public class BluetoothLeService {

	private final static String TAG = "BluetoothLeService";

	/**
	 * The standard Client Characteristic Configuration descriptor; writing it is what makes the
	 * peripheral send notifications.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context mContext;

	/**
	 * The current client; null before connect, after close, and once its disconnect callback has
	 * run.
	 */
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Any listener may be left null; each callback checks before calling.
	 */
	private OnConnectListener mOnConnectListener;
	private OnDisconnectListener mOnDisconnectListener;
	private OnServiceDiscoverListener mOnServiceDiscoverListener;
	private OnDataAvailableListener mOnDataAvailableListener;

	public interface OnConnectListener {
		public void onConnect(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		public void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnServiceDiscoverListener {
		public void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic);

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic);
	}

	public BluetoothLeService(Context context) {
		mContext = context;
	}

	public void setOnConnectListener(OnConnectListener l) {
		mOnConnectListener = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		mOnDisconnectListener = l;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		mOnServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		mOnDataAvailableListener = l;
	}

	/**
	 * GATT callbacks run on a Bluetooth binder thread, not the UI thread, so listeners that touch
	 * views must post back.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// A connected state with an error status matches neither branch and is ignored.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED) {
				Log.e(TAG, "连接成功");
				// Discovery starts before OnConnectListener runs; its result arrives later through
				// onServicesDiscovered.
				gatt.discoverServices(); // 发现服务
				if (mOnConnectListener != null)
					mOnConnectListener.onConnect(gatt);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.e(TAG, "断开连接 status=" + status);
				gatt.close();
				// The identity check keeps a late disconnect of an older GATT from clearing a
				// newer one made by connect().
				if (gatt == mBluetoothGatt)
					mBluetoothGatt = null;
				if (mOnDisconnectListener != null)
					mOnDisconnectListener.onDisconnect(gatt);
			}
		}

		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery reaches no listener.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& mOnServiceDiscoverListener != null)
				mOnServiceDiscoverListener.onServiceDiscover(gatt);
		}

		// 设备通知过来的数据
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications are passed on through onCharacteristicRead; the listener has no
			// separate notify method.
			if (mOnDataAvailableListener != null)
				mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic);
		}

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// The write status is not passed on; the listener is called whatever the outcome.
			if (mOnDataAvailableListener != null)
				mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
		}
	};

	/**
	 * Drops any earlier connection or pending attempt first, so retries do not pile up GATT
	 * clients.
	 */
	public void connect(BluetoothDevice device) {
		close();
		// autoConnect false makes a direct attempt; its outcome arrives in
		// onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
	}

	/**
	 * Returns at once when there is no client, so calling it twice or before connect has no
	 * effect.
	 */
	public void close() {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null)
			return;
		// Cleared first: the disconnect callback may run (and clear it) before disconnect() returns.
		mBluetoothGatt = null;
		gatt.disconnect();
		gatt.close();
	}

	/**
	 * Returns null, not an empty list, when there is no client; the list is empty until discovery
	 * has finished.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}

	/**
	 * The result comes back through OnDataAvailableListener.onCharacteristicWrite.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null)
			mBluetoothGatt.writeCharacteristic(characteristic);
	}

	// 设置通知
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enable) {
		if (mBluetoothGatt == null)
			return;
		// This only routes notifications to this client locally; the peripheral starts sending
		// after the descriptor write below.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without the descriptor, only the local flag changes.
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
