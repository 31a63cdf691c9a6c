/*
 * A static slot shared process-wide; it stays null until some code assigns it.
 */
package com.cyletor.bleconnet;

import android.bluetooth.BluetoothGattCharacteristic;

public class BLECommunicateConstant {

	// 发送数据用的特征值
	public static BluetoothGattCharacteristic gattCharacteristic_charA;
}
