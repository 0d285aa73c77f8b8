// Stand-in for QuickSDK's logout notifier: the game's listener for the channel's logout result.
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
