/*
 * Wraps an Android Dialog so that callers can pick a layout and wire its views by name in chained
 * calls. setLayout must run before any view lookup, because findView reads the inflated view.
 * create makes the dialog at most once per builder, so setLayout and show can both call it. The
 * dismiss hook reads dismissListener only when the dialog closes, so the listener may be set after
 * the dialog exists.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Dialog built from a layout named at runtime, with its views addressed by id name.
 */
public class DialogBuilder {
    public final Context context;
    public Dialog dialog;
    public View view;
    public DismissListener dismissListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the dialog only while none exists, so a second call returns the same one unchanged.
     */
    public DialogBuilder create() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // With no listener set, the dialog closes without calling anything.
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
        return this;
    }

    public DialogBuilder setLayout(String layoutName) {
        create();
        // The view is inflated with no parent, and each call replaces the dialog's content and the
        // view that findView searches.
        view = LayoutInflater.from(context).inflate(MResource.getLayoutId(context, layoutName), null);
        dialog.setContentView(view);
        return this;
    }

    public <V extends View> V findView(String idName) {
        // The cast is unchecked, so a wrong expected type fails only where the result is used as
        // that type.
        return (V) view.findViewById(MResource.getViewId(context, idName));
    }

    public DialogBuilder setText(String idName, String text) {
        ((TextView) findView(idName)).setText(text);
        return this;
    }

    public DialogBuilder setHidden(String idName, boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden view takes no room in the layout.
        findView(idName).setVisibility(hidden ? View.GONE : View.VISIBLE);
        return this;
    }

    public DialogBuilder setClickListener(String idName, final ButtonClickListener listener) {
        findView(idName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder itself is passed back, so the listener can dismiss it or read its
                // other views.
                listener.onClick(DialogBuilder.this, v);
            }
        });
        return this;
    }

    public DialogBuilder setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public void show() {
        create();
        dialog.show();
    }

    public void dismiss() {
        // Needs create, setLayout or show to have run first, because dialog is null until then.
        dialog.dismiss();
    }

    public interface ButtonClickListener {
        void onClick(DialogBuilder dialog, View clicked);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
