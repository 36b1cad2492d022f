package cn.play.dserv;

/**
 * Stand-in for the CTCC game centre's exit callback.
 */
public interface ExitCallBack {
	void exit();

	void cancel();
}
