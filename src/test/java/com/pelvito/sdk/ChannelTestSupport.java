package com.pelvito.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvito.sdk.hook.ChannelHook;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared pieces of the channel SDK tests: an activity with chosen assets, the hook's state, a recording callback. */
public class ChannelTestSupport {

    /** An activity whose assets a test may replace, the way a differently packaged game would ship them. */
    public static class ChannelActivity extends Activity {
        /**
         * Static so it is in place before Robolectric builds the activity; every helper below sets
         * it, so assets chosen by one test never reach the next activity.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Null falls back to the assets the test build ships.
            return assets != null ? assets : super.getAssets();
        }
    }

    public static class RecordingCallback implements ISDKCallback {
        public final List<String> logins = new ArrayList<>();
        public final List<String> switches = new ArrayList<>();
        public final List<String> pays = new ArrayList<>();

        @Override
        public void onLogin(String json) {
            logins.add(json);
        }

        @Override
        public void onPay(String json) {
            pays.add(json);
        }

        @Override
        public void onSwitchAccount(String json) {
            switches.add(json);
        }
    }

    /** Starts an activity whose assets hold only the given channel.properties (none when null). */
    public static Activity activityWithChannelFile(String channelProperties) throws Exception {
        // The file is laid out like an APK, entries under "assets/", so addAssetPath can open it
        // as an asset source.
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // With no channel file a placeholder entry is written, because ZipOutputStream refuses
            // to close an archive with no entries.
            zip.putNextEntry(new ZipEntry(channelProperties == null ? "assets/readme.txt" : "assets/channel.properties"));
            zip.write(channelProperties == null ? new byte[0] : channelProperties.getBytes("UTF-8"));
            zip.closeEntry();
        }
        // The constructor and addAssetPath are hidden platform API, so both are reached by
        // reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        ChannelActivity.assets = assets;
        return Robolectric.buildActivity(ChannelActivity.class).setup().get();
    }

    /** A plain activity with the shipped assets. */
    public static Activity activity() {
        ChannelActivity.assets = null;
        return Robolectric.buildActivity(ChannelActivity.class).setup().get();
    }

    /** Forgets the hook's state, so the next PelvitoSDK.Init reads the channel again. */
    public static void resetHook() throws Exception {
        // All three fields are cleared together; otherwise Init finds the hook already set up and
        // keeps the previous channel.
        hookField("initialized").set(null, false);
        hookField("channelId").set(null, null);
        hookField("lastSdkInstance").set(null, null);
    }

    public static String channelId() throws Exception {
        return (String) hookField("channelId").get(null);
    }

    /** Init from a channel.properties naming the channel, as a game packaged for that channel ships it. */
    public static PelvitoSDK initOnChannel(String channelId, ISDKCallback callback) throws Exception {
        resetHook();
        return PelvitoSDK.Init(activityWithChannelFile("channel_id=" + channelId + "\n"), callback);
    }

    /**
     * The fields are private to ChannelHook, hence setAccessible.
     */
    private static Field hookField(String name) throws Exception {
        Field field = ChannelHook.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static WebView webOf(android.app.Dialog dialog) {
        // Relies on the WebView being the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper until the condition holds (background work answers on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so results
        // posted to it get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so a condition met during the final sleep still passes before the timeout
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
