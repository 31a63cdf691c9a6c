package com.cyletor.bleconnet;

import com.dorlemex.yingerbao.HexUtil;

/**
 * Hex text for the sensor's bytes: two lower-case digits a byte, no separators.
 */
public class StringUtils {

	public static byte[] hexStringToBytes(String hex) {
		return HexUtil.hexStringToBytes(hex);
	}

	public static String bytesToHexString(byte[] data) {
		return HexUtil.encodeHexStr(data);
	}
}
