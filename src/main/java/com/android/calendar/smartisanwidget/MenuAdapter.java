/*
 * Feeds a MenuDialog list with one text row per item, pairing items and click listeners by index.
 * A row click goes through a MenuItemClickListener, which dismisses the dialog this adapter was
 * given by MenuDialog.showList and then runs the listener at the same position. Items must be
 * CharSequence and listeners View.OnClickListener, or the casts in getView and the click handler
 * fail.
 */
package com.android.calendar.smartisanwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context      context;
    private List         items         = new ArrayList();
    List                 itemListeners = new ArrayList();
    /**
     * Set through setDialog by MenuDialog.showList; while it is null, item clicks run their
     * listener without dismissing anything.
     */
    Dialog               dialog;

    /**
     * Both lists are required and must be the same size, so every row position has exactly one
     * listener; otherwise IllegalArgumentException is thrown.
     */
    public MenuAdapter(Context context, List items, List listeners) {
        this.context = context;
        this.items = items;
        this.itemListeners = listeners;
        if (items == null
                || listeners == null
                || items.size() != listeners.size()) {
            throw new IllegalArgumentException();
        }
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, which is enough because rows are looked up by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        // A recycled row is reused as is and only its text and listener are replaced.
        if (convertView == null) {
            itemView = (TextView)LayoutInflater.from(context).inflate(
                    R.layout.menu_dialog_list_item, null);
        } else {
            itemView = (TextView)convertView;
        }
        itemView.setText((CharSequence)items.get(position));
        // A new listener is bound on every call because a recycled view may have belonged to a
        // different position.
        itemView.setOnClickListener(new MenuItemClickListener(this, position, itemView));
        return itemView;
    }
}
