package com.valnonor.sdk;

import android.app.Activity;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;

/**
 * Entry point of the user centre: holds the game's activity and the floating button on it.
 */
public class ValnonorSDKManager {
    private static ValnonorSDKManager instance;

    /**
     * The game's activity the floating button and the windows are shown on.
     */
    public Activity activity;

    public static synchronized ValnonorSDKManager getInstance() {
        if (instance == null) {
            instance = new ValnonorSDKManager();
        }
        return instance;
    }

    /**
     * Creates the floating button on the activity on the first call, then shows it.
     */
    public void showFloatView() {
        FloatWindow.getInstance(activity).show();
    }

    /**
     * Removes the floating button and clears the logged-in user.
     */
    public void logout() {
        if (FloatWindow.instance != null) {
            FloatWindow.instance.remove();
        }
        UConstants.USERNAME = null;
        UConstants.SUB_USERNAME = null;
    }
}
