package com.evletix.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evletix.sdk.sms.SmsManage;
import com.zm.cccharge.util.LogUtil;

import org.json.JSONObject;

public class SDKFasterPay {
	static String TAG = "AppDemo4";
	private boolean bNotifyRet = false;
	private Context mContext;
	private String mSmsContent;
	private String mSpNumber;
	private int mSmstype;
	private int mNeedmt;
	private int mNeedcount;
	private int mSendcount;
	private int mSendflag;
	private ProgressDialog mProgress = null;
	private Handler handler;
	private int payWaitTimes;// 等待回复次数
	private boolean mbNeedWaitReport = true;
	public SDKFasterPay(Context context) {
		mContext = context;

		if (EvletixSDK.smsManage == null)
			EvletixSDK.smsManage = new SmsManage(context);

		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {

				case 3:
					payWaitTimes = 5;
					startPayWaiting();
					break;

				case 4:
					EvletixSDK defaultSDK = EvletixSDK.defaultSDK();
					if (defaultSDK != null) {
						defaultSDK.payFasterNotify(true, 0);
					}
					break;
				default:
					break;
				}
				
				
				super.handleMessage(msg);
			}

		};

	}

	public void paySms(FasterInfo info) {
		bNotifyRet = false;
		LogUtil.i("paySms---- bNotifyRet:" + bNotifyRet);
		try {

			mSmsContent = info.getSmsContent();
			mSpNumber = info.getSpNumber();
			mSmstype = Integer.parseInt(info.getSmstype());
			mNeedmt = Integer.parseInt(info.getNeedmt());
			mNeedcount = Integer.parseInt(info.getNeedcount());
			mSendcount = 0;
			mSendflag = 0;
			Bundle param = new Bundle();
			param.putString("content", mSmsContent);
			param.putString("phone", mSpNumber);
			EvletixSDK.smsManage.sendSms(this, param, true);
			EvletixSDK.smsManage.registerSmsReceiver();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paySms(FasterInfo info,int apptype) {
		Log.i("sdk", "paySms:" + info.getSpNumber());
		if (apptype==SDKConstDef.APPTYPE_OFFLINE) {
			//means that offline game,and needn't complete notify
			mbNeedWaitReport = false;
		}else{
			mbNeedWaitReport = true;
		}
		paySms(info);
	}

	public void replySmsNotify() {
		if (mSmstype == 0 || mSmstype == 1) {
			if (mNeedmt == 1) {
				sendSmsSuccess();
			}
		} else if (mSmstype == 2) {
			if (mSendflag == 1) {
				/* 第一个短信已发成功，第二个未发送 */
				startSmSTimeout();

			} else if (mSendflag == 2 && mNeedmt == 1) {
				/* 第一个，第二个短信均已发成功 */
				sendSmsSuccess();
			}
		} else if (mSmstype == 3) {
			if (mSendflag == 1) {
				sendSmsSuccess();
			} else if (mSendflag == 2 && mNeedmt == 1) {
				sendSmsSuccess();
			}
		} else if (mSmstype == 4) {
			if (mSendflag == 1) {
				sendSmsSuccess();
			} else if (mSendflag == 2 && mNeedmt == 1) {
				sendSmsSuccess();
			}
		}

	}

	/**
	 * 发送短信回调
	 * 
	 * @param retcode
	 *            返回码 -1发送成功,发送失败返回的是GenericFailure(1) /
	 *            RadioOff(2)/NullPdu(3)/NoService(4)由失败原因表中看出原因
	 *            能够从错误码的不同找到对应的原因
	 */
	public void sendSmsNotify(int retcode) {
		if (retcode != -1) {

			if (mSendcount > 0) {
				paySmsNotify(true, 0);
			} else {
				paySmsNotify(false, 3);
			}
		} else {
			mSendflag++;
			if (mSmstype == 0 || mSmstype == 1) {
				if (mNeedmt == 1) {
					startSmSTimeout();// 等待mt
				} else {
					sendSmsSuccess();
				}
			} else if (mSmstype == 2) {
				if (mSendflag == 1) {
					/* 第一个短信已发成功，第二个未发送 */
					startSmSTimeout();

				} else if (mSendflag == 2) {
					/* 第一个，第二个短信均已发成功 */
					if (mNeedmt == 1) {
						startSmSTimeout();// 等待mt
					} else {
						sendSmsSuccess();
					}
				}
			} else if (mSmstype == 3) {
				if (mSendflag == 1) {
					startSmSTimeout();
				} else if (mSendflag == 2) {
					if (mNeedmt == 1) {
						startSmSTimeout();// 等待mt
					} else {
						sendSmsSuccess();
					}
				}
			} else if (mSmstype == 4) {
				if (mSendflag == 1) {
					startSmSTimeout();
				} else if (mSendflag == 2) {
					if (mNeedmt == 1) {
						startSmSTimeout();// 等待mt
					} else {
						sendSmsSuccess();
					}
				}
			}
		}

	}

	Handler mTimeoutHandler;
	Runnable mTimeoutRunnable;

	private void startSmSTimeout() {
		if (mTimeoutHandler == null) {
			mTimeoutHandler = new Handler() {
				public void handleMessage(Message msg) {
					paySmsNotify(false, 4);
					super.handleMessage(msg);
				}
			};
		}

		if (mTimeoutRunnable != null) {
			handler.removeCallbacks(mTimeoutRunnable);
		}

		mTimeoutRunnable = new Runnable() {
			@Override
			public void run() {
				mTimeoutHandler.sendEmptyMessage(0);
			}
		};
		handler.postDelayed(mTimeoutRunnable, 30 * 1000);

	}

	/**
	 * 单条短信发送成功后继续遍历发送
	 */
	public void sendSmsSuccess() {
		mSendcount++;
		if (mSendcount < mNeedcount) {
			Bundle param = new Bundle();
			param.putString("content", mSmsContent);
			param.putString("phone", mSpNumber);
			EvletixSDK.smsManage.sendSms(this, param, true);
			EvletixSDK.smsManage.registerSmsReceiver();

		} else if (mSendcount == mNeedcount) {
			// 全部发送成功
			paySmsNotify(true, 0);
		}

	}
	
	// 计费成功后向渠道发起完成通知
	private void completeNotify() {
		LogUtil.i("completeNotify");
		new Thread() {
			public void run() {
				LogUtil.i("completeNotify run");
				try {
					String strUrl = "http://pay.example:9797"
							+ "/userCenter/complete"
							+ "?callback=jsonp1&orderId="
							+ EvletixSDK.defaultSDK().getInfo()
									.getOrderCode();
					String strRet = EvletixSDK
							.executeHttpGet(strUrl);
					LogUtil.i("completeNotify strRet="
								+ strRet);
					if (strRet != null && strRet.length() > 0) {
						handler.sendEmptyMessage(3);
					}else{
						EvletixSDK.defaultSDK().payFasterNotify(false, -10);
					}
				} catch (Exception e) {
					e.printStackTrace();
					EvletixSDK.defaultSDK().payFasterNotify(false, -10);
				}
			}
		}.start();
	}

	private static String mmtradeid;
	// 计费成功后发起完成通知,需要传入tradeid
	public void completeMmNotify(String tradeid){
		LogUtil.i("completeMmNotify");
		mmtradeid = tradeid;
		new Thread() {
			public void run() {
				LogUtil.i("completeNotify run");
				try {
					String strUrl = "http://pay.example:9797"
							+ "/userCenter/complete"
							+ "?callback=jsonp1&orderId="
							+ EvletixSDK.defaultSDK().getInfo()
									.getOrderCode() +"&tradeid="+mmtradeid;
					String strRet = EvletixSDK
							.executeHttpGet(strUrl);
					LogUtil.i("completeNotify strRet="
								+ strRet);
					if (strRet != null && strRet.length() > 0) {
						handler.sendEmptyMessage(3);
					}else{
						EvletixSDK.defaultSDK().payFasterNotify(false, -10);
					}
				} catch (Exception e) {
					e.printStackTrace();
					EvletixSDK.defaultSDK().payFasterNotify(false, -10);
				}
			}
		}.start();		
	}
	class RequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			startPayWaiting();
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

	};
	

	private RequestHandler mRequestHandler = new RequestHandler();
	private void startPayWaiting() {
		new Thread() {
			public void run() {

				long tick1 = System.currentTimeMillis();
				if (payWaitTimes > 0) {
					try {
						String strUrl = "http://pay.example:9797"
								+ "/userCenter/result"
								+ "?callback=jsonp1&order="
								+ EvletixSDK.defaultSDK().getInfo()
										.getOrderCode();
						String strRet = EvletixSDK
								.executeHttpGet(strUrl);
						LogUtil.i("startPayWaiting strRet=" + strRet);
						if (strRet != null && strRet.length() > 0) {
							int idx = strRet.indexOf("jsonp1");
							if (idx >= 0) {
								int start = strRet.indexOf('(', idx);
								int end = strRet.lastIndexOf(')');
								if (start > 0 && end > 0) {
									String strJson = strRet.substring(
											start + 1, end);

									JSONObject jsonResponse = new JSONObject(
											strJson);

									String order = "";
									String status = "";

									if (jsonResponse.isNull("order") != true) {
										order = jsonResponse
												.getString("order");
									}
									if (jsonResponse.isNull("status") != true) {
										status = jsonResponse
												.getString("status");
									}
									if (order.compareTo(EvletixSDK.defaultSDK()
											.getInfo().getOrderCode()) == 0) {
										if (status.compareTo("ok") == 0) {
											// 成功
											payWaitTimes = 0;
											handler.sendEmptyMessage(4);
											return;
										} else if (status.compareTo("fail") == 0) {
											// 失败
											payWaitTimes = 0;
											EvletixSDK.defaultSDK()
													.payFasterNotify(false, -1);
											return;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				payWaitTimes--;
				if (payWaitTimes > 0) {
					long tick2 = System.currentTimeMillis();
					long delayMillis = 100;
					int payWaitArray[] = { 15 * 1000, 10 * 1000, 8 * 1000,
							5 * 1000, 3 * 1000, 3 * 1000 };
					int nTick = 0;
					if (payWaitTimes >= 0 && payWaitTimes <= 5) {
						nTick = payWaitArray[payWaitTimes];
					} else if (payWaitTimes > 5) {
						nTick = 2 * 1000;
					} else {
						nTick = 20 * 1000;
					}
					if ((tick2 - tick1) < nTick) {
						delayMillis = nTick - (tick2 - tick1);
					}
					mRequestHandler.sleep(delayMillis);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}.start();

	}

	private void paySmsNotify(boolean bSuccess, int code) {
		LogUtil.i("paySmsNotify bSuccess:" + bSuccess + " bNotifyRet:"
				+ bNotifyRet);
		if (!bNotifyRet) {
			bNotifyRet = true;

			if (bSuccess) {
				
				if (mbNeedWaitReport) {
					/*
					 * 需要等待服务端确认支付结果，如果是单机游戏则省去等待时间
					 */
					// 此处需要通知sdk计费成功
					completeNotify();
				}else{
					LogUtil.i("------------------notify succ");
					// 此处需要通知sdk计费成功
					if(handler!=null){
						handler.sendEmptyMessage(4);
					}
					
				}
				

			} else {
				EvletixSDK.defaultSDK().payFasterNotify(bSuccess, code);
			}

		}
	}

	/* 关闭进度条 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
