package com.evletix.sdk;

/**
 * 应用类型
 *
 */
public class SDKConstDef {
	
	/***联机*/
	public static final int APPTYPE_ONLINE = 1;
	
	/***单机*/
	public static final int APPTYPE_OFFLINE = 2;

}
