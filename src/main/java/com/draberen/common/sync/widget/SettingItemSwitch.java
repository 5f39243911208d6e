/*
 * Settings row built from an inflated layout holding a title, summary, switch and progress bar.
 * The constructor reads the initial checked state and a text from styled attributes, keeps the
 * TypedArray until setTexts recycles it, consumes row touches through ConsumeTouchListener and
 * routes switch changes through SwitchCheckListener. setTexts picks a long summary by mode,
 * showProgress and showResult swap the title and progress bar, and onResult enables or disables
 * the switch.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.accounts.AccountActivity;
import com.draberen.common.sync.BooleanCallback;
import com.draberen.common.sync.R;
import com.draberen.common.sync.StyleableAttrs;

public class SettingItemSwitch extends RelativeLayout implements BooleanCallback {

    private Context context;

    private final String logTag = "SettingItemSwitch";

    /**
     * Held from the constructor until the first setTexts call, which recycles it.
     */
    private TypedArray typedArray;

    /**
     * Text read from the twoValue attribute; null when the attribute is absent.
     */
    private CharSequence twoValueText;

    private TextView titleView;

    private TextView summaryView;

    private SmartisanSwitchEx switchView;

    private ProgressBar progressBar;

    /**
     * Stays 0 until setMode is called, which must happen before setTexts for a long summary to
     * show.
     */
    private int mode;

    OnSwitchChangedListener listener;

    public SettingItemSwitch(Context context) {
        this(context, null);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated views become children of this row before the
        // findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.setting_item_switch, this, true);
        this.context = context;
        titleView = (TextView) findViewById(R.id.title);
        summaryView = (TextView) findViewById(R.id.summary);
        switchView = (SmartisanSwitchEx) findViewById(R.id.switchWidget);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        typedArray = context.obtainStyledAttributes(attrs, //
                StyleableAttrs.attrsFirst, //
                defStyle, 0);
        switchView.setChecked(typedArray.getBoolean(StyleableAttrs.zeroValue, false));
        twoValueText = typedArray.getText(StyleableAttrs.twoValue);
        setClickable(false);
        setFocusable(false);
        setOnTouchListener(new ConsumeTouchListener(this));

        switchView.setOnCheckedChangeListener(new SwitchCheckListener(this));
    }

    public void setTexts(String title, String summary, LinearLayout.LayoutParams params) {
        TextView summaryLong = (TextView) findViewById(R.id.summaryLong);
        // With params given, the long summary takes them and ends with an ellipsis, and the short
        // summary is hidden.
        if (params != null) {
            summaryLong.setLayoutParams(params);
            summaryLong.setEllipsize(TextUtils.TruncateAt.END);
            summaryView.setVisibility(View.GONE);
        }
        String longSummary = null;
        // Modes 2 and 3 use fixed string resources and mode 8 the twoValue text; any other mode
        // sets null, clearing the long summary.
        switch (mode) {
        case 2:
            longSummary = context.getString(R.string.contactsSyncSummary);
            break;
        case 3:
            longSummary = context.getString(R.string.notesSyncSummary);
            break;
        case 8:
            longSummary = twoValueText.toString();
            break;
        }

        summaryLong.setText(longSummary);

        titleView.setText(title);
        summaryView.setText(summary);
        // Recycled only once; later calls find it null and skip this.
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setListener(AccountActivity activity, OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the switch is enabled or disabled; the row's own enabled state is not changed.
        switchView.setEnabled(enabled);
    }

    public void setSwitchEnabled(boolean enabled) {
        setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    public void showProgress() {
        // Repeated calls do nothing while the progress bar is already visible.
        if (progressBar.getVisibility() == View.GONE) {
            titleView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The title is hidden and the summary shows the syncing text until showResult runs.
            summaryView.setText(context.getString(R.string.syncingSummary));
        }
    }

    public void showResult(String title, String summary) {
        // Acts only while progress is showing, restoring the title with the new texts.
        if (progressBar.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(boolean result) {
        // A true result disables the switch and a false one enables it.
        if (result) {
            this.setSwitchEnabled(false);
        } else {
            this.setSwitchEnabled(true);
        }
    }

}
