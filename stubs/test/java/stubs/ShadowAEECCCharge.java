package stubs;

import com.zm.cccharge.AEECCCharge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side (libCCharge, the game's C++): skips the library load and
 * records what the SDK hands the game through AEECCCharge's native methods.
 */
@Implements(AEECCCharge.class)
public class ShadowAEECCCharge {
	public static final List<Integer> payCodes = new ArrayList<Integer>();
	public static final List<String> payTexts = new ArrayList<String>();
	public static final List<String> commMessages = new ArrayList<String>();

	public static void reset() {
		payCodes.clear();
		payTexts.clear();
		commMessages.clear();
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void init() {
	}

	@Implementation
	protected static boolean payResult(int result, Object desc) {
		payCodes.add(result);
		payTexts.add(String.valueOf(desc));
		return true;
	}

	/** Recorded as "type,lParam,wParam". */
	@Implementation
	protected static void onCommMessage(int nMsgType, Object lParam, Object wParam) {
		commMessages.add(nMsgType + "," + lParam + "," + wParam);
	}
}
