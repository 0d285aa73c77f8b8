/*
 * setSpeed stores a cleaned speed, applies it at once, and restarts a one-second main-looper loop
 * while enabled. Disabling also resets every CocosSpeedStrategy counter and flag, so the next
 * enable starts the automatic chain from the native scheduler. Each apply captures the current
 * speed and flag in a GlThreadRunnable, which runs the strategy selection wherever dispatch lands.
 */
package app.speed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.host.ToolkitLog;

import com.mirezo.core.ToolkitInit;

import java.lang.reflect.Method;

/**
 * 在 Cocos2d-x 游戏的 GL 线程上应用倍速策略。
 *
 * <p>优先通过宿主 Activity 或 {@code Cocos2dxActivity} 上的 {@code runOnGLThread} 派发任务，
 * 都不可用时在当前线程直接执行；倍速开启时每秒重新应用一次。
 */
public final class LuaSpeedHook {
    public static LuaSpeedHook INSTANCE;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tickLoop = new ApplyTickLoop();

    public float speed = 1.0f;
    public boolean enabled = false;

    public void setSpeed(float newSpeed, boolean newEnabled) {
        // Same rule as the JSB hook: for example, 0 or Infinity stores 1.0.
        speed = (Float.isNaN(newSpeed) || Float.isInfinite(newSpeed) || newSpeed <= 0f) ? 1.0f : newSpeed;
        enabled = newEnabled;
        handler.removeCallbacks(tickLoop);
        // Runs even when disabling, so speed 1 is sent with enabled false.
        applySpeed();
        if (!newEnabled) {
            if (CocosSpeedStrategy.INSTANCE == null) {
                // Created here as well because no apply may have reached the runnable yet.
                CocosSpeedStrategy.INSTANCE = new CocosSpeedStrategy();
            }
            CocosSpeedStrategy strategy = CocosSpeedStrategy.INSTANCE;
            strategy.nativeFailCount = 0;
            strategy.luaFailCount = 0;
            strategy.battleFailCount = 0;
            strategy.battlePatchTicks = 0;
            strategy.asyncFallbackStarted = false;
            strategy.strategyName = "AUTO";
        }
        if (enabled) {
            handler.postDelayed(tickLoop, 1000);
        }
    }

    public void applySpeed() {
        // enabled is later passed as battlePatch, so a disabled apply never requests the battle
        // patch or the async legacy attempt.
        float targetSpeed = enabled ? speed : 1.0f;
        boolean targetEnabled = enabled;
        Activity activity = ToolkitInit.getTopActivity();
        Runnable action = new GlThreadRunnable(targetSpeed, targetEnabled);
        boolean dispatched = false;
        if (activity != null) {
            dispatched = callRunOnGlThread(activity, action);
        }
        if (!dispatched) {
            ToolkitLog.warn("Cocos2dxLuaHook", "runOnGLThread unavailable, apply on current thread");
            // In this fallback, the strategy runs on the calling thread: the main thread for the
            // tick loop, or whichever thread called setSpeed.
            action.run();
        }
    }

    private static boolean callRunOnGlThread(Activity activity, Runnable action) {
        try {
            // getMethod finds only public methods, inherited ones included. Any failure falls
            // through to the explicit Cocos2dxActivity lookup.
            Method m = activity.getClass().getMethod("runOnGLThread", Runnable.class);
            m.invoke(activity, action);
            return true;
        } catch (Throwable ignored) {
        }
        try {
            // Loaded through the caller's class loader. invoke throws if the activity is not an
            // instance of this class, which is logged before returning false.
            Class<?> cocos2dxActivity = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Method m = cocos2dxActivity.getMethod("runOnGLThread", Runnable.class);
            m.invoke(activity, action);
            return true;
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("Cocos2dxLuaHook", "runOnGLThread failed", t);
        }
        return false;
    }

    private final class ApplyTickLoop implements Runnable {
        @Override
        public void run() {
            // A disabled flag ends the loop on its next run without reposting it.
            if (!enabled) return;
            applySpeed();
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Snapshot of speed and enabled taken when queued, so later setSpeed calls do not change what
     * this work applies.
     */
    private static final class GlThreadRunnable implements Runnable {
        private final float speed;
        private final boolean enabled;

        GlThreadRunnable(float speed, boolean enabled) {
            this.speed = speed;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            if (CocosSpeedStrategy.INSTANCE == null) {
                CocosSpeedStrategy.INSTANCE = new CocosSpeedStrategy();
            }
            boolean ok = CocosSpeedStrategy.INSTANCE.applySpeedStrategy(speed, enabled);
            ToolkitLog.info("Cocos2dxLuaHook", "apply speed=" + speed + ", enabled=" + enabled + ", result=" + ok);
        }
    }
}
