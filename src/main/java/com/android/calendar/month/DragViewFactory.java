/*
 * Builds the floating views shown while dragging: an agenda-item view whose title and icon come
 * from the drag's clip label, and a view holding a single image. Each view is inflated unattached,
 * added to the given parent, then measured without constraints and laid out at its own size. As a
 * result it already has a size when the caller positions it.
 */
package com.android.calendar.month;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.month.drag.DragSupportLinearLayout;
import com.draberen.calendar.R;

public class DragViewFactory {
    public static String COLOR_KEY = "DragAgendaColor";
    public static String DRAG_AGENDA_MIME_TYPE = "com.draberen.calendar/drag_agenda";
    public static String TITLE_KEY = "DragAgendaTitle";

    /**
     * Returns null unless the description carries DRAG_AGENDA_MIME_TYPE. The label must parse as a
     * URI with "title" and "img" query parameters. A missing or non-numeric img makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static View createDragAgendaView(ClipDescription description, Context context, ViewGroup parentView) {
        if (description == null || !description.hasMimeType(DRAG_AGENDA_MIME_TYPE)) {
            return null;
        }
        Uri parsed = Uri.parse(description.getLabel().toString());
        String title = parsed.getQueryParameter("title");
        int iconId = Integer.valueOf(parsed.getQueryParameter("img")).intValue();
        // Inflating with attachToRoot false still applies parentView's layout params; the view is
        // then attached explicitly on the next line.
        View floatView = LayoutInflater.from(context).inflate(R.layout.dragging_agenda, parentView, false);
        parentView.addView(floatView);
        ((ImageView) floatView.findViewById(R.id.imageview_agenda)).setImageResource(R.drawable.white_dot);
        ImageView imageView = (ImageView) floatView.findViewById(R.id.imageview_title);
        TextView titleView = (TextView) floatView.findViewById(R.id.event_title);
        // An icon id of 0 means no title icon, and GONE removes it from layout. Any other id is
        // shown at the drag_icon dimensions, and the title padding is cleared.
        if (iconId != 0) {
            imageView.setImageResource(iconId);
            imageView.setVisibility(View.VISIBLE);
            imageView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.drag_icon_height);
            imageView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.drag_icon_width);
            titleView.setPadding(0, 0, 0, 0);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }
        titleView.setText(title);
        // The title is capped at 300 pixels. Measuring with UNSPECIFIED on both axes then gives
        // the view its natural size within that cap.
        titleView.setMaxWidth(300);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        return floatView;
    }

    /**
     * The drawable for imageId becomes the background of drag_img. The layout's root must be a
     * DragSupportLinearLayout, or the cast throws ClassCastException.
     */
    public static DragSupportLinearLayout createDragImageView(int imageId, ViewGroup parentView, Context context) {
        DragSupportLinearLayout floatView = (DragSupportLinearLayout) LayoutInflater.from(context).inflate(R.layout.dragging_img, parentView, false);
        floatView.findViewById(R.id.drag_img).setBackground(context.getResources().getDrawable(imageId));
        parentView.addView(floatView);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        return floatView;
    }
}
