package com.cyletor.bleconnet;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Writes to the sensor through the BluetoothLeService set last.
 */
public class BLECommunicateUtils {

	private static BluetoothLeService mBLEService;

	public static void setBLEService(BluetoothLeService service) {
		mBLEService = service;
	}

	// 发送数据
	public static void sendData(BluetoothGattCharacteristic characteristic,
			byte[] data) {
		characteristic.setValue(data);
		mBLEService.writeCharacteristic(characteristic);
	}
}
