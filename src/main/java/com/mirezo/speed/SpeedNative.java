/*
 * Wraps two alternative native speed-control libraries behind one singleton: the older
 * sygamehelper.cy, reached through the Jni class, and toolkit_speed, reached through this class's
 * private native methods. loadLibraries tries both and records the outcome in legacyMode,
 * toolkitLoaded and loaded, and every later call branches on those shared flags. installHook,
 * setSpeed, setEnabled, setLibPath and setDebugLog do nothing while loaded is false, so
 * loadLibraries must run first. installHook stores hookType, and setSpeed reads it for logging.
 * The async variants queue setSpeed and setEnabled on one daemon thread so that they run in
 * submission order.
 */
package com.mirezo.speed;

import app.host.ToolkitLog;

import android.content.Context;
import android.util.Log;

import com.bytedance.shadowhook.ShadowHook;
import com.ssy185.sdk.gamehelper.Jni;
import com.mirezo.core.ToolkitInit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SpeedNative
 *
 * 变速 JNI 封装，单例模式：
 * - loadLibraries() : 初始化 ShadowHook，加载 sygamehelper.cy 和 toolkit_speed
 * - installHook(type) : 安装 hook
 * - setSpeed(factor) : 设置变速倍数
 * - setEnabled(enabled) : 启用/禁用变速
 * - setLibPath(path) : 设置 so 加载路径
 */
public class SpeedNative {
    private static final String TAG = "SpeedNative";

    /**
     * Set lazily by getInstance, and it stays public and writable.
     */
    public static SpeedNative instance;

    /**
     * The null check and the assignment are not synchronized, so two threads making the first call
     * at the same moment can each build an instance, and the field keeps whichever is assigned
     * last.
     */
    public static SpeedNative getInstance() {
        if (instance == null) {
            instance = new SpeedNative();
        }
        return instance;
    }

    /**
     * Bits of the int status returned by nApplyCocosStrategy. Each flag is a distinct power of
     * two, so several can be set at once and each is tested with a bitwise AND.
     */
    private static final int COCOS_STATUS_SCHEDULER_SYMBOL_FOUND = 1 << 0;
    private static final int COCOS_STATUS_SCHEDULER_APPLY_OK = 1 << 1;
    private static final int COCOS_STATUS_LUA_ENGINE_FOUND = 1 << 2;
    private static final int COCOS_STATUS_GENERIC_LUA_OK = 1 << 3;
    private static final int COCOS_STATUS_BATTLE_PATCH_OK = 1 << 4;
    private static final int COCOS_STATUS_BATTLE_PATCH_UNAVAILABLE = 1 << 5;
    private static final int COCOS_STATUS_FRAME_DT_DISABLED = 1 << 6;

    /**
     * Joins the names of the set flags, in declaration order, with '|'. For example, status 19 (16
     * + 2 + 1) gives "schedulerSymbolFound|schedulerApplyOk|battlePatchOk". Bits above the seven
     * known ones are ignored, so 0, or a value with only unknown bits, gives "none".
     */
    public static String describeStatus(int status) {
        StringBuilder sb = new StringBuilder();
        appendFlag(sb, status, COCOS_STATUS_SCHEDULER_SYMBOL_FOUND, "schedulerSymbolFound");
        appendFlag(sb, status, COCOS_STATUS_SCHEDULER_APPLY_OK, "schedulerApplyOk");
        appendFlag(sb, status, COCOS_STATUS_LUA_ENGINE_FOUND, "luaEngineFound");
        appendFlag(sb, status, COCOS_STATUS_GENERIC_LUA_OK, "genericLuaOk");
        appendFlag(sb, status, COCOS_STATUS_BATTLE_PATCH_OK, "battlePatchOk");
        appendFlag(sb, status, COCOS_STATUS_BATTLE_PATCH_UNAVAILABLE, "battlePatchUnavailable");
        appendFlag(sb, status, COCOS_STATUS_FRAME_DT_DISABLED, "frameDtDisabled");
        if (sb.length() == 0) {
            return "none";
        }
        return sb.toString();
    }

    /**
     * Adds the separator only when a name is already present, so the result never starts with '|'.
     * A clear flag leaves the builder unchanged.
     */
    public static void appendFlag(StringBuilder sb, int status, int flag, String name) {
        if ((status & flag) == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('|');
        }
        sb.append(name);
    }

    /* 加载状态 */
    public boolean loaded = false;
    /* hook 安装状态 */
    public boolean hookInstalled = false;
    /* 是否走旧so（sygamehelper.cy）API：setHH/setM/setLL/setEE */
    public boolean legacyMode = false;
    /* toolkit_speed 是否加载成功 */
    public boolean toolkitLoaded = false;
    /**
     * Holds the last type passed to installHook once it gets past its loaded check. It is stored
     * even when that call later aborts, and it stays 0 until then.
     */
    public int hookType = 0;
    /* .so 路径，用于 setLibPath */
    public String libPath;
    /* 单线程执行器 */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ToolkitLegacySpeed");
        t.setDaemon(true);
        return t;
    });

    /**
     * 加载二进制库。
     * 加载顺序：shadowhook -> sygamehelper.cy -> toolkit_speed
     *
     * @return 成功返回 true
     */
    public final boolean loadLibraries() {
        // Returning true here is consistent because loaded only becomes true after at least one
        // library has loaded.
        if (loaded) {
            ToolkitLog.info(TAG, "loadLibrary skip, already loaded legacy=" + legacyMode
                + ", toolkit=" + toolkitLoaded);
            return true;
        }

        /* 初始化 ShadowHook（仅在存在 UNIQUE 模式时） */
        try {
            // The UNIQUE mode is found by comparing each enum constant's string form. If no
            // constant matches, init is skipped. All ShadowHook calls go through reflection, and
            // any Throwable, including a missing class or method, is only logged, so library
            // loading still continues.
            Object mode = null;
            Object[] modes = ShadowHook.Mode.class.getEnumConstants();
            for (Object candidate : modes) {
                if ("UNIQUE".equals(String.valueOf(candidate))) {
                    mode = candidate;
                    break;
                }
            }

            if (mode != null) {
                Class<ShadowHook.ConfigBuilder> cfgBuilderClass = ShadowHook.ConfigBuilder.class;
                Class<ShadowHook> shadowhookClass = ShadowHook.class;
                Object builder = cfgBuilderClass.getConstructor().newInstance();
                builder = cfgBuilderClass.getMethod("setMode", ShadowHook.Mode.class).invoke(builder, mode);
                Object cfg = cfgBuilderClass.getMethod("build").invoke(builder);
                // init is looked up using the runtime class of the built config object.
                shadowhookClass.getMethod("init", cfg.getClass()).invoke(null, cfg);
                ToolkitLog.info(TAG, "ShadowHook init success");
            }
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable(TAG, "ShadowHook init skipped", t);
        }

        /* 优先加载旧so */
        try {
            // The legacy library is tried first. Catching Throwable lets a missing or broken
            // library fall through to toolkit_speed.
            System.loadLibrary("sygamehelper.cy");
            legacyMode = true;
            loaded = true;
            ToolkitLog.info(TAG, "loadLibrary loaded sygamehelper.cy");
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable(TAG, "loadLibrary sygamehelper.cy failed, fallback toolkit_speed", t);
        }

        /* 再尝试加载新 helper so */
        try {
            // This runs even when the legacy load succeeded, so both flags can end up true. In
            // that case legacyMode takes precedence in installHook, setSpeed and setEnabled. Only
            // UnsatisfiedLinkError is caught here, and loaded is set before setDebugLog runs
            // because setDebugLog returns early without it.
            System.loadLibrary("toolkit_speed");
            toolkitLoaded = true;
            loaded = true;
            ToolkitLog.info(TAG, "loadLibrary loaded toolkit_speed helper");
            setDebugLog(ToolkitLog.debugEnabled);
        } catch (UnsatisfiedLinkError error) {
            ToolkitLog.warnWithThrowable(TAG, "loadLibrary toolkit_speed failed", error);
        }

        // Recomputes loaded from both outcomes, so the result is true if either library loaded.
        loaded = legacyMode || toolkitLoaded;
        if (!loaded && ToolkitLog.debugEnabled) {
            Log.e(TAG, "[Toolkit] loadLibrary all failed");
        }
        return loaded;
    }

    public final boolean installHook(int type) {
        if (!loaded) {
            ToolkitLog.warn(TAG, "installHook skip, native not loaded, hookType=" + type);
            return false;
        }
        this.hookType = type;

        // Types 2–4 need the legacy library, type 9 needs it as well, and types 5–7 take the H5
        // path. Any other type goes straight to the generic install below.
        boolean requiresUnityHook = (type == 2 || type == 3 || type == 4);
        boolean requiresNativeTime = (type == 9);
        boolean requiresH5Hook = (type == 5 || type == 6 || type == 7);
        if (requiresUnityHook) {
            boolean switched = legacyMode;
            // When only toolkit_speed is loaded, a Unity request tries to load the legacy library
            // now. On success it sets legacyMode, so later setSpeed and setEnabled calls switch to
            // the Jni path.
            if (!legacyMode) {
                try {
                    System.loadLibrary("sygamehelper.cy");
                    legacyMode = true;
                    switched = true;
                    ToolkitLog.info("GameToolkit", "switch to sygamehelper.cy for unity success");
                    setDebugLog(ToolkitLog.debugEnabled);
                } catch (Throwable t) {
                    if (ToolkitLog.debugEnabled) {
                        Log.e("GameToolkit", "[Toolkit] switch to sygamehelper.cy for unity failed", t);
                    }
                    switched = false;
                }
            }
            if (!switched) {
                if (ToolkitLog.debugEnabled) {
                    Log.e(TAG, "[Toolkit] installHook unity requires sygamehelper.cy, abort hookType=" + type);
                }
                return false;
            }
        }
        // Type 9 does not attempt the late load that Unity types get. It aborts unless the legacy
        // library is already loaded.
        if (requiresNativeTime && !legacyMode) {
            if (ToolkitLog.debugEnabled) {
                Log.e(TAG, "[Toolkit] installHook global native time requires sygamehelper.cy, abort hookType="
                    + type);
            }
            return false;
        }

        // Cleared before the attempt so that a Throwable caught below makes the method return
        // false.
        hookInstalled = false;
        try {
            if (legacyMode) {
                // For types 5–7, applyHookConfig returns true without any native call, so this
                // returns true and skips setLL and setHH.
                if (requiresH5Hook) {
                    hookInstalled = applyHookConfig(type);
                    ToolkitLog.info(TAG, "installHook GMTBOX context API prepared for H5 type=" + type
                        + ", configOk=" + hookInstalled);
                    return hookInstalled;
                }

                Jni jni = Jni.a();

                /* 旧so先设置 so 路径 */
                if (libPath != null && !libPath.isEmpty()) {
                    try {
                        jni.setLL(libPath);
                    } catch (UnsatisfiedLinkError error) {
                        ToolkitLog.warn(TAG, "legacy setLL missing, skip path=" + libPath);
                    } catch (Throwable t) {
                        ToolkitLog.warnWithThrowable(TAG, "legacy setLL failed path=" + libPath, t);
                    }
                }

                // A failed config does not stop the install. Its result only decides the return
                // value for type 9 and for the Unity fallback below.
                boolean hookConfigApplied = applyHookConfig(type);

                if (requiresNativeTime) {
                    hookInstalled = hookConfigApplied;
                    ToolkitLog.info(TAG, "installHook global native time prepared, context API will initialize hooks on first setSpeed/setEnabled, configOk="
                        + hookConfigApplied);
                    return hookInstalled;
                }

                int legacyHookType = requiresNativeTime ? 0 : type;
                try {
                    jni.setHH(legacyHookType);
                    ToolkitLog.info(TAG, "installHook legacy setHH ok type=" + type
                        + ", legacyType=" + legacyHookType + ", libPath=" + libPath);
                } catch (UnsatisfiedLinkError error) {
                    // A missing setHH binding ends Unity types with the config result. Other types
                    // log and continue to the final assignment.
                    if (requiresUnityHook) {
                        hookInstalled = hookConfigApplied;
                        ToolkitLog.info(TAG, "installHook GMTBOX context API prepared for unity type=" + type
                            + ", configOk=" + hookConfigApplied);
                        return hookInstalled;
                    }
                    ToolkitLog.warn(TAG, "installHook legacy setHH missing for cocos/new-jni, keep legacy type="
                        + type);
                }
            } else {
                nInstallHook(type);
                ToolkitLog.info(TAG, "installHook toolkit_speed ok type=" + type + ", libPath=" + libPath);
            }
            // Only reached without an exception. For example, type 0 through toolkit_speed is true
            // by the first term, and type 3 only gets here with legacyMode set, so it is true by
            // the second term.
            hookInstalled = (!requiresUnityHook && !requiresNativeTime) || legacyMode || type == 1;
        } catch (Throwable t) {
            if (ToolkitLog.debugEnabled) {
                Log.e(TAG, "[Toolkit] installHook failed type=" + type + ", libPath=" + libPath, t);
            }
        }
        return hookInstalled;
    }

    public final void setSpeed(float factor) {
        if (!loaded) {
            return;
        }
        try {
            if (legacyMode) {
                // Type 1 only logs here. The factor is still passed on through the Jni calls
                // below.
                if (hookType == 1) {
                    ToolkitLog.info(TAG, "cocos skip legacy luaCcSetTimeScale speed=" + factor
                        + ", use toolkit Cocos2dxLuaHook");
                }
                // The application context of the top activity is preferred. If the static context
                // overload throws anything, the instance method without a context is used instead.
                Context ctx = null;
                if (ToolkitInit.getTopActivity() != null) {
                    ctx = ToolkitInit.getTopActivity().getApplicationContext();
                }
                if (ctx != null) {
                    try {
                        Jni.setM(factor, ctx);
                    } catch (Throwable fallback) {
                        Jni.a().setM(factor);
                    }
                } else {
                    Jni.a().setM(factor);
                }
            } else {
                // The float returned by nSetSpeed is not used.
                nSetSpeed(factor);
            }
            ToolkitLog.info(TAG, "setSpeed speed=" + factor + ", legacy=" + legacyMode
                + ", hookType=" + hookType);
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable(TAG, "setSpeed failed speed=" + factor, t);
        }
    }

    public final void setEnabled(boolean on) {
        if (!loaded) {
            return;
        }
        try {
            if (legacyMode) {
                Context ctx = null;
                if (ToolkitInit.getTopActivity() != null) {
                    ctx = ToolkitInit.getTopActivity().getApplicationContext();
                }
                if (ctx != null) {
                    try {
                        Jni.setEE(on, ctx);
                    } catch (Throwable fallback) {
                        Jni.a().setEE(on);
                    }
                } else {
                    Jni.a().setEE(on);
                }
            } else {
                nSetEnabled(on);
            }
            ToolkitLog.info(TAG, "setEnabled on=" + on + ", legacy=" + legacyMode
                + ", hookType=" + hookType);
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable(TAG, "setEnabled failed on=" + on, t);
        }
    }

    /**
     * Picks a JSON hook config by type. Types 2–4 turn on the Unity time scale and leave the libc
     * time hooks off. Type 1 hooks gettimeofday and clock_gettime. Type 9 also hooks time and sets
     * the AllSo keys. Each of these three sets maxSpeedFactor to 10. Any other type returns true
     * without a native call. This method does not check loaded, so if setHookConfig is unbound,
     * the resulting error is caught and false is returned.
     */
    public static boolean applyHookConfig(int type) {
        try {
            String json;
            if (type == 2 || type == 3 || type == 4) {
                json = "{\"unityTimeScale\":1,\"repeatUnityTimeScale\":1,\"hookGettimeofday\":0,\"hookClockgettime\":0,\"hookTime\":0,\"maxSpeedFactor\":10}";
            } else if (type == 1) {
                json = "{\"unityTimeScale\":0,\"repeatUnityTimeScale\":0,\"hookGettimeofday\":1,\"hookClockgettime\":1,\"hookTime\":0,\"maxSpeedFactor\":10}";
            } else if (type == 9) {
                json = "{\"unityTimeScale\":0,\"repeatUnityTimeScale\":0,\"hookGettimeofday\":1,\"gettimeofdayAllSo\":1,\"hookClockgettime\":1,\"clockgettimeAllSo\":1,\"hookTime\":1,\"timeAllSo\":1,\"maxSpeedFactor\":10}";
            } else {
                return true;
            }
            Jni.setHookConfig(json);
            ToolkitLog.info(TAG, "applyHookConfig type=" + type + ", config=" + json);
            return true;
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable(TAG, "applyHookConfig failed type=" + type, t);
            return false;
        }
    }

    /**
     * These natives are only called on paths where toolkit_speed has loaded.
     */
    private native int nInstallHook(int type);

    private native float nSetSpeed(float speed);

    private native boolean nSetEnabled(boolean enabled);

    private native boolean nApplyCocosSchedulerTimeScale(float timeScale, boolean enabled);

    private native int nApplyCocosStrategy(float timeScale, boolean enabled, int flags);

    private native void nSetDebugLogEnabled(boolean enabled);

    private native void nSetLibPath(String path);

    private native long nGetTime();

    /**
     * loadLibraries returns true at once if only the legacy library is loaded, so the second check
     * catches that case. Every failure returns 0, which describeStatus renders as "none".
     */
    public final int applyCocosStrategy(float timeScale, boolean enabled, int flags) {
        if (!toolkitLoaded && !loadLibraries()) {
            return 0;
        }
        if (!toolkitLoaded) {
            ToolkitLog.warn(TAG, "applyCocosStrategy skip, toolkit_speed not loaded");
            return 0;
        }
        try {
            int status = nApplyCocosStrategy(timeScale, enabled, flags);
            ToolkitLog.info(TAG, "applyCocosStrategy speed=" + timeScale
                + ", enabled=" + enabled + ", flags=" + flags
                + ", status=" + describeStatus(status));
            return status;
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable(TAG, "applyCocosStrategy failed speed=" + timeScale
                + ", enabled=" + enabled + ", flags=" + flags, t);
            return 0;
        }
    }

    /**
     * 设置 .so 文件路径。
     * 旧so走 Jni.setLL；新 helper so 走 nSetLibPath。
     */
    public final void setLibPath(String path) {
        // The path is stored even before loading, so that a later legacy installHook can pass it
        // to setLL.
        this.libPath = path;
        ToolkitLog.info(TAG, "setLibPath path=" + path + ", loaded=" + loaded
            + ", legacy=" + legacyMode);
        if (!loaded) {
            return;
        }

        /* 旧so：仅当已加载 legacy helper 才设置 */
        if (legacyMode) {
            try {
                Jni.a().setLL(path);
            } catch (Throwable ignore) {
                ToolkitLog.warn(TAG, "legacy setLibPath unavailable path=" + path);
            }
        }

        /* 新so：仅当已加载 toolkit_speed 才设置 */
        if (toolkitLoaded) {
            try {
                nSetLibPath(path);
                ToolkitLog.info(TAG, "toolkit native setLibPath ok path=" + path);
            } catch (Throwable e) {
                ToolkitLog.warnWithThrowable(TAG, "toolkit native setLibPath failed path=" + path, e);
            }
        }
    }

    public final void setDebugLog(boolean enabled) {
        if (!loaded) {
            return;
        }
        // The static boolean overload is tried first. The no-argument fallback can only turn
        // logging on, so it is used only when enabled is true.
        if (legacyMode) {
            try {
                Jni.nativeEnableLog(enabled);
                ToolkitLog.info(TAG, "legacy native debug log enabled=" + enabled);
            } catch (Throwable ignore) {
                if (enabled) {
                    try {
                        Jni.a().nativeEnableLog();
                        ToolkitLog.info(TAG, "GMTBOX native debug log enabled");
                    } catch (Throwable e2) {
                        ToolkitLog.warnWithThrowable(TAG, "legacy native debug log switch failed", e2);
                    }
                }
            }
        }
        if (toolkitLoaded) {
            try {
                nSetDebugLogEnabled(enabled);
            } catch (Throwable e) {
                ToolkitLog.warnWithThrowable(TAG, "toolkit native debug log switch failed", e);
            }
        }
    }

    /* 异步调用封装，通过单线程执行器顺序执行 */
    public final void setSpeedAsync(float factor) {
        // Runs setSpeed on the executor thread, where it reads the shared flags without any
        // synchronization.
        executor.execute(() -> setSpeed(factor));
    }

    public final void setEnabledAsync(boolean on) {
        executor.execute(() -> setEnabled(on));
    }
}
