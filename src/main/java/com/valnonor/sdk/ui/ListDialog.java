/*
 * Shows a plain list of GM item names and hands the tapped item to the listener. The list is read
 * again on the tap, so it has to keep its order while the dialog is open.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valnonor.sdk.domain.GMItemResult;

import java.util.List;

/**
 * Picker of one GM item by its name.
 */
public class ListDialog {
    public final Context context;
    public final List<GMItemResult.CBean.Item> items;
    public final ItemSelectListener listener;

    public ListDialog(Context context, List<GMItemResult.CBean.Item> items, ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void show() {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index in names, and that is the same as the item's
                // index in items because names was filled in list order.
                listener.onItemSelected(items.get(which));
            }
        }).show();
    }

    public interface ItemSelectListener {
        void onItemSelected(GMItemResult.CBean.Item item);
    }
}
