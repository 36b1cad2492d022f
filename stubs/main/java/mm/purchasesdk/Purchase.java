package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the MM (China Mobile Market) purchase SDK. init answers INIT_OK; an order answers
 * ORDER_FAILED unless a test called setPaid(true), then ORDER_OK with the order's fields.
 */
public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_FAILED = 401;

	private static Purchase sInstance = null;
	private static boolean sPaid = false;
	private static int sTradeSeq = 0;

	public static Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	/** Test hook: the next orders are paid or fail. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void init(Context ctx, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context ctx, String paycode, int count, String orderid, OnPurchaseListener listener) {
		if (!sPaid) {
			listener.onBillingFinish(ORDER_FAILED, null);
			return;
		}
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("OrderId", orderid);
		info.put("Paycode", paycode);
		info.put("TradeID", orderid + "-" + (++sTradeSeq));
		info.put("LeftDay", "0");
		info.put("OrderType", String.valueOf(count));
		listener.onBillingFinish(ORDER_OK, info);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_FAILED:
			return "订购失败";
		default:
			return "错误码:" + code;
		}
	}
}
