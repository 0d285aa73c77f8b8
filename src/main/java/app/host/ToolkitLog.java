/*
 * One process-wide volatile switch gates all three log methods. Each method checks it before
 * writing, so turned-off logging costs one read per call.
 */
package app.host;

/**
 * 宿主侧日志封装：{@link #info} / {@link #warn} / {@link #warnWithThrowable} 仅在 {@link #debugEnabled} 为 true 时写出；
 * {@link #setDebugEnabled} 会同步设置 JNI 侧 {@link com.mirezo.speed.SpeedNative#setDebugLog(boolean)}。
 */
public final class ToolkitLog {
    public static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        // Written without checking the switch, so turning logging off is still recorded.
        android.util.Log.i("ToolkitLog", "debug log enabled=" + debugEnabled);
        try {
            // 同步 JNI 侧开关。
            com.mirezo.speed.SpeedNative.getInstance().setDebugLog(debugEnabled);
        } catch (Throwable t) {
            // Any Throwable from the native sync is caught, so the Java-side switch has already
            // changed even if the sync fails.
            android.util.Log.w("ToolkitLog", "sync native debug log failed", t);
        }
    }

    public static void info(String tag, String message) {
        if (!debugEnabled) return;
        // Every gated message gets a "[Toolkit] " prefix under the caller's tag.
        android.util.Log.i(tag, "[Toolkit] " + message);
    }

    public static void warn(String tag, String message) {
        if (!debugEnabled) return;
        android.util.Log.w(tag, "[Toolkit] " + message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable tr) {
        if (!debugEnabled) return;
        android.util.Log.w(tag, "[Toolkit] " + message, tr);
    }
}
