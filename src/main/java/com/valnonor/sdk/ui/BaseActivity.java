/*
 * Subclasses name their layout and views as strings, and onCreate resolves and sets the layout
 * before it calls init, so views can already be looked up by name when init runs.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * Activity whose layout and views are named by strings, resolved through MResource.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutId(this, getLayoutId()));
        init();
    }

    public abstract String getLayoutId();

    public abstract void init();

    /**
     * Turns the name into an id through MResource on every call, then does the usual id lookup.
     */
    public View findViewById(String idName) {
        return findViewById(MResource.getViewId(this, idName));
    }
}
