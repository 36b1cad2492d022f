package com.zm.cccharge;

import android.content.Context;
import android.os.Bundle;

/**
 * 第三方计费SDK的统一接口
 */
public interface ICharge3rd {

	public void initSDK(Context ctx);

	public void deInit(Context ctx);

	public void setNotifyUrl(String url);

	public void pay(Bundle data, CCChargeInter.CCChargeInterHandler handler);

	/**
	 * This overload carries the order fields directly instead of in a Bundle.
	 */
	public void pay(int price, String payCode, String orderID,
			String expandJSON, CCChargeInter.CCChargeInterHandler handler);
}
