package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.speed.SpeedEngine;
import app.speed.SpeedPanel;

import com.pelvito.sdk.GetDataImpl;
import com.ssy185.sdk.gamehelper.Jni;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.server.UserCentreServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program from MainActivity's buttons, against the stand-in user-centre server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UserCentreServer server;
    private MainActivity activity;

    @Before
    public void startProgram() throws Exception {
        server = new UserCentreServer();
        String base = server.start();
        UConstants.setBaseUrl(base);
        GetDataImpl.HOST = base.substring(0, base.length() - 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.tv_userInfo)).getText().toString();
    }

    /** Runs the main looper until the condition holds; requests answer from other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void initReachesInitNotifier() {
        assertEquals("初始化成功", shown());
    }

    @Test
    public void exitReachesExitNotifier() {
        click(R.id.btn_exit);
        assertEquals("退出成功", shown());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolkitButtonOpensPanelThatStartsAndStopsAcceleration() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Button bolt = (Button) content.getChildAt(content.getChildCount() - 1);
        bolt.performClick();
        SpeedPanel panel = (SpeedPanel) content.getChildAt(content.getChildCount() - 1);
        panel.toggleButton.performClick();
        assertTrue(SpeedEngine.getInstance().running);
        assertTrue(Jni.a().enabled);
        panel.toggleButton.performClick();
        assertFalse(SpeedEngine.getInstance().running);
        assertFalse(Jni.a().enabled);
    }
}
