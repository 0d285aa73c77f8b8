/*
 * Builds a dark, rounded, vertical control panel where the user sets a speed from a coarse level
 * in 0.5 steps plus a fine offset in 0.01 steps, then starts or stops applying it. The plus and
 * minus buttons change baseSpeed or fineOffset and move the matching SeekBar. Each SeekBar's
 * listener is handed this panel. updateSpeedText combines the two values into speed, refreshes the
 * labels and, while accelerating, forwards the value to SpeedEngine and SpeedNative. onToggleClick
 * re-detects the hook type from the top Activity before dispatching. buildUi must run before any
 * callback, since the callbacks use the views it creates.
 */
package app.speed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.host.ToolkitLog;
import com.mirezo.core.ToolkitInit;
import com.mirezo.speed.SpeedNative;

import java.util.Locale;

/**
 * 加速控制面板
 * <p>
 * 变速机制：
 *   baseSpeed 粗调级别: 0.5, 1.0, 1.5, … max
 *   fineOffset 微调偏移: 拖动 0~0.99 加到 base 上
 *   final speed = min(baseSpeed + fineOffset, maxSpeed)
 */
public final class SpeedPanel extends LinearLayout {

    /**
     * Caps both the coarse level and the combined speed, and sets the coarse SeekBar range: 10.0
     * gives a max progress of 20.
     */
    public float maxSpeed = 10.0f;

    public TextView    speedText;      // 合计速度显示
    public Button      toggleButton;   // 开启/停止按钮
    public TextView    statusText;     // 状态文字
    public TextView    fineText;       // 微调偏移显示
    public SeekBar     coarseSeekBar;  // 粗调滑块 (0~maxSpeed*2, 步长0.5)
    public SeekBar     fineSeekBar;    // 微调滑块 (0~99, 步长0.01, max=0.99)

    public float baseSpeed = 1.0f;     // 粗调级别 (0.5, 1.0, 1.5, …)
    public float fineOffset = 0.0f;    // 微调偏移 (0.00 ~ 0.99)
    /**
     * Combined value written only by updateSpeedText and read by onToggleClick when acceleration
     * starts; it holds 1.0 until the first recompute.
     */
    public float speed     = 1.0f;
    /**
     * Panel-side on/off state, flipped only in onToggleClick; while it is true, every
     * updateSpeedText call pushes the new speed to the engine.
     */
    public boolean accelerating = false;

    /**
     * maxSpeed is assigned before buildUi because the coarse SeekBar's max is derived from it, so
     * the 10.0 default only matters if the field is read before this line.
     */
    public SpeedPanel(float maxSpeed, Activity act) {
        super(act);
        this.maxSpeed = maxSpeed;
        setOrientation(VERTICAL);
        setPadding(dp(12), dp(8), dp(12), dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xD9000000);
        bg.setCornerRadius(dp(12));
        setBackground(bg);
        buildUi(act);
    }

    // ===== UI 构建 =====
    public final void buildUi(Activity act) {
        // ── 速度显示（合计） ──
        speedText = new TextView(act);
        speedText.setText("速度: 1.0x");
        speedText.setTextColor(0xFFFFFFFF);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        speedText.setGravity(Gravity.CENTER);
        addView(speedText, new LayoutParams(LayoutParams.MATCH_PARENT, dp(28)));

        // ── 粗调行: [ – ]  [ Slider ]  [ + ] ──
        LinearLayout coarseRow = new LinearLayout(act);
        coarseRow.setOrientation(LinearLayout.HORIZONTAL);
        coarseRow.setGravity(Gravity.CENTER_VERTICAL);

        Button cMinus = createButton(act, "−", 0x80808080);
        cMinus.setOnClickListener(this::onCoarseDecrease);
        coarseRow.addView(cMinus, new LayoutParams(dp(36), dp(36)));

        coarseSeekBar = new SeekBar(act);
        // The cast truncates, so a maxSpeed of 2.75 gives 5 steps (2.5x) rather than 5.5.
        coarseSeekBar.setMax((int) (maxSpeed * 2));    // 步长0.5: 0~(max*2)
        // Set before the listener is attached, so this initial progress reaches no listener; it
        // matches the baseSpeed default of 1.0.
        coarseSeekBar.setProgress(2);                  // 2 → 1.0x
        coarseSeekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));
        LinearLayout.LayoutParams cp = new LayoutParams(0, dp(28), 1.0f);
        cp.setMargins(dp(8), 0, dp(8), 0);
        coarseRow.addView(coarseSeekBar, cp);

        Button cPlus = createButton(act, "＋", 0x80808080);
        cPlus.setOnClickListener(this::onCoarseIncrease);
        coarseRow.addView(cPlus, new LayoutParams(dp(36), dp(36)));
        LayoutParams crp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        crp.topMargin = dp(4);
        addView(coarseRow, crp);

        // ── 微调偏移显示 ──
        fineText = new TextView(act);
        fineText.setText("微调: +0.00x");
        fineText.setTextColor(0xCCFFFFFF);
        fineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        fineText.setGravity(Gravity.CENTER);
        LayoutParams ftp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(22));
        ftp.topMargin = dp(2);
        addView(fineText, ftp);

        // ── 微调行: [ – ]  [ Slider ]  [ + ] ──
        LinearLayout fineRow = new LinearLayout(act);
        fineRow.setOrientation(LinearLayout.HORIZONTAL);
        fineRow.setGravity(Gravity.CENTER_VERTICAL);

        Button fMinus = createButton(act, "−", 0x806699CC);
        fMinus.setOnClickListener(this::onFineDecrease);
        fineRow.addView(fMinus, new LayoutParams(dp(36), dp(36)));

        fineSeekBar = new SeekBar(act);
        fineSeekBar.setMax(99);          // 步长0.01: 0~99
        // As with the coarse bar, progress is set before the listener exists, so only later
        // changes notify ScaleSeekListener.
        fineSeekBar.setProgress(0);
        fineSeekBar.setOnSeekBarChangeListener(new ScaleSeekListener(this));
        LinearLayout.LayoutParams fp = new LayoutParams(0, dp(28), 1.0f);
        fp.setMargins(dp(8), 0, dp(8), 0);
        fineRow.addView(fineSeekBar, fp);

        Button fPlus = createButton(act, "＋", 0x806699CC);
        fPlus.setOnClickListener(this::onFineIncrease);
        fineRow.addView(fPlus, new LayoutParams(dp(36), dp(36)));
        addView(fineRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        // ── 开启加速按钮 ──
        toggleButton = new Button(act);
        toggleButton.setText("▶ 开始加速");
        toggleButton.setTextColor(0xFFFFFFFF);
        toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        styleButton(toggleButton, 0xFF33CC66);
        toggleButton.setOnClickListener(this::onToggleClick);
        LayoutParams tbp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(38));
        tbp.topMargin = dp(6);
        addView(toggleButton, tbp);

        // ── 状态文字 ──
        statusText = new TextView(act);
        statusText.setText("未加速");
        statusText.setTextColor(0x99FFFFFF);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        statusText.setGravity(Gravity.CENTER);
        LayoutParams sp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(20));
        sp.topMargin = dp(2);
        addView(statusText, sp);

        // ── 警告文字 ──
        TextView warn = new TextView(act);
        warn.setText("⚠ 本加速建议对单机游戏使用\n其他游戏会有违反游戏规则的风险，请玩家自行承担结果");
        warn.setTextColor(0xFFFFAA33);
        warn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        warn.setGravity(Gravity.CENTER);
        warn.setLineSpacing(dp(3), 1.0f);
        warn.setMinLines(3);
        warn.setPadding(dp(10), dp(8), dp(10), dp(8));
        warn.setVisibility(VISIBLE);
        GradientDrawable wbg = new GradientDrawable();
        wbg.setColor(0x40FF9900);
        wbg.setCornerRadius(dp(8));
        wbg.setStroke(dp(2), 0x99FFAA33);
        warn.setBackground(wbg);
        LayoutParams wp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wp.topMargin = dp(10);
        wp.bottomMargin = dp(4);
        addView(warn, wp);

        // All views now exist, so the labels are rewritten from the fields (speed becomes
        // "1.00x"); accelerating is still false, so nothing is sent to the engine.
        updateSpeedText();
    }

    // ===== 回调 =====

    private void onCoarseIncrease(View v) {
        float newBase = baseSpeed + 0.5f;
        // Clamps to [0.5, maxSpeed]: at 9.5 with maxSpeed 10 one press gives 10.0, and a further
        // press gives 10.5, clamped back to 10.0. If maxSpeed is below 0.5, the outer max still
        // yields 0.5.
        newBase = Math.max(0.5f, Math.min(newBase, maxSpeed));
        baseSpeed = newBase;
        // Progress is twice the level (10.0 → 20). This method does not call updateSpeedText
        // itself, so labels and the engine change only through the coarse listener's reaction.
        coarseSeekBar.setProgress((int) (baseSpeed * 2));
    }

    private void onCoarseDecrease(View v) {
        float newBase = baseSpeed - 0.5f;
        // The floor keeps the level at 0.5 or above: from 0.5 a press gives 0.0, clamped to 0.5,
        // so progress stays 1.
        newBase = Math.max(0.5f, Math.min(newBase, maxSpeed));
        baseSpeed = newBase;
        coarseSeekBar.setProgress((int) (baseSpeed * 2));
    }

    private void onFineIncrease(View v) {
        float newOff = fineOffset + 0.01f;
        // Clamped to [0, 0.99]: 0.99 + 0.01 = 1.00 becomes 0.99 again.
        newOff = Math.max(0.0f, Math.min(newOff, 0.99f));
        fineOffset = newOff;
        // Rounding instead of a cast absorbs float drift from repeated 0.01 steps, where a value
        // such as 28.999 would otherwise truncate to 28.
        fineSeekBar.setProgress(Math.round(fineOffset * 100));
    }

    private void onFineDecrease(View v) {
        float newOff = fineOffset - 0.01f;
        newOff = Math.max(0.0f, Math.min(newOff, 0.99f));
        fineOffset = newOff;
        fineSeekBar.setProgress(Math.round(fineOffset * 100));
    }

    private void onToggleClick(View v) {
        // The flag is flipped first so the branch below acts on the new state.
        accelerating = !accelerating;
        ToolkitLog.info("SpeedPanel", "toggleAcceleration accelerating=" + accelerating + ", speed=" + speed);
        if (accelerating) {
            SpeedEngine engine = SpeedEngine.getInstance();
            ToolkitLog.info("SpeedEngine", "startSpeed speed=" + speed + ", hookType=" + engine.hookType);
            // 按当前顶层 Activity 重新判定挂钩类型
            try {
                // The hook type is re-detected on every start. Failures and a missing Activity are
                // only logged, so the start continues with the previously stored hookType.
                Activity topActivity = ToolkitInit.getTopActivity();
                if (topActivity == null) {
                    ToolkitLog.warn("SpeedEngine", "refreshHookByTopActivityIfNeeded top activity null");
                } else {
                    int detected = SpeedEngine.detectEngineType(topActivity);
                    if (detected != engine.hookType) {
                        engine.applyHook(topActivity, detected, "refreshHookByTopActivityIfNeeded");
                    }
                }
            } catch (Throwable t) {
                ToolkitLog.warnWithThrowable("SpeedEngine", "refreshHookByTopActivityIfNeeded failed", t);
            }
            // The engine speed and flag are set before dispatch, so setTimeScale and the hooks below
            // see the current value.
            engine.speed = speed;
            engine.running = true;
            // Read after the possible applyHook, so dispatch uses the re-detected type. Type 8
            // goes only to the Cocos hook; 1 goes to the Lua hook plus queued native calls; 5–7
            // and 9 apply the time scale with queued native calls; any other type uses the
            // synchronous native calls, then the time scale.
            int hookType = engine.hookType;
            if (hookType == 8) {
                CocosJsbSpeedHook.INSTANCE.setSpeed(speed, true);
            } else if (hookType == 1) {
                // The Lua hook is created lazily on first use. The update path repeats this
                // check.
                if (LuaSpeedHook.INSTANCE == null) {
                    LuaSpeedHook.INSTANCE = new LuaSpeedHook();
                }
                LuaSpeedHook.INSTANCE.setSpeed(speed, true);
                SpeedNative.getInstance().setSpeedAsync(speed);
                SpeedNative.getInstance().setEnabledAsync(true);
            } else if (hookType == 5 || hookType == 6 || hookType == 7) {
                engine.setTimeScale(speed, true);
                SpeedNative.getInstance().setSpeedAsync(speed);
                SpeedNative.getInstance().setEnabledAsync(true);
                ToolkitLog.info("SpeedEngine", "H5 speed applied immediately, native fallback queued type=" + engine.hookType);
            } else if (hookType != 9) {
                SpeedNative.getInstance().setSpeed(speed);
                SpeedNative.getInstance().setEnabled(true);
                engine.setTimeScale(speed, true);
            } else {
                SpeedNative.getInstance().setSpeedAsync(speed);
                SpeedNative.getInstance().setEnabledAsync(true);
                engine.setTimeScale(speed, true);
                ToolkitLog.info("SpeedEngine", "global native time start queued with WebView lifecycle fallback");
            }
            toggleButton.setText("■ 停止加速");
            styleButton(toggleButton, 0xFFE64D4D);
            // Locale.US keeps the decimal point a dot whatever the device locale, giving for
            // example "加速中 2.50x".
            statusText.setText("加速中 " + String.format(Locale.US, "%.2fx", speed));
        } else {
            // Stopping is delegated entirely to stopSpeed. baseSpeed and fineOffset are kept, so
            // the next start reuses the same speed.
            SpeedEngine.getInstance().stopSpeed();
            toggleButton.setText("▶ 开始加速");
            styleButton(toggleButton, 0xFF33CC66);
            statusText.setText("未加速");
        }
    }

    // ===== 辅助 =====

    public final void updateSpeedText() {
        // 合计速度 = 粗调 + 微调（不超过 maxSpeed）
        speed = Math.min(baseSpeed + fineOffset, maxSpeed);
        // speed has just been recomputed: a base of 9.5 plus an offset of 0.99 with maxSpeed 10
        // gives min(10.49, 10) = 10.00x. speedText is used without a null check, so this must not
        // run before buildUi has created it.
        speedText.setText("速度: " + String.format(Locale.US, "%.2fx", speed));
        if (fineText != null) {
            fineText.setText("微调: +" + String.format(Locale.US, "%.2fx", fineOffset));
        }
        if (statusText != null && accelerating) {
            statusText.setText("加速中 " + String.format(Locale.US, "%.2fx", speed));
        }
        if (accelerating) {
            // 加速中实时下发新速度
            SpeedEngine engine = SpeedEngine.getInstance();
            ToolkitLog.info("SpeedEngine", "setSpeed speed=" + speed + ", accelerating=" + engine.running + ", hookType=" + engine.hookType);
            // engine.speed is stored even when the engine is not running; dispatch below needs
            // both accelerating and engine.running.
            engine.speed = speed;
            if (engine.running) {
                // Mirrors the start dispatch in onToggleClick but only sends the speed: the native
                // enable calls are not repeated, since acceleration is already on.
                int hookType = engine.hookType;
                if (hookType == 8) {
                    CocosJsbSpeedHook.INSTANCE.setSpeed(speed, true);
                } else if (hookType == 1) {
                    if (LuaSpeedHook.INSTANCE == null) {
                        LuaSpeedHook.INSTANCE = new LuaSpeedHook();
                    }
                    LuaSpeedHook.INSTANCE.setSpeed(speed, true);
                    SpeedNative.getInstance().setSpeedAsync(speed);
                } else if (hookType == 5 || hookType == 6 || hookType == 7) {
                    engine.setTimeScale(speed, true);
                    SpeedNative.getInstance().setSpeedAsync(speed);
                    ToolkitLog.info("SpeedEngine", "H5 speed updated immediately, native fallback queued type=" + engine.hookType);
                } else if (hookType != 9) {
                    SpeedNative.getInstance().setSpeed(speed);
                    engine.setTimeScale(speed, true);
                } else {
                    SpeedNative.getInstance().setSpeedAsync(speed);
                    engine.setTimeScale(speed, true);
                    ToolkitLog.info("SpeedEngine", "global native time speed queued with WebView lifecycle fallback");
                }
            }
        }
    }

    public final int dp(float v) {
        // Converts density-independent pixels to pixels using the current display density,
        // truncated to an int: at density 2.75, dp(12) gives 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Builds a round button with zero padding so the single glyph fits inside the 36dp square it
     * is given.
     */
    public static Button createButton(Activity act, String text, int color) {
        Button btn = new Button(act);
        btn.setText(text);
        btn.setTextColor(0xFFFFFFFF);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btn.setPadding(0, 0, 0, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        btn.setBackground(bg);
        return btn;
    }

    /**
     * Replaces the button's background with a new rounded drawable. onToggleClick uses it to
     * switch between green for start and red for stop.
     */
    public final void styleButton(Button btn, int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        btn.setBackground(bg);
    }

}
