// Stand-in for QuickSDK's channel SDK adapter interface, as the channel adapter implements it.
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
	void init(Activity activity);

	void checkUpdate(Activity activity);

	void exit(Activity activity);

	boolean isShowExitDialog();

	String getSdkSubVersion();

	String getChannelSdkVersion();
}
