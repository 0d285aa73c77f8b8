// Stand-in for QuickSDK's pay notifier: the game's listener for a pay's outcome.
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String cpOrderID);

	void onFailed(String cpOrderID, String message);
}
