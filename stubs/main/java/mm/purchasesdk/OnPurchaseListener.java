package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the MM (China Mobile Market) purchase SDK's listener.
 */
public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap payInfo);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap queryInfo);

	void onUnsubscribeFinish(int code);
}
