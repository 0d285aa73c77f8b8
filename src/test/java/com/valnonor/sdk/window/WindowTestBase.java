package com.valnonor.sdk.window;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvito.sdk.ChannelTestSupport;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the user centre against its stand-in server on a plain activity, signed in as the server's
 * user, and reaches the windows the way a user does: through the floating button and the rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WindowTestBase {
    /**
     * Each test gets a fresh server, started in startUserCentre.
     */
    protected final UserCentreServer server = new UserCentreServer();
    protected Activity activity;

    @Before
    public void startUserCentre() throws Exception {
        // Set first, so every request from init onwards goes to this run's server.
        UConstants.setBaseUrl(server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnonorSDKManager.getInstance().init(activity, "1", "1");
        // Signs in as the server's user by setting the name directly, with no login request.
        UConstants.USERNAME = server.username;
    }

    @After
    public void stopUserCentre() {
        // Logout runs first, while the server still answers.
        ValnonorSDKManager.getInstance().logout();
        server.stop();
    }

    /** Taps the floating button, which opens the main window, and waits for its two requests. */
    protected void openMainWindow() throws Exception {
        ValnonorSDKManager.getInstance().showFloatView();
        FloatWindow.instance.findView("iv_float").performClick();
        // Waits for both requests: the balance text and the first laid-out row.
        until(() -> text("tv_ptb").length() > 0 && list("lv").getChildCount() > 0);
    }

    /** Idles the main looper while the request threads answer, until the condition holds. */
    protected void until(BooleanSupplier condition) throws Exception {
        ChannelTestSupport.waitFor(condition);
    }

    /** The topmost window's root view. */
    protected View top() {
        return top(activity);
    }

    /** The root view of the topmost window on the activity. */
    public static View top(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The last view added is the topmost window.
        return views.get(views.size() - 1);
    }

    protected int id(String idName) {
        return MResource.getViewId(activity, idName);
    }

    protected <V extends View> V find(String idName) {
        // Searches only the topmost window, so a view with the same id in a window beneath is
        // never found.
        return (V) top().findViewById(id(idName));
    }

    protected String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    protected ListView list(String idName) {
        return find(idName);
    }

    /** The rows of the topmost window's list, not counting the load-more footer. */
    protected int rows() {
        // getCount includes footer views, so they are subtracted: 10 rows plus a footer give 10.
        return list("lv").getCount() - list("lv").getFooterViewsCount();
    }

    /** Scrolls the topmost window's list to its last row, as a user's fling does. */
    protected void scrollToEnd() {
        // Selecting the last row stands in for a fling; idling then lets the list's scroll
        // handling run.
        list("lv").setSelection(rows() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(String idName) {
        find(idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the listener of the view as that window's first tap, past its fast-click guard. */
    protected void tap(String idName) {
        ((BaseWindow) listenerOf(idName)).lastClickTime = 0;
        click(idName);
    }

    /** The click listener of the view: for most rows, the window itself. */
    protected <L> L listenerOf(String idName) {
        return (L) shadowOf((View) find(idName)).getOnClickListener();
    }

    /** Taps a laid-out row of the topmost window's list. */
    protected void clickRow(int position) {
        ListView lv = list("lv");
        // performItemClick is handed the laid-out row view, so the position must be on screen.
        lv.performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View row(int position) {
        // Children are indexed from the first visible row; a row that is off screen gives null.
        return list("lv").getChildAt(position - list("lv").getFirstVisiblePosition());
    }

    protected String rowText(int position) {
        return ((TextView) row(position).findViewById(id("tv_title"))).getText().toString();
    }

    protected Dialog dialog() {
        // The latest dialog shown, even if it has since been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    protected <V extends View> V inDialog(String idName) {
        return (V) dialog().findViewById(id(idName));
    }

    protected void untilToast(final String text) throws Exception {
        // showedToast matches any toast shown so far, not only the latest.
        until(() -> ShadowToast.showedToast(text));
    }

    /** The page at the URL, as the web window's WebView would receive it. */
    protected String page(String url) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The \A delimiter reads the whole stream as one token; an empty page throws
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    protected String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // With nothing copied, getPrimaryClip is null and this throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
