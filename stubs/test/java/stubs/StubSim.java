package stubs;

import com.android.internal.telephony.IPhoneSubInfo;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the device's SIM behind the hidden "iphonesubinfo" service, which CMGOfflineUtil
 * reads by reflection (the public no-argument getSubscriberId).
 */
public class StubSim extends IPhoneSubInfo.Default {
	private final String mImsi;

	public StubSim(String imsi) {
		mImsi = imsi;
	}

	public String getSubscriberId() {
		return mImsi;
	}

	/** Puts a SIM with this IMSI in the first slot. */
	public static void insert(String imsi) {
		ShadowServiceManager.addBinderService("iphonesubinfo", IPhoneSubInfo.class, new StubSim(imsi));
	}
}
