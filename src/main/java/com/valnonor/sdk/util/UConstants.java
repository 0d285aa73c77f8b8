package com.valnonor.sdk.util;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.window.BaseWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The user centre's shared state: the signed-in user and role, the switches, the server's URLs and
 * the open windows. BASE_URL is the one setting that points every request at a server; change it
 * with setBaseUrl so the page URLs derived from it follow.
 */
public class UConstants {
    public static String BASE_URL;
    /** Sent as the Referer of the web window's pages. */
    public static String REFERER_URL;
    public static String URL_AGREEMENT;
    public static String URL_POLICY;
    public static String URL_STATEMENT;
    public static String URL_SERVICE;
    public static String URL_GM_PERMISSION;
    public static String URL_WINDOW_LOGO;

    static {
        setBaseUrl("https://usercenter.valnonor.example/");
    }

    public static String APP_ID;
    public static String GAME_ID;
    public static String USERNAME;
    public static String SUB_USERNAME;
    /** The game's role, null until the game sets it. */
    public static RoleInfo ROLE;

    public static boolean AUTO_LOGIN;
    public static boolean SHOW_WINDOW = true;
    /** Which screen edge the floating button rests on. */
    public static boolean LEFT_WINDOW;
    public static String BOX_PACKAGE_NAME;
    public static int GM_PERMISSION;
    public static int GM_PERMISSION_TYPE;
    public static int PTB_SWITCH;

    private static final List<BaseWindow> WINDOWS = new ArrayList<>();

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        REFERER_URL = BASE_URL;
        URL_AGREEMENT = BASE_URL + "agreement.html";
        URL_POLICY = BASE_URL + "policy.html";
        URL_STATEMENT = BASE_URL + "statement.html";
        URL_SERVICE = BASE_URL + "service";
        URL_GM_PERMISSION = BASE_URL + "gm_permission";
        URL_WINDOW_LOGO = BASE_URL + "logo.png";
    }

    public static String getServiceUrl() {
        return URL_SERVICE + "?z=" + USERNAME + "&b=" + GAME_ID;
    }

    public static String getUrlUserCenter() {
        return BASE_URL + "user?z=" + USERNAME + "&b=" + GAME_ID;
    }

    public static void addWindow(BaseWindow window) {
        WINDOWS.add(window);
    }

    /**
     * Dismisses every open window; each one leaves the list when its exit animation ends. As the
     * main window's back arrow does, it then shows the floating button while the show-window
     * switch is on.
     */
    public static void removeAllWindows() {
        for (BaseWindow window : new ArrayList<>(WINDOWS)) {
            window.dismiss();
        }
        if (SHOW_WINDOW) {
            ValnonorSDKManager.getInstance().showFloatView();
        }
    }

    /** Drops the most recent window, the one whose exit animation just ended. */
    public static void removeWindow() {
        if (!WINDOWS.isEmpty()) {
            WINDOWS.remove(WINDOWS.size() - 1);
        }
    }
}
