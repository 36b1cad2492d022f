package com.evletix.sdk;

/**
 * 回调类
 * @ClassName: SDKCallbackListener
 *
 * @param <T>
 */
public interface SDKCallbackListener<T> {
	/**
	 * 回调方法
	 * 
	 * @param nCode   平台返回状态码
	 * @param t       传回参数
	 */
	public void callback(int nCode, T t);
}
