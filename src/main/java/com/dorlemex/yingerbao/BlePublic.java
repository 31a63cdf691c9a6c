package com.dorlemex.yingerbao;

import android.widget.TextView;

/**
 * State shared by the lamp screens: the one BleManager, the label showing its state and the
 * lamp's name. Also the text helpers for the "FE" ... checksum "0D0A" frames.
 */
public class BlePublic {

	public static BleManager myBle;
	public static TextView tvBleName;
	public static String strBleName = "";

	/**
	 * Each character as two hex digits: "AB" gives "4142".
	 */
	public static String StrToAscii(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++)
			sb.append(String.format("%02X", str.charAt(i) & 0xff));
		return sb.toString();
	}

	/**
	 * The low byte of the sum of the bytes that params encodes, as two hex digits.
	 */
	public static String ChkSum(String params) {
		int sum = 0;
		for (byte b : HexUtil.hexStringToBytes(params))
			sum += b & 0xff;
		return String.format("%02X", sum & 0xff);
	}
}
