/*
 * Bottom-anchored, full-width menu dialog with a title, an optional item list, an optional OK
 * button and a pair of cancel buttons of which only the right one is shown. All views are built in
 * the constructor, so titles, lists and buttons can be set before the dialog is shown. Cancel
 * buttons dismiss by default through a shared DismissClickListener; the OK button dismisses first
 * and then runs the caller's listener; list rows dismiss through the MenuAdapter once showList has
 * linked it to this dialog.
 */
package com.android.calendar.smartisanwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.calendar.R;

public class MenuDialog extends Dialog {
    private Context              context;
    private TextView             titleView        = null;
    private TextView             cancelRightButton     = null;
    private TextView             cancelLeftButton      = null;
    private TextView             okButton;
    private ListView             contentList      = null;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setupViews attaches it to the cancel buttons.
     */
    private View.OnClickListener buttonClickListener = new DismissClickListener(this);

    public MenuDialog(Context context) {
        super(context, R.style.MenuDialogTheme);
        this.context = context;
        // Views are looked up here rather than in onCreate, so every setter below works as soon as
        // the dialog is constructed.
        setupViews();
    }

    @Override
    public void setTitle(int resId) {
        // Unlike the Dialog default, the title goes into the layout's own TextView and not into
        // the window title.
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private void setupViews() {
        setContentView(R.layout.menu_dialog);
        titleView = (TextView)findViewById(R.id.title);

        cancelRightButton = (TextView)findViewById(R.id.btn_cancel_right);
        cancelRightButton.setOnClickListener(buttonClickListener);

        cancelLeftButton = (TextView)findViewById(R.id.btn_cancel_left);
        cancelLeftButton.setOnClickListener(buttonClickListener);
        // The left cancel button is always hidden and the right one shown; onWindowFocusChanged
        // reapplies this each time the window gains focus.
        showRightCancelButton();

        okButton = (TextView)findViewById(R.id.btn_ok);
        contentList = (ListView)findViewById(R.id.content_list);
        contentList.setDividerHeight(0);

        // The window sits at the bottom of the screen, spans its full width and is only as tall as
        // its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void showRightCancelButton() {
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
        cancelLeftButton.setVisibility(View.INVISIBLE);
        cancelRightButton.setVisibility(View.VISIBLE);
    }

    public void showList(MenuAdapter adapter) {
        contentList.setVisibility(View.VISIBLE);
        contentList.setAdapter(adapter);
        // The list is sized to its rows, so the dialog grows with the number of items.
        contentList.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
        contentList.setBackgroundResource(R.drawable.menu_dialog_background);
        // Linking the adapter back to this dialog is what lets a row click dismiss it.
        adapter.setDialog(this);
    }

    /**
     * Replaces the default dismiss listener on both cancel buttons, so after this call a cancel
     * click closes the dialog only if the given listener does so.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelRightButton.setOnClickListener(listener);
        cancelLeftButton.setOnClickListener(listener);
    }

    public void setOkButton(int resId, View.OnClickListener listener) {
        setOkButton(context.getText(resId), listener);
    }

    public void setOkButton(CharSequence title, View.OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(title);
        // The OK button becomes visible only through this call, and the caller's listener runs
        // after dismissal.
        okButton.setOnClickListener(new DismissThenClickListener(this, listener));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus triggers this; losing focus leaves the buttons unchanged.
        if (hasFocus) {
            showRightCancelButton();
        }
    }
}
