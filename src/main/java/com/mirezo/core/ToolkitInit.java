package com.mirezo.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import app.host.ToolkitConfig;
import app.speed.SpeedEngine;
import app.speed.SpeedPanel;

/**
 * Starts the speed toolkit: keeps the top activity current, and on the first resumed activity
 * installs the engine hook and puts the bolt button that shows and hides the speed panel on it.
 */
public final class ToolkitInit {
    private static Activity topActivity;

    private ToolkitInit() {}

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Tracker());
    }

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        private boolean started = false;
        private SpeedPanel panel;

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
            if (started) return;
            started = true;
            SpeedEngine.getInstance().init(activity);
            ToolkitConfig config = ToolkitConfig.INSTANCE;
            Button bolt = SpeedPanel.createButton(activity, config.boltIcon, config.boltColor);
            bolt.setOnClickListener(v -> {
                if (panel == null) {
                    panel = new SpeedPanel(config.maxSpeed, activity);
                    activity.addContentView(panel, new FrameLayout.LayoutParams(
                            panel.dp(280), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                } else {
                    panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            int size = (int) (44 * activity.getResources().getDisplayMetrics().density);
            activity.addContentView(bolt, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity == activity) topActivity = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
}
