package com.dorlemex.yingerbao;

/**
 * Bytes to hex text (two lower-case digits a byte) and back. Parsing takes either case, since
 * frames mix "FE" and "0D0A" with "%02x" fields.
 */
public class HexUtil {

	public static String encodeHexStr(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * A trailing odd digit is ignored.
	 */
	public static byte[] hexStringToBytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
