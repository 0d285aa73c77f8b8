/*
 * Keeps failure counters across calls, so each automatic choice depends on earlier results. The
 * native scheduler is tried until it fails twice in a row, then the generic Lua scheduler until it
 * fails twice, and after that no scheduler bit is requested. No call in this method brings the
 * chain back once it is exhausted, because native is no longer tried. LuaSpeedHook restarts it by
 * resetting the counters when speed is disabled.
 */
package app.speed;

import app.host.ToolkitConfig;
import app.host.ToolkitLog;

import com.mirezo.speed.SpeedNative;

/**
 * Cocos2d-x 倍速策略链协调器。
 *
 * <p>按配置或各策略的连续失败次数选择 native 调度、通用 Lua 调度、战斗 Patch 或 legacy 时间 Hook，
 * 交给 {@link SpeedNative} 执行，并根据返回的状态位更新失败计数。</p>
 */
public final class CocosSpeedStrategy {
    /**
     * Left null here. LuaSpeedHook creates the instance on demand.
     */
    public static CocosSpeedStrategy INSTANCE;

    /** Native 调度型策略连续失败阈值。 */
    static final int NATIVE_FAIL_THRESHOLD = 2;
    /** Lua 调度型策略连续失败阈值。 */
    static final int LUA_FAIL_THRESHOLD = 2;
    /** 战斗 Patch 连续失败阈值，达到后进入冷却。 */
    static final int BATTLE_FAIL_THRESHOLD = 5;

    /** Native 调度器连续失败次数（成功则清零）。 */
    public int nativeFailCount = 0;
    /** Lua 引擎注入连续失败次数（成功则清零）。 */
    public int luaFailCount = 0;
    /** 战斗 patch 连续失败次数。 */
    public int battleFailCount = 0;
    /** 战斗 patch 冷却期间的调用计数。 */
    public int battlePatchTicks = 0;
    /** 是否已经异步尝试过一次 LEGACY_COCOS_LUA_CC。 */
    public boolean asyncFallbackStarted = false;
    /** 最后一次选中的策略名；仅用于日志。 */
    public String strategyName = "AUTO";

    /** 选择策略并交给 native 执行；返回是否有策略成功。 */
    public boolean applySpeedStrategy(float speed, boolean battlePatch) {
        SpeedNative speedNative = SpeedNative.getInstance();

        // Null becomes empty and whitespace is trimmed, so an unset or padded value behaves as
        // expected.
        String strategy = ToolkitConfig.INSTANCE.strategy == null ? "" : ToolkitConfig.INSTANCE.strategy.trim();
        int methodMask;

        // 配置可显式指定策略。
        if ("native_scheduler_only".equalsIgnoreCase(strategy)) {
            // Request bits sent to native code, matching the names set beside them: 0x01 native
            // scheduler, 0x02 generic Lua scheduler, 0x04 battle patch, 0x08 frame-delta hook.
            methodMask = 0x01;
            strategyName = "NATIVE_SCHEDULER_ONLY";
        } else if ("legacy_only".equalsIgnoreCase(strategy)) {
            methodMask = 0;  // 直接走 legacy
            strategyName = "LEGACY_TIME_HOOK";
        } else if ("lua_battle_patch".equalsIgnoreCase(strategy)) {
            methodMask = 0x04;
            strategyName = "TARGET_LUA_BATTLE_PATCH";
        } else if ("frame_dt_experimental".equalsIgnoreCase(strategy)) {
            methodMask = 0x08;
            strategyName = "FRAME_DT_HOOK_EXPERIMENTAL";
        } else {
            // AUTO：native 调度连续失败后改用通用 Lua 调度，再失败则回退 legacy。
            if (nativeFailCount < NATIVE_FAIL_THRESHOLD) {
                methodMask = 0x01;
                strategyName = "NATIVE_SCHEDULER";
            } else if (luaFailCount < LUA_FAIL_THRESHOLD) {
                methodMask = 0x02;
                strategyName = "GENERIC_LUA_SCHEDULER";
            } else {
                methodMask = 0;
                strategyName = "LEGACY_TIME_HOOK";
            }
            // 战斗 Patch：连续 5 次失败后每 10 次调用才重试一次。
            if (battlePatch) {
                // Example: after five battle failures, calls one through nine skip the patch and
                // the tenth tries it and zeroes the tick count. A success clears battleFailCount
                // and restores attempts on every call.
                boolean tryPatch = (battleFailCount < BATTLE_FAIL_THRESHOLD);
                if (!tryPatch) {
                    battlePatchTicks++;
                    if (battlePatchTicks >= 10) {
                        battlePatchTicks = 0;
                        tryPatch = true;
                    }
                }
                if (tryPatch) methodMask |= 0x04;
            }
        }

        // Only legacy_only, or automatic mode with both chains exhausted and no battle bit added,
        // reaches here. Native code is not called and the method returns false.
        if (methodMask == 0) {
            strategyName = "LEGACY_TIME_HOOK";
            ToolkitLog.info("CocosStrategy", "fallback to LEGACY_TIME_HOOK, reason=lua_and_scheduler_failed");
            // 只异步尝试一次 LEGACY_COCOS_LUA_CC。
            if (battlePatch && !asyncFallbackStarted) {
                asyncFallbackStarted = true;
                ToolkitLog.info("CocosStrategy", "try LEGACY_COCOS_LUA_CC async, reason=strategy_chain_exhausted");
                if (speedNative.legacyMode) {
                    speedNative.executor.execute(new SpeedTimeTask(speed));
                }
            }
            return false;
        }

        int result = speedNative.applyCocosStrategy(speed, battlePatch, methodMask);
        boolean schedulerOk = (result & 0x02) != 0;
        boolean genericLuaOk = (result & 0x08) != 0;
        boolean battleOk = (result & 0x10) != 0;
        boolean battleLogged = (result & 0x20) != 0;
        boolean moduleMissing = (result & 0x04) != 0;

        // 更新各策略成功失败计数 + 失败回退日志。
        if ((methodMask & 0x01) != 0) {
            if (schedulerOk) {
                nativeFailCount = 0;
                // A native success also clears the Lua counter, so a later native failure streak
                // gets fresh Lua attempts.
                luaFailCount = 0;
            } else {
                nativeFailCount++;
                if (nativeFailCount >= NATIVE_FAIL_THRESHOLD) {
                    ToolkitLog.warn("CocosStrategy", "fallback to GENERIC_LUA_SCHEDULER, reason=native_scheduler_failed");
                }
            }
        }
        if ((methodMask & 0x02) != 0) {
            if (genericLuaOk) {
                luaFailCount = 0;
            } else {
                luaFailCount++;
                if (luaFailCount >= LUA_FAIL_THRESHOLD) {
                    ToolkitLog.warn("CocosStrategy", "fallback to LEGACY_TIME_HOOK, reason=lua_engine_missing_or_execute_failed");
                }
            }
        }
        if ((methodMask & 0x04) != 0) {
            if (battleOk) {
                battleFailCount = 0;
            } else {
                battleFailCount++;
                // The module-missing bit selects the reason text. Any other battle failure is
                // reported as a missing Lua engine.
                String reason = moduleMissing ? "module_or_field_not_found" : "lua_engine_missing";
                if (battleLogged || battleFailCount >= BATTLE_FAIL_THRESHOLD) {
                    ToolkitLog.info("CocosStrategy", "battle patch unavailable, reason=" + reason
                            + ", fails=" + battleFailCount);
                }
            }
        }

        // True when any of the three success bits is set.
        boolean ok = schedulerOk || genericLuaOk || battleOk;
        ToolkitLog.info("CocosStrategy",
                "cocos strategy=" + strategyName
                        + ", ok=" + ok
                        + ", status=" + SpeedNative.describeStatus(result)
                        + ", nativeFails=" + nativeFailCount
                        + ", genericLuaFails=" + luaFailCount
                        + ", battlePatchFails=" + battleFailCount);
        return ok;
    }
}
