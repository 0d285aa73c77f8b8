package app.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import app.host.ToolkitConfig;
import app.host.ToolkitLog;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.mirezo.core.ToolkitInit;
import com.mirezo.speed.SpeedNative;
import com.ssy185.sdk.gamehelper.Jni;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speed toolkit as ToolkitInit starts it: detection and hook install, the panel, each route, the debug switch. */
@RunWith(RobolectricTestRunner.class)
public class SpeedToolkitTest {
    public static class PlainActivity extends Activity {}

    public static class CocosCreatorActivity extends Activity {}

    public static class Cocos2dxLuaActivity extends Activity {}

    public static class UnityGameActivity extends Activity {}

    public static class WebActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new WebView(this));
        }
    }

    @Before
    public void startToolkit() {
        ToolkitConfig.INSTANCE.mode = 0;
        ToolkitConfig.INSTANCE.maxSpeed = 10.0f;
        ToolkitLog.debugEnabled = false;
        SpeedEngine.INST = null;
        SpeedNative.instance = null;
        LuaSpeedHook.INSTANCE = null;
        CocosSpeedStrategy.INSTANCE = null;
        CocosJavascriptJavaBridge.lastScript = null;
        Jni jni = Jni.a();
        jni.speed = jni.luaTimeScale = 1.0f;
        jni.enabled = jni.logEnabled = false;
        jni.hookType = 0;
        jni.libPath = null;
        ToolkitInit.init(RuntimeEnvironment.getApplication());
    }

    private static Activity start(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Taps the bolt button that ToolkitInit put on the activity, and returns the panel it shows. */
    private static SpeedPanel openPanel(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) content.getChildAt(i).performClick();
        }
        return (SpeedPanel) content.getChildAt(content.getChildCount() - 1);
    }

    /** Presses "+" of the coarse (row 1) or fine (row 3) row. */
    private static void plus(SpeedPanel panel, int row, int times) {
        View button = ((ViewGroup) panel.getChildAt(row)).getChildAt(2);
        for (int i = 0; i < times; i++) button.performClick();
    }

    private static void drainNative() throws Exception {
        SpeedNative.getInstance().executor.submit(() -> {}).get();
    }

    @Test
    public void detectionGivesTypeAndInitInstallsHookThroughNative() {
        ToolkitConfig.INSTANCE.mode = 4;
        Activity plain = start(PlainActivity.class);
        assertEquals(4, SpeedEngine.getInstance().hookType);
        assertTrue(SpeedNative.getInstance().hookInstalled);
        assertEquals(4, Jni.a().hookType);
        assertEquals("/system/lib/libc.so", Jni.a().libPath);
        assertTrue(Jni.a().hookConfig.contains("\"unityTimeScale\":1"));

        ToolkitConfig.INSTANCE.mode = 0;
        assertEquals(8, SpeedEngine.detectEngineType(start(CocosCreatorActivity.class)));
        assertEquals(7, SpeedEngine.detectEngineType(start(WebActivity.class)));
        assertEquals(1, SpeedEngine.detectEngineType(start(Cocos2dxLuaActivity.class)));
        assertEquals(0, SpeedEngine.detectEngineType(plain));
    }

    @Test
    public void panelTotalsSlidersAndButtonsClampedAtMaxSpeed() {
        Activity activity = start(PlainActivity.class);
        SpeedPanel panel = openPanel(activity);
        plus(panel, 1, 2);
        plus(panel, 3, 3);
        assertEquals("速度: 2.03x", panel.speedText.getText().toString());
        panel.fineSeekBar.setProgress(50);
        assertEquals("速度: 2.50x", panel.speedText.getText().toString());
        panel.coarseSeekBar.setProgress(20);
        plus(panel, 1, 1);
        assertEquals("速度: 10.00x", panel.speedText.getText().toString());

        openPanel(activity);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void cocosCreatorJsbBridgeGetsSpeedScriptThenDisabledOnStop() {
        SpeedPanel panel = openPanel(start(CocosCreatorActivity.class));
        plus(panel, 1, 2);
        panel.toggleButton.performClick();
        assertTrue(CocosJavascriptJavaBridge.lastScript.contains("R.__toolkitSpeed=2.0;R.__toolkitSpeedEnabled=true;"));
        plus(panel, 3, 1);
        assertTrue(CocosJavascriptJavaBridge.lastScript.contains("R.__toolkitSpeed=2.01;"));
        panel.toggleButton.performClick();
        assertTrue(CocosJavascriptJavaBridge.lastScript.contains("R.__toolkitSpeed=1.0;R.__toolkitSpeedEnabled=false;"));
    }

    private static String injected(WebView webView) {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String b64 = js.substring(js.indexOf("atob('") + 6, js.indexOf("')"));
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    /** Runs the script on a page with one same-origin frame; returns the delay the frame's own timer gets for 100 ms. */
    private static double frameTimerDelay(String script) {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            String page = "var console={log:function(){}},setInterval=function(){};function win(){return{Date:{now:function(){return 0;}},"
                    + "frames:[],location:{},addEventListener:function(){},setInterval:function(){},setTimeout:function(f,d){this.delay=d;}};}"
                    + "var window=win(),frame=win();window.frames=[frame];";
            Object delay = cx.evaluateString(cx.initStandardObjects(), page + script
                    + ";window.__sg_syncFrames();window.__sg_syncFrames();frame.setTimeout(function(){},100);frame.delay", "page", 1, null);
            return ((Number) delay).doubleValue();
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /** The WebView type (7, as detected), then global native time (9, as configured) on the same page. */
    @Test
    public void webViewAndGlobalTypesGetInjectionScriptAndNativeSpeed() throws Exception {
        Activity activity = start(WebActivity.class);
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SpeedPanel panel = openPanel(activity);
        plus(panel, 1, 2);
        for (int mode : new int[] {0, 9}) {
            ToolkitConfig.INSTANCE.mode = mode;
            panel.toggleButton.performClick();
            drainNative();
            assertEquals(mode == 0 ? 7 : 9, SpeedEngine.getInstance().hookType);
            assertTrue(injected(webView).contains("R.__sg_setSpeed(2.0);R.__sg_setEnable(true);"));
            assertEquals(50.0, frameTimerDelay(injected(webView)), 0);
            assertEquals(2.0f, Jni.a().speed, 0f);
            assertTrue(Jni.a().enabled);
            plus(panel, 3, 1);
            drainNative();
            assertTrue(injected(webView).contains("R.__sg_setSpeed(2.01);R.__sg_setEnable(true);"));
            assertEquals(2.01f, Jni.a().speed, 0f);
            panel.toggleButton.performClick();
            drainNative();
            assertTrue(injected(webView).contains("R.__sg_setSpeed(1.0);R.__sg_setEnable(false);"));
            assertFalse(Jni.a().enabled);
            panel.fineSeekBar.setProgress(0);
        }
    }

    @Test
    public void cocos2dxLuaChainFallsBackToLegacyAndNativeGetsSpeed() throws Exception {
        SpeedPanel panel = openPanel(start(Cocos2dxLuaActivity.class));
        assertEquals(1, Jni.a().hookType);
        plus(panel, 1, 2);
        panel.toggleButton.performClick();
        // Native scheduler, generic Lua and battle patch each fail here, one apply a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        drainNative();
        assertTrue(CocosSpeedStrategy.INSTANCE.asyncFallbackStarted);
        assertEquals(2.0f, Jni.a().luaTimeScale, 0f);
        assertEquals(2.0f, Jni.a().speed, 0f);
        assertTrue(Jni.a().enabled);

        plus(panel, 3, 1);
        drainNative();
        assertEquals(2.01f, Jni.a().speed, 0f);
        panel.toggleButton.performClick();
        drainNative();
        assertFalse(Jni.a().enabled);
        assertFalse(LuaSpeedHook.INSTANCE.enabled);
        assertFalse(CocosSpeedStrategy.INSTANCE.asyncFallbackStarted);
    }

    @Test
    public void nativeTypeHoldsSpeedAndEnabled() {
        SpeedPanel panel = openPanel(start(UnityGameActivity.class));
        assertEquals(2, SpeedEngine.getInstance().hookType);
        plus(panel, 1, 2);
        panel.toggleButton.performClick();
        assertEquals(2.0f, Jni.a().speed, 0f);
        assertTrue(Jni.a().enabled);
        plus(panel, 3, 1);
        assertEquals(2.01f, Jni.a().speed, 0f);
        panel.toggleButton.performClick();
        assertFalse(Jni.a().enabled);
    }

    @Test
    public void debugSwitchReachesNative() {
        start(PlainActivity.class);
        ToolkitLog.setDebugEnabled(true);
        assertTrue(Jni.a().logEnabled);
        ToolkitLog.setDebugEnabled(false);
        assertFalse(Jni.a().logEnabled);
    }
}
