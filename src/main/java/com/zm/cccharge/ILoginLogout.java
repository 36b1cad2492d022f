package com.zm.cccharge;

public interface ILoginLogout {
	
	/**
	 * Values passed to logoutResp.
	 */
	int CANCEL_EXIT = 0;
	int CONFIRM_EXIT = 1;

	/**
	 * 退出结果回调
	 * @param val CANCEL_EXIT 或 CONFIRM_EXIT
	 */
	 public abstract void logoutResp(int val);

	/**
	 * 调用后，显示登录界面
	 * 登录成功之后，返回0表示登录成功，返回其它表示登录未成功
	 */
	public abstract void loginResp(int val, String extra);
}
