package com.evletix.sdk;

/**
 * 短信快捷支付的订单信息
 */
public class FasterInfo {
	/**
	 * All fields are set once in the constructor. The numeric ones (smstype, needmt, needcount)
	 * stay strings, so parsing them is up to the reader.
	 */
	private String orderCode;
	private String spNumber;
	private String smsContent;
	private String smstype;
	private String needmt;
	private String needcount;

	/**
	 * @param orderCode  订单号
	 * @param spNumber   短信发送的SP号码
	 * @param smsContent 短信内容
	 * @param smstype    短信类型 0~4
	 * @param needmt     是否需要等待SP回复短信 1需要
	 * @param needcount  需要发送的短信条数
	 */
	public FasterInfo(String orderCode, String spNumber, String smsContent, String smstype,
			String needmt, String needcount) {
		this.orderCode = orderCode;
		this.spNumber = spNumber;
		this.smsContent = smsContent;
		this.smstype = smstype;
		this.needmt = needmt;
		this.needcount = needcount;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getSpNumber() {
		return spNumber;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public String getSmstype() {
		return smstype;
	}

	public String getNeedmt() {
		return needmt;
	}

	public String getNeedcount() {
		return needcount;
	}
}
