package com.android.calendar.smartisanwidget;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler bound to one menu row: it dismisses the adapter's dialog when one is set, then
 * calls the listener stored at the row's position, passing the row's TextView. A listener entry
 * that is not a View.OnClickListener makes the cast fail.
 */
class MenuItemClickListener implements View.OnClickListener {
    final MenuAdapter adapter;
    final int position;
    final TextView itemView;

    MenuItemClickListener(MenuAdapter adapter, int position, TextView itemView) {
        this.adapter = adapter;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.dialog != null) {
            this.adapter.dialog.dismiss();
        }
        ((View.OnClickListener)this.adapter.itemListeners.get(this.position)).onClick(itemView);
    }
}
