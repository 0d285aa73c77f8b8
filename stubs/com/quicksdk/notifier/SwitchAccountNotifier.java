// Stand-in for QuickSDK's switch-account notifier: answered by Connect like a login.
package com.quicksdk.notifier;

public interface SwitchAccountNotifier extends LoginNotifier {
}
