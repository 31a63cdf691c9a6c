package com.dorlemex.yingerbao;

/**
 * The current baby, empty until one is loaded or saved.
 */
public class Constant {

	public static String BAOBAO_BBID = "";
	public static String BAOBAO_NAME = "";
	public static String BAOBAO_SHENGRI = "";
	public static String BAOBAO_XINGBIE = "";
}
