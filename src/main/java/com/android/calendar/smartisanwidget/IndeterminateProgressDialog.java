package com.android.calendar.smartisanwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draberen.calendar.R;

/**
 * Indeterminate progress dialog with its own layout. A title, icon or message set before onCreate
 * is stored as pending and applied once the views exist.
 */
public class IndeterminateProgressDialog extends Dialog {
    private Context      context;
    private TextView     titleView;
    private ProgressBar  progressBar;
    private TextView     messageView;
    private CharSequence pendingTitle;
    private Drawable     pendingIcon;
    private CharSequence pendingMessage;

    public IndeterminateProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.smartisan_progress_dialog, null);
        titleView = (TextView)rootView.findViewById(R.id.progress_dialog_title);
        progressBar = (ProgressBar)rootView.findViewById(android.R.id.progress);
        messageView = (TextView)rootView.findViewById(R.id.message);
        progressBar.setIndeterminate(true);
        // The views are assigned by now, so these setters write straight to the views instead of
        // storing pending values again.
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
        if (pendingIcon != null) {
            setIcon(pendingIcon);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // requestFeature must run before content is set on the window, or the window throws. So
        // this stays ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setContentView(rootView);
        // A transparent window background means only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getText(resId));
    }

    /**
     * Sets the title; if called before onCreate, it is kept and applied there.
     */
    @Override
    public void setTitle(CharSequence title) {
        // A non-null progressBar marks that onCreate has run and titleView and messageView exist.
        // The title view becomes visible only once a title is set.
        if (progressBar != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            pendingTitle = title;
        }
    }

    /**
     * Set the drawable to be used in the indeterminate progress mode, since
     * {@link IndeterminateProgressDialog} has only a ProgressBar and no icon in the top left
     * corner. If called before onCreate, it is kept and applied there.
     *
     * @param icon the icon to use in indeterminate progress mode
     */
    public void setIcon(Drawable icon) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(icon);
        } else {
            pendingIcon = icon;
        }
    }
    

    /**
     * Sets the message to be displayed in the dialog.
     *
     * @param messageId The message resource ID to be displayed.
     */
    public void setMessage(int messageId) {
        setMessage(context.getText(messageId));
    }

    /**
     * Sets the message to be displayed in the dialog.
     *
     * @param message The message to be displayed.
     */
    public void setMessage(CharSequence message) {
        // Same pending rule as setTitle. The message view becomes visible only once a message is
        // set.
        if (progressBar != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            pendingMessage = message;
        }
    }

}
