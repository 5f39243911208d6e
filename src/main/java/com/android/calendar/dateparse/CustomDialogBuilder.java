/*
 * AlertDialog builder that puts title, message, body and buttons into its own inflated
 * custom_dialog layout instead of the platform's areas. The views are inflated and set as the
 * dialog view in the constructor, so every setter works straight after construction. The dialog it
 * creates spans the full window width. newDialog applies the light device-default theme first.
 */
package com.android.calendar.dateparse;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.calendar.R;

public class CustomDialogBuilder extends AlertDialog.Builder {
    private View dialogView;
    private LayoutInflater inflater;
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private Button button;


    /**
     * The four setMessage and setTitle overrides route the standard builder calls to the custom
     * views, so callers using the AlertDialog API still fill this layout.
     */
    @Override
    public AlertDialog.Builder setMessage(int messageResId) {
        return setMessageResId(messageResId);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setTitle(int titleResId) {
        return setTitleResId(titleResId);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }


    /**
     * initViews must run here so that the view fields are set before any setter is called.
     */
    public CustomDialogBuilder(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.custom_dialog, null);
        // The whole custom layout becomes the dialog's content view. The platform title and
        // message areas stay unused.
        setView(dialogView);
        titleView = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
        contentLayout = (LinearLayout) dialogView.findViewById(R.id.custom_dialog_content);
        messageView = (TextView) dialogView.findViewById(R.id.custom_dialog_message);
        buttonLayout = (LinearLayout) dialogView.findViewById(R.id.custom_dialog_buttons);
    }

    public CustomDialogBuilder setTitleResId(int titleResId) {
        titleView.setText(titleResId);
        return this;
    }

    public CustomDialogBuilder setTitleText(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CustomDialogBuilder setMessageResId(int messageResId) {
        messageView.setText(messageResId);
        return this;
    }

    public CustomDialogBuilder setMessageText(CharSequence message) {
        messageView.setText(message);
        return this;

    }

    /**
     * Buttons are appended in call order. The button field keeps only the most recently added one.
     */
    public CustomDialogBuilder addButton(int buttonStringResId, View.OnClickListener onClickListener) {
        button = (Button) inflater.inflate(R.layout.custom_dialog_button, buttonLayout, false);
        button.setText(buttonStringResId);
        button.setOnClickListener(onClickListener);
        buttonLayout.addView(button);
        return this;
    }

    /**
     * Replaces anything already in the content area. Attaching with true adds the inflated views
     * directly to contentLayout.
     */
    public CustomDialogBuilder setContentLayout(int layoutResId) {
        contentLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutResId, contentLayout, true);
        return this;
    }

    /**
     * The layout is applied after super.create so the dialog window exists. It makes the dialog
     * full width and as tall as its content.
     */
    public AlertDialog create() {
        AlertDialog alertDialog = super.create();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        return alertDialog;
    }

    public View findDialogView(int id) {
        return dialogView.findViewById(id);
    }

    public static CustomDialogBuilder newDialog(Context context) {
        // Wrapping the context in the light device-default theme styles the inflated views
        // independently of the caller's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
        return new CustomDialogBuilder(contextThemeWrapper);
    }
}
