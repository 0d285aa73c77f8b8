/*
 * Detects which game or web engine the host app runs and drives a time hook for it. init resolves
 * a type code through a chain of checks and hands it to applyHook, which installs the matching
 * hook. hookType, speed and running are shared state: applyHook and stopSpeed branch on hookType,
 * and setTimeScale acts only for the H5 and global types. resolveLibPath reads hookType, so it
 * depends on applyHook setting that field first.
 */
package app.speed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.host.ToolkitConfig;
import app.host.ToolkitLog;

import com.mirezo.speed.SpeedNative;

import java.io.File;

public final class SpeedEngine {
    public static SpeedEngine INST;
    // 0=none, 1=Cocos2d-x, 2=Unity, 3=Unity Mono, 4=Unity IL2CPP, 5=Laya, 6=Egret, 7=WebView, 8=Cocos Creator JSB, 9=global
    public int hookType = 0;
    /**
     * Created on first need by setTimeScale; applyHook resets it only if it already exists.
     */
    public WebViewHook scaler;
    /**
     * applyHook pushes this value to the Cocos Creator JSB hook only while running is set, and
     * stopSpeed clears running.
     */
    public float speed = 1.0f;
    public boolean running = false;

    public static SpeedEngine getInstance() {
        if (INST == null) INST = new SpeedEngine();
        return INST;
    }

    /**
     * The detected type is applied at once; "init" only tags the log lines.
     */
    public final void init(Activity activity) {
        int resolvedType = detectEngineType(activity);
        ToolkitLog.info("SpeedEngine", "init resolved hookType=" + resolvedType
                + ", activity=" + activity.getClass().getName());
        applyHook(activity, resolvedType, "init");
    }

    /**
     * Returns the first nonzero answer in this order: config mode, Activity class chain, native
     * libraries, WebView search. With a WebView present, the first asset root entry containing
     * "laya" gives 5, or containing "egret" or "eui" gives 6; otherwise the result is 7. With no
     * WebView the result is 0.
     */
    public static int detectEngineType(Activity activity) {
        int configMode = ToolkitConfig.INSTANCE.mode;
        // A nonzero configured mode wins outright, and it is the only way to get 9, which no
        // detection step returns.
        if (configMode != 0) return configMode;

        // 1. Activity 类继承链精确检测
        int fromActivity = detectByActivityClass(activity);
        if (fromActivity != 0) return fromActivity;

        // 2. 原生库文件检测
        int fromLibs = detectByNativeLibraries(activity);
        if (fromLibs != 0) return fromLibs;

        // 3. H5 检测
        boolean hasWebView = false;
        try {
            hasWebView = containsWebView(activity.getWindow().getDecorView());
        } catch (Throwable ignored) {}
        if (hasWebView) {
            // 检测 Laya / Egret
            try {
                String[] assets = activity.getAssets().list("");
                if (assets != null) {
                    for (String name : assets) {
                        if (name.contains("laya")) return 5;
                        if (name.contains("egret") || name.contains("eui")) return 6;
                    }
                }
            } catch (Exception ignored) {}
            return 7;
        }
        return 0;
    }

    /**
     * Walks from the Activity's own class up through each superclass, so a game Activity that
     * extends an engine Activity is still recognised; the first matching class decides. Within one
     * class the checks run JSB first, then Cocos2d-x, then Unity.
     */
    private static int detectByActivityClass(Activity activity) {
        Class<?> cls = activity.getClass();
        while (cls != null) {
            String name = cls.getName();
            String lower = name.toLowerCase();
            // 检测 Cocos Creator JSB 与 Cocos2d-x
            if (lower.contains("cocos2dx.javascript")
                    || lower.contains("cocoscreator")
                    || (lower.contains("cocos") && hasJsbAssets(activity))) {
                ToolkitLog.info("SpeedEngine", "detectByActivityClass prefer COCOS_CREATOR_JSB name=" + name);
                return 8;
            }
            // Any name containing "cocos" that failed the JSB test lands here, e.g.
            // org.cocos2dx.lib.Cocos2dxActivity with no JSB assets gives 1.
            if (name.endsWith(".Cocos2dxActivity") || lower.contains("cocos")) {
                return 1;
            }
            // 检测 Unity
            if (name.endsWith(".UnityPlayerActivity") || name.contains("Unity") || lower.contains("unity3d")) {
                return detectUnitySubType(activity);
            }
            cls = cls.getSuperclass();
        }
        return 0;
    }

    /**
     * libil2cpp.so gives 4 even when libmono.so is also present, and libmono.so alone gives 3. A
     * missing or unreadable folder, an error, or neither file gives plain Unity 2.
     */
    private static int detectUnitySubType(Activity activity) {
        try {
            File dir = new File(activity.getApplicationInfo().nativeLibraryDir);
            if (!dir.exists()) return 2;
            File[] files = dir.listFiles();
            if (files == null) return 2;

            boolean hasMono = false;
            boolean hasIl2cpp = false;
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if ("libmono.so".equals(name)) hasMono = true;
                if ("libil2cpp.so".equals(name)) hasIl2cpp = true;
            }
            if (hasIl2cpp) {
                ToolkitLog.info("SpeedEngine", "detectUnitySubType prefer UNITY_IL2CPP");
                return 4;
            }
            if (hasMono) return 3;
        } catch (Throwable ignored) {}
        return 2;
    }

    /**
     * Reads every file name once, then ranks the findings: IL2CPP 4, Mono 3, any name containing
     * "unity" 2, Cocos Creator JSB 8, other cocos names 1. For example, libunity.so with
     * libil2cpp.so gives 4, and libcocos2djs.so gives 8 even though it also sets the cocos flag.
     * An unlistable folder or no match gives 0.
     */
    private static int detectByNativeLibraries(Activity activity) {
        try {
            File dir = new File(activity.getApplicationInfo().nativeLibraryDir);
            File[] files = dir.listFiles();
            if (files == null) return 0;

            boolean hasMono = false;
            boolean hasIl2cpp = false;
            boolean hasUnity = false;
            boolean hasCocosCreatorJsb = false;
            boolean hasCocos2d = false;
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (name.equals("libmono.so")) hasMono = true;
                if (name.equals("libil2cpp.so")) hasIl2cpp = true;
                if (name.contains("unity")) hasUnity = true;
                // libcocos2djs.so 表示 Cocos Creator JSB 构建
                if (name.equals("libcocos2djs.so")) hasCocosCreatorJsb = true;
                if (name.contains("cocos") || name.contains("cocos2d")) hasCocos2d = true;
            }
            ToolkitLog.info("SpeedEngine", "detectByNativeLibraries dir=" + dir.getAbsolutePath()
                    + ", mono=" + hasMono
                    + ", il2cpp=" + hasIl2cpp
                    + ", unity=" + hasUnity
                    + ", cocos=" + hasCocos2d
                    + ", cocosCreatorJsb=" + hasCocosCreatorJsb);
            if (hasIl2cpp) {
                ToolkitLog.info("SpeedEngine", "detectByNativeLibraries prefer UNITY_IL2CPP");
                return 4;
            }
            if (hasMono) return 3;
            if (hasUnity) return 2;
            // JSB assets count here even when no cocos library is present, so any app that reaches
            // this point with those assets is typed 8.
            if (hasCocosCreatorJsb || hasJsbAssets(activity)) {
                ToolkitLog.info("SpeedEngine", "detectByNativeLibraries prefer COCOS_CREATOR_JSB");
                return 8;
            }
            if (hasCocos2d) return 1;
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("SpeedEngine", "detectByNativeLibraries failed", t);
        }
        return 0;
    }

    /**
     * True when the asset root holds main.js, jsb-adapter and src together, or, failing that, when
     * listing jsb-adapter returns at least one entry. Any error gives false.
     */
    public static boolean hasJsbAssets(Context context) {
        try {
            String[] root = context.getAssets().list("");
            if (root != null) {
                boolean hasMainJs = false;
                boolean hasJsbAdapter = false;
                boolean hasSrc = false;
                for (String name : root) {
                    if ("main.js".equals(name)) hasMainJs = true;
                    if ("jsb-adapter".equals(name)) hasJsbAdapter = true;
                    if ("src".equals(name)) hasSrc = true;
                }
                if (hasMainJs && hasJsbAdapter && hasSrc) {
                    return true;
                }
            }
            String[] adapter = context.getAssets().list("jsb-adapter");
            if (adapter != null && adapter.length > 0) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Depth-first search of the view tree for a view whose runtime class name contains one of the
     * two WebView names. A subclass with a different name is not matched by its own name.
     */
    public static boolean containsWebView(View v) {
        if (v == null) return false;
        String className = v.getClass().getName();
        if (className.contains("android.webkit.WebView") || className.contains("com.tencent.smtt.sdk.WebView")) return true;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (containsWebView(vg.getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * The three groups differ in their setup: type 8 needs no native library, 9 and 5–7 install
     * without a library path, and the rest get one from resolveLibPath after hookType has been
     * updated.
     */
    public final void applyHook(Activity activity, int newType, String reason) {
        ToolkitLog.info("SpeedEngine", reason + " hookType " + hookType + " -> " + newType
                + ", activity=" + activity.getClass().getName());
        int old = hookType;
        hookType = newType;
        // Leaving an H5 or global type for any other type resets the WebView scaler to 1.0 and
        // disabled, so the old page speed does not linger. Moving between two of these types
        // leaves the scaler alone.
        if (old == 5
                || old == 6
                || old == 7
                || old == 9) {
            if (hookType != 5
                    && hookType != 6
                    && hookType != 7
                    && hookType != 9) {
                // 切换到非H5，停h5速度
                if (scaler != null) scaler.setSpeed(1.0f, false);
            }
        }

        // The current speed reaches the script hook only while a speed run is active.
        if (hookType == 8) {
            ToolkitLog.info("SpeedEngine", reason + " use Cocos Creator JSB hook, no native install required");
            if (running) {
                CocosJsbSpeedHook.INSTANCE.setSpeed(speed, true);
            }
            return;
        }
        SpeedNative speedNative = SpeedNative.getInstance();
        // On load failure hookType keeps the new value, but no hook is installed. The error is
        // logged only when ToolkitLog.debugEnabled is set.
        if (!speedNative.loadLibraries()) {
            String error = reason + " loadLibrary failed";
            if (ToolkitLog.debugEnabled) {
                Log.e("SpeedEngine", "[Toolkit] " + error);
            }
            return;
        }

        if (hookType == 9) {
            boolean success = speedNative.installHook(hookType);
            ToolkitLog.info("SpeedEngine", reason + " installHook result=" + success
                    + ", hookType=" + hookType
                    + ", libPath=not_required_for_context_api");
            return;
        }
        if (hookType == 5
                || hookType == 6
                || hookType == 7) {
            boolean success = speedNative.installHook(hookType);
            ToolkitLog.info("SpeedEngine", reason + " H5 hook prepared result=" + success
                    + ", hookType=" + hookType
                    + ", libPath=not_required_for_context_api");
            return;
        }

        String libPath = resolveLibPath(activity);
        ToolkitLog.info("SpeedEngine", reason + " resolveLibPath=" + libPath);
        // The path is set before installHook so the install sees the library for this
        // type.
        speedNative.setLibPath(libPath);

        boolean success = speedNative.installHook(hookType);
        ToolkitLog.info("SpeedEngine", reason + " installHook result=" + success + ", hookType=" + hookType);
    }

    /**
     * Maps the current hookType to a library: 3 to libmono.so, 2 and 4 to libil2cpp.so, 1 to the
     * first existing Cocos name. Any other type, a missing file or folder, or an error falls back
     * to the system libc path.
     */
    private String resolveLibPath(Activity activity) {
        try {
            File dir = new File(activity.getApplicationInfo().nativeLibraryDir);
            if (dir.exists()) {
                switch (hookType) {
                    case 3: {
                        File f = new File(dir, "libmono.so");
                        if (f.exists()) {
                            String path = f.getAbsolutePath();
                            ToolkitLog.info("SpeedEngine", "resolveLibPath unity_mono=" + path);
                            return path;
                        }
                        break;
                    }
                    case 4:
                    // Plain Unity 2 also looks for libil2cpp.so.
                    case 2: {
                        File f = new File(dir, "libil2cpp.so");
                        if (f.exists()) {
                            String path = f.getAbsolutePath();
                            ToolkitLog.info("SpeedEngine", "resolveLibPath unity_il2cpp=" + path);
                            return path;
                        }
                        ToolkitLog.warn("SpeedEngine", "resolveLibPath unity missing libil2cpp.so in " + dir.getAbsolutePath());
                        break;
                    }
                    case 1: {
                        // When several exist, the Lua build wins over the cpp build and the
                        // generic name.
                        String[] names = {"libcocos2dlua.so", "libcocos2dcpp.so", "libcocos2d.so"};
                        for (String n : names) {
                            File f = new File(dir, n);
                            if (f.exists()) {
                                String path = f.getAbsolutePath();
                                ToolkitLog.info("SpeedEngine", "resolveLibPath cocos=" + path);
                                return path;
                            }
                        }
                        ToolkitLog.warn("SpeedEngine", "resolveLibPath cocos missing cocos so in " + dir.getAbsolutePath());
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("SpeedEngine", "resolveLibPath failed", t);
        }
        ToolkitLog.info("SpeedEngine", "resolveLibPath default libc");
        return "/system/lib/libc.so";
    }

    /**
     * Clears running and sets the current type's hook back to 1.0. Cocos2d-x, H5 and global types
     * queue the native disable asynchronously. Types 0, 2, 3 and 4 disable synchronously, and
     * their setTimeScale call does nothing because setTimeScale acts only for 5, 6, 7 and 9.
     */
    public final void stopSpeed() {
        ToolkitLog.info("SpeedEngine", "stopSpeed hookType=" + hookType);
        running = false;
        if (hookType == 8) {
            CocosJsbSpeedHook.INSTANCE.setSpeed(1.0f, false);
        } else if (hookType == 1) {
            // Creates the Lua hook here if it does not exist yet, so stopping never meets a null
            // instance.
            if (LuaSpeedHook.INSTANCE == null) LuaSpeedHook.INSTANCE = new LuaSpeedHook();
            LuaSpeedHook.INSTANCE.setSpeed(1.0f, false);
            SpeedNative.getInstance().setEnabledAsync(false);
        } else if (hookType == 5
                || hookType == 6
                || hookType == 7) {
            setTimeScale(1.0f, false);
            SpeedNative.getInstance().setEnabledAsync(false);
            ToolkitLog.info("SpeedEngine", "H5 speed stopped, native fallback queued type=" + hookType);
        } else if (hookType == 9) {
            SpeedNative.getInstance().setEnabledAsync(false);
            setTimeScale(1.0f, false);
            ToolkitLog.info("SpeedEngine", "global native time stop queued with WebView lifecycle fallback");
        } else {
            SpeedNative.getInstance().setEnabled(false);
            setTimeScale(1.0f, false);
        }
    }

    /**
     * Only H5 and global types use the WebView scaler, which is created on the first call; for any
     * other type this method is a no-op.
     */
    public final void setTimeScale(float value, boolean enable) {
        if (hookType == 5
                || hookType == 6
                || hookType == 7
                || hookType == 9) {
            if (scaler == null) scaler = new WebViewHook();
            scaler.setSpeed(value, enable);
        }
    }
}
