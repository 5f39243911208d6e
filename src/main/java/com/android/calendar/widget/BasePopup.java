/*
 * Base for drop-down popups shown under an anchor view; subclasses supply the content through
 * createContentView and may override init, configurePopup, getBackground and getYOffset. Each call
 * to show builds a new PopupWindow, stores it in popup and shows it below the anchor. isShowing
 * and dismiss therefore act on the most recent window and do nothing before the first show.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.draberen.calendar.R;

public abstract class BasePopup {

    public Context context;
    public PopupWindow popup;
    protected LayoutInflater inflater;

    /**
     * init runs from this constructor, so an override runs before the subclass's own field
     * initializers and constructor body.
     */
    public BasePopup(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        init();
    }

    protected void init(){

    }

    public boolean isShowing(){
        if(popup != null){
            return popup.isShowing();
        }else{
            return false;
        }
    }

    protected void buildPopup(){
        final ViewGroup contentView = createContentView();

        final PopupWindow popupWindow = new PopupWindow(context);
        popup = popupWindow;
        popupWindow.setContentView(contentView);
        // configurePopup runs before the fixed settings below, so an override cannot change input
        // mode, outside touch, background or focus.
        configurePopup(popupWindow);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getBackground());
        popupWindow.setFocusable(true);
    }

    protected void configurePopup(PopupWindow popup){
        popup.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.icon_info_bubble_height));
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    protected Drawable getBackground() {
        return null;
    }

    public void show(View anchor){
        buildPopup();
        popup.showAsDropDown(anchor,0,getYOffset());
    }

    public void dismiss(){
        if(popup != null){
            popup.dismiss();
        }
    }

    protected abstract ViewGroup createContentView();

    protected int getYOffset(){
        return context.getResources().getDimensionPixelSize(R.dimen.editevent1_picker_y_offset);
    }

}
