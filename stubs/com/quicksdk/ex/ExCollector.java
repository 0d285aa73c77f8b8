// Stand-in for QuickSDK's error collector: logs each reported error with its node.
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
	public static void reportError(Throwable e, ExNode node) {
		Log.e("ExCollector", "error at " + node, e);
	}
}
