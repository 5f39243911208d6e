/*
 * Agenda list view that adds long-press dragging through a DragController created in initialize.
 * Long item clicks go to that controller, and every draw lets the controller paint after the list
 * has drawn itself. setDragView hands the controller the DragSupportLayout to report to, so it
 * needs initialize to have run first. getHeaderDrawable returns the same controller.
 */
package com.android.calendar.month.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.android.calendar.agenda.BaseAgendaListView;
import com.draberen.calendar.R;

public class DragableBaseAgendaListView extends BaseAgendaListView implements OnItemLongClickListener {
    private DragController dragController;
    private Drawable headerDrawable2;

    public void setDragView(DragSupportLayout dragView) {
        this.dragController.setDragCallback(dragView);
    }

    public DragableBaseAgendaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DragableBaseAgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragableBaseAgendaListView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
        this.dragController = new DragController(this, getContext());
        setOnItemLongClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View child = getChildAt(0);
        // While getScrollState returns 2, a header drawable, loaded once and cached, is painted in
        // the strip just above the first visible child, spanning the full width.
        if (getScrollState() == 2) {
            if (this.headerDrawable2 == null) {
                this.headerDrawable2 = getResources().getDrawable(R.drawable.calendar_event_list_item_header);
            }
            this.headerDrawable2.setBounds(0, child.getTop() - this.headerDrawable2.getIntrinsicHeight(), getWidth(), child.getTop());
            this.headerDrawable2.draw(canvas);
        }
        // The controller draws last, on top of the list and the header.
        this.dragController.draw(canvas);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return this.dragController.onItemLongClick(parent, view, position, id);
    }

    public DragController getHeaderDrawable() {
        return this.dragController;
    }
}
