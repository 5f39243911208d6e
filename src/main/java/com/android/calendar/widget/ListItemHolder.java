/*
 * Inflates a list row layout once and keeps its icon, content, sub-content and check views. The
 * holder stores itself as the root's tag, so it can be recovered from the view. The setters change
 * the text and visibility of those views.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.calendar.R;

public class ListItemHolder {

    private Context context;
    private View root;
    private ImageView leftIcon;
    private TextView content;
    private TextView subContent;
    private ImageView check;

    /**
     * Inflated with no parent, so the caller attaches the root; an id the layout lacks leaves that
     * field null.
     */
    public ListItemHolder(Context context, int layout) {
        this.context = context;
        root = LayoutInflater.from(this.context).inflate(layout, null);
        root.setTag(this);
        leftIcon = (ImageView)root.findViewById(R.id.left_icon);
        content = (TextView)root.findViewById(R.id.content);
        subContent = (TextView)root.findViewById(R.id.sub_content);
        check = (ImageView)root.findViewById(R.id.item_check);
    }

    public View getView() {
        return root;
    }

    public void setLeftIcon(int icon) {
        leftIcon.setImageResource(icon);
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftIconVisibility(int visibility) {
        leftIcon.setVisibility(visibility);
    }

    public void setContent(CharSequence value) {
        content.setText(value);
    }

    public void setContentAndHideSub(CharSequence value) {
        content.setText(value);
        subContent.setVisibility(View.GONE);
    }

    /**
     * Null or empty input leaves the sub line as it was, including any earlier text and
     * visibility.
     */
    public void setSubContent(CharSequence value) {
        if(value != null && !value.equals("")) {
            subContent.setText(value);
            subContent.setVisibility(View.VISIBLE);
        }
    }

}
