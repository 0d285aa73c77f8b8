package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Images from the network, plus the web-page, saved-setting and box-app helpers the windows use. */
public class ImageLoader {
    public static final String PREFS = "valnonor_sdk";

    /**
     * Fetches the image off the main thread and shows it; the view keeps what it shows when the
     * url is empty or the fetch fails. flag is passed by the callers (1 avatar, 0 float logo) and
     * every image is shown as it is.
     */
    public static void load(final String url, final ImageView imageView, int flag) {
        if (TextUtils.isEmpty(url)) return;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Logger.msg(url + ": " + e);
                }
            }
        });
    }

    /** Opens the page in the device's browser; the title is for callers' readability only. */
    public static void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.msg(title + ": " + e.getLocalizedMessage());
        }
    }

    public static void saveValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Starts the box app (UConstants.BOX_PACKAGE_NAME) on the given page, when it is installed. */
    public static void openWelfare(Context context, int page) {
        if (TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME)) return;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(UConstants.BOX_PACKAGE_NAME);
        if (intent == null) {
            Logger.msg(UConstants.BOX_PACKAGE_NAME + " is not installed");
            return;
        }
        intent.putExtra("page", page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
