/*
 * Pushes a speed multiplier into Cocos Creator games by evaluating a generated script through the
 * JavaScript bridge. setSpeed cleans and stores the value, and applySpeed sends the script on the
 * engine's game thread, the activity's GL thread, or the calling thread, in that order of
 * preference. After each change the script is re-sent at fixed retry delays, and it is re-sent
 * every two seconds while enabled. speed, enabled and retryGeneration are shared with callbacks
 * posted to the main looper, and the generation number lets a newer setSpeed cancel retries queued
 * earlier.
 */
package app.speed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.host.ToolkitLog;

import com.mirezo.core.ToolkitInit;

import java.lang.reflect.Method;

public final class CocosJsbSpeedHook {
    public static final CocosJsbSpeedHook INSTANCE = new CocosJsbSpeedHook();

    /**
     * Retries and the tick loop are all posted here, so they run one at a time on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tickLoop = new JsbTickLoop();

    public float speed = 1.0f;
    public boolean enabled = false;
    /**
     * Bumped by each scheduleRetries call. A pending retry compares its captured value with this
     * field and drops itself when a newer call has run.
     */
    public int retryGeneration = 0;

    public void setSpeed(float newSpeed, boolean newEnabled) {
        // Non-finite, zero or negative speeds become 1.0. For example, NaN or -2 stores 1.0, while
        // 0.5 is kept.
        speed = (Float.isNaN(newSpeed) || Float.isInfinite(newSpeed) || newSpeed <= 0f) ? 1.0f : newSpeed;
        enabled = newEnabled;
        applySpeed();
        scheduleRetries();
        // Removing before posting keeps at most one tick loop pending however often setSpeed is
        // called. When disabled, the loop is only stopped.
        handler.removeCallbacks(tickLoop);
        if (enabled) handler.postDelayed(tickLoop, 2000);
    }

    public void applySpeed() {
        Activity activity = ToolkitInit.getTopActivity();
        if (activity == null) {
            ToolkitLog.warn("CocosCreatorJsbHook", "apply skipped: top activity null");
            return;
        }
        // When disabled, the script gets speed 1 and enabled false, so it resets the engine scales
        // and clears its own interval.
        float targetSpeed = enabled ? speed : 1.0f;
        boolean targetEnabled = enabled;
        // The target values are captured now, so a later setSpeed does not change what this queued
        // action sends.
        Runnable action = () -> evalSpeedScript(targetSpeed, targetEnabled);

        try {
            Class<?> officialHelper = null;
            try {
                // Looked up through the activity's class loader. If the class is absent,
                // officialHelper stays null and the activity path below runs.
                officialHelper = Class.forName("com.cocos.lib.CocosHelper", true, activity.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
            if (officialHelper != null) {
                Method m = officialHelper.getMethod("runOnGameThread", Runnable.class);
                m.invoke(null, action);
                return;
            }
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("CocosCreatorJsbHook", "CocosHelper.runOnGameThread failed, fallback activity", t);
        }

        try {
            Method m = null;
            Class<?> c = activity.getClass();
            // Walks up from the concrete activity class because getDeclaredMethod sees only one
            // class's own methods, non-public ones included. setAccessible then lets a non-public
            // match be called.
            while (c != null) {
                try {
                    m = c.getDeclaredMethod("runOnGLThread", Runnable.class);
                    m.setAccessible(true);
                    break;
                } catch (NoSuchMethodException e) {
                    c = c.getSuperclass();
                }
            }
            if (m != null) {
                m.invoke(activity, action);
                return;
            }
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("CocosCreatorJsbHook", "runOnGLThread failed, fallback direct eval", t);
        }
        // Reached when neither dispatcher exists or both threw. The script then runs on the
        // calling thread, which is the main thread for posted callbacks.
        action.run();
    }

    /**
     * Runs on whichever thread applySpeed chose and looks up the bridge class again on each call.
     * The newer package is preferred and marks the call modern, which lets the script try its
     * Creator 3 delta-time hook.
     */
    private void evalSpeedScript(float targetSpeed, boolean targetEnabled) {
        Activity activity = ToolkitInit.getTopActivity();
        if (activity == null) {
            ToolkitLog.warn("CocosCreatorJsbHook", "eval skipped: top activity null");
            return;
        }
        try {
            Class<?> bridge = null;
            boolean modern = false;
            String bridgeName = null;
            try {
                bridge = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge", true, activity.getClassLoader());
                modern = true;
                bridgeName = "com.cocos.lib.CocosJavascriptJavaBridge";
            } catch (ClassNotFoundException ignored) {
            }
            if (bridge == null) {
                try {
                    bridge = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", true, activity.getClassLoader());
                    bridgeName = "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge";
                } catch (ClassNotFoundException ignored) {
                }
            }
            if (bridge == null) {
                ToolkitLog.warn("CocosCreatorJsbHook", "eval skipped: no compatible JSB bridge");
                return;
            }

            Method evalString = bridge.getMethod("evalString", String.class);
            String js = buildSpeedScript(targetSpeed, targetEnabled, modern);
            // evalString is static, so it is invoked with a null receiver. Its return value is
            // only logged.
            Object ret = evalString.invoke(null, js);
            ToolkitLog.info("CocosCreatorJsbHook", "eval bridge=" + bridgeName + ", speed=" + speed + ", enabled=" + enabled + ", ret=" + ret);
        } catch (Throwable t) {
            ToolkitLog.warnWithThrowable("CocosCreatorJsbHook", "eval failed", t);
        }
    }

    public void scheduleRetries() {
        // The generation is bumped before the activity check, so even a call that schedules
        // nothing still cancels retries queued by earlier calls.
        retryGeneration++;
        int generation = retryGeneration;
        Activity activity = ToolkitInit.getTopActivity();
        if (activity == null) return;
        // Each delay counts from this call, not from the previous retry, so applySpeed runs again
        // at 0.2, 0.8, 1.6 and 3 seconds. These retries do not check enabled, so a reset to speed
        // 1 is retried too.
        int[] delays = {200, 800, 1600, 3000};
        for (int delay : delays) {
            handler.postDelayed(() -> {
                if (generation != retryGeneration) return;
                applySpeed();
            }, delay);
        }
    }

    private final class JsbTickLoop implements Runnable {
        @Override
        public void run() {
            // Once enabled is false, the loop ends on its next run without reposting itself.
            if (!enabled) return;
            applySpeed();
            handler.postDelayed(this, 2000);
        }
    }

    /** 生成在 JS 侧写入倍速参数、挂接 Cocos 调度并定时重新应用的脚本。 */
    public static String buildSpeedScript(float targetSpeed, boolean targetEnabled, boolean modern) {
        // The script can be run repeatedly. It stores speed, enabled and the modern flag on the
        // global object, wraps engine timing functions only once by keeping the original and
        // wrapper on the engine objects, and replaces any earlier 500 ms interval. If the Creator
        // 3 path wraps cc.game._calculateDT or director.tick, the scheduler scales are set to 1 so
        // time is not scaled twice. Otherwise the scheduler, action manager, globalGameTimeScale
        // and dragonBones/sp scales get the speed directly. A missing global cc is loaded once
        // through System.import('cc') and cached. Float.toString turns 2.0f into "2.0".
        return "(function(){"
                + "try{"
                + "var R=typeof globalThis!=='undefined'?globalThis:(typeof window!=='undefined'?window:this);"
                + "R.__toolkitSpeed=" + Float.toString(targetSpeed) + ";"
                + "R.__toolkitSpeedEnabled=" + (targetEnabled ? "true" : "false") + ";"
                + "R.__toolkitModernCreator=" + (modern ? "true" : "false") + ";"
                + "function speed(){var v=R.__toolkitSpeedEnabled?R.__toolkitSpeed:1;return !isFinite(v)||v<=0?1:v;}"
                + "function installGlobalDt(cc){"
                + "try{"
                + "if(!R.__toolkitModernCreator||!cc)return false;"
                + "var g=cc.game;"
                + "if(g&&typeof g._calculateDT==='function'){"
                + "if(!g.__toolkitOriginalCalculateDT)g.__toolkitOriginalCalculateDT=g._calculateDT;"
                + "if(!g.__toolkitCalculateDTWrapper){"
                + "g.__toolkitCalculateDTWrapper=function(t){var dt=g.__toolkitOriginalCalculateDT.call(this,t)*speed();if(this&&typeof this==='object')this._deltaTime=dt;return dt;};"
                + "}"
                + "if(g._calculateDT!==g.__toolkitCalculateDTWrapper)g._calculateDT=g.__toolkitCalculateDTWrapper;"
                + "return true;"
                + "}"
                + "var d=cc.director;"
                + "if(d&&typeof d.tick==='function'){"
                + "if(!d.__toolkitOriginalTick)d.__toolkitOriginalTick=d.tick;"
                + "if(!d.__toolkitTickWrapper){"
                + "d.__toolkitTickWrapper=function(dt){return d.__toolkitOriginalTick.call(this,dt*speed());};"
                + "}"
                + "if(d.tick!==d.__toolkitTickWrapper)d.tick=d.__toolkitTickWrapper;"
                + "return true;"
                + "}"
                + "return false;"
                + "}catch(_e){return false;}"
                + "}"
                + "function applyCc(cc){"
                + "try{"
                + "var sp=speed();"
                + "if(!cc||!cc.director)return false;"
                + "var d=cc.director;"
                + "var globalDt=installGlobalDt(cc);"
                + "var sch=d.getScheduler&&d.getScheduler();"
                + "if(sch&&sch.setTimeScale)sch.setTimeScale(globalDt?1:sp);"
                + "var am=d.getActionManager&&d.getActionManager();"
                + "var as=am&&am.getScheduler&&am.getScheduler();"
                + "if(as&&as.setTimeScale)as.setTimeScale(globalDt?1:sp);"
                + "if(!globalDt){"
                + "if(typeof d.globalGameTimeScale==='number')d.globalGameTimeScale=sp;"
                + "if(d._globalGameTimeScale!==undefined)d._globalGameTimeScale=sp;"
                + "if(R.dragonBones&&typeof R.dragonBones.timeScale==='number')R.dragonBones.timeScale=sp;"
                + "if(R.sp&&typeof R.sp.timeScale==='number')R.sp.timeScale=sp;"
                + "}"
                + "var strategy=globalDt?'creator3_global_dt':'creator2_scheduler';"
                + "if(R.__toolkitSpeedStrategy!==strategy){R.__toolkitSpeedStrategy=strategy;try{console.log('[Toolkit] cocos strategy='+strategy);}catch(_log){}}"
                + "return true;"
                + "}catch(e){return false;}"
                + "}"
                + "function apply(){"
                + "try{"
                + "var cc=R.__toolkitCc||R.cc;"
                + "if(cc)return applyCc(cc);"
                + "var S=R.System||(typeof System!=='undefined'?System:null);"
                + "if(S&&typeof S.import==='function'&&!R.__toolkitCcLoading){"
                + "R.__toolkitCcLoading=true;"
                + "S.import('cc').then(function(mod){R.__toolkitCc=mod;R.__toolkitCcLoading=false;applyCc(mod);},function(){R.__toolkitCcLoading=false;});"
                + "}"
                + "return false;"
                + "}catch(_e){return false;}"
                + "}"
                + "R.__toolkitApplySpeed=apply;"
                + "apply();"
                + "if(R.__toolkitSpeedTimer)clearInterval(R.__toolkitSpeedTimer);"
                + "if(R.__toolkitSpeedEnabled){"
                + "R.__toolkitSpeedTimer=setInterval(function(){try{if(!R.__toolkitSpeedEnabled){clearInterval(R.__toolkitSpeedTimer);R.__toolkitSpeedTimer=0;return;}apply();}catch(_e){}},500);"
                + "}"
                + "}catch(e){}"
                + "})();";
    }
}
