/*
 * Runs one call to set the Lua/Cocos time scale, times it with the uptime clock, and logs the
 * result and cost. It warns when the call fails or takes more than 800 ms.
 */
package app.speed;

import android.os.SystemClock;

import app.host.ToolkitLog;

import com.ssy185.sdk.gamehelper.Jni;

/** Legacy luaCc time scale async task. */
public final class SpeedTimeTask implements Runnable {
    /**
     * Passed unchanged to the native call and repeated in every log line.
     */
    public final float speed;

    public SpeedTimeTask(float speed) {
        this.speed = speed;
    }

    @Override
    public final void run() {
        long start = SystemClock.uptimeMillis();
        // Stays false if the call throws, so a failure is logged as result=false and also triggers
        // the warning below.
        boolean result = false;
        try {
            result = Jni.luaCcSetTimeScale(speed);
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("SpeedNative", "legacy luaCcSetTimeScale failed speed=" + speed, t);
        }
        long cost = SystemClock.uptimeMillis() - start;
        ToolkitLog.info("SpeedNative", "legacy luaCcSetTimeScale async speed=" + speed
                + ", result=" + result + ", costMs=" + cost);
        // A call that succeeds but takes longer than 800 ms is still flagged as unsuitable.
        if (!result || cost > 800L) {
            ToolkitLog.warn("SpeedNative", "legacy luaCcSetTimeScale unsuitable result=" + result + ", costMs=" + cost);
        }
    }
}
