package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the cocos2d-x engine's Activity (the game engine is the host, not part of this SDK).
 * Here there is no OpenGL thread: runOnGLThread queues the runnable on the UI thread, to run later
 * in order, as the engine queues it for its GL thread.
 */
public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		new Handler(getMainLooper()).post(runnable);
	}
}
