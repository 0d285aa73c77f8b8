// Stand-in for QuickSDK's init notifier: the game's listener for the channel's init result.
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
