/*
 * Horizontal, vertically centred row that inflates a title and a content TextView into itself and
 * can take both texts from the rowTitle and rowContent XML attributes. Only the two constructors
 * that take attributes call init, so only they inflate the row and bind titleView and contentView.
 * The setters then change the texts; the String setters ignore null and keep the current text.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.calendar.R;

public class OneRowLayout extends LinearLayout {
    protected TextView titleView;
    protected TextView contentView;

    public OneRowLayout(Context context) {
        super(context);
    }

    public OneRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A defStyle of 0 makes attribute lookup use only the XML attributes and the theme.
        init(context, attrs, 0);
    }

    public OneRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // this row's own children.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.one_row_item_layout, this,
                true);
        titleView = (TextView)layoutView.findViewById(R.id.title);
        contentView = (TextView)layoutView.findViewById(R.id.content);

        // The two strings are read before recycle, since a TypedArray must not be used after it is
        // returned.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OneRowLayout, defStyle, 0);
        String title = a.getString(R.styleable.OneRowLayout_rowTitle);
        String content = a.getString(R.styleable.OneRowLayout_rowContent);
        a.recycle();
        // A missing attribute reads as null and leaves the inflated layout's text in place.
        if (title != null) {
            titleView.setText(title);
        }

        if (content != null) {
            contentView.setText(content);
        }
    }

    public void setTitle(String title) {
        // Null is ignored, so it cannot blank the title; an empty string can.
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int id) {
        // Unlike the String overload, there is no null check here.
        String title = getContext().getResources().getString(id);
        titleView.setText(title);
    }

    public void setContent(String content) {
        if (content != null) {
            contentView.setText(content);
        }
    }
}
