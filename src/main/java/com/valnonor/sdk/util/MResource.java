package com.valnonor.sdk.util;

import android.content.Context;

/** Looks resources up by name in the host app's package. */
public class MResource {

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
