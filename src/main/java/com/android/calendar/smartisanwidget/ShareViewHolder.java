/*
 * Caches a share cell's icon and title views; position is set by ShareAdapter on every bind and
 * read by ShareClickListener to pick the target.
 */
package com.android.calendar.smartisanwidget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.calendar.R;

class ShareViewHolder {
    public ImageView iconView;
    public int position;
    public TextView titleView;

    public ShareViewHolder(View groupView) {
        this.titleView = (TextView) groupView.findViewById(R.id.icon_text);
        this.iconView = (ImageView) groupView.findViewById(R.id.icon_image);
    }
}
