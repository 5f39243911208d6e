/*
 * Builds its views in the constructor, giving the grid a ShareAdapter that holds a reference back
 * to this dialog. refreshAdapter swaps in a new ShareAdapter instead of updating the old one. As
 * in MenuDialog, only the right cancel button is visible, but here this is set once during setup.
 */
package com.android.calendar.smartisanwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.draberen.calendar.R;

/**
 * Bottom-anchored dialog with a fixed title and a grid filled by ShareAdapter. Both cancel
 * buttons only dismiss it.
 */
public class ResolverDialog extends Dialog {

    private int rows;
    private int columns;
    private int maxItems;

    private TextView title;
    private GridView gridView;

    private ShareAdapter adapter;
    private Context context;

    private TextView cancelRightButton = null;
    private TextView cancelLeftButton = null;
    private View.OnClickListener buttonClickListener = new ResolverDismissListener(this);

    public ResolverDialog(Context context) {
        super(context, R.style.MenuDialogTheme);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.resolver_layout);
        this.title = (TextView) findViewById(R.id.title);
        this.title.setText(R.string.choose_operation);

        // Both buttons share one ResolverDismissListener instance.
        this.cancelRightButton = (TextView) findViewById(R.id.btn_right);
        this.cancelRightButton.setOnClickListener(buttonClickListener);

        this.cancelLeftButton = (TextView) findViewById(R.id.btn_left);
        this.cancelLeftButton.setOnClickListener(buttonClickListener);

        this.gridView = (GridView) findViewById(R.id.gridView);
        // The adapter receives this dialog as well as the context.
        this.adapter = new ShareAdapter(context, this);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setVisibility(View.VISIBLE);

        this.columns = context.getResources().getInteger(R.integer.maxGridColumns);
        this.rows = context.getResources().getInteger(R.integer.maxGridRows);
        // The product of the two resource integers; for example, 2 rows and 4 columns give 8.
        this.maxItems = this.rows * this.columns;
        updateButtons();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * The grid is bound to a new ShareAdapter instance and the old one is dropped.
     */
    public void refreshAdapter() {
        this.adapter = new ShareAdapter(context, this);
        this.gridView.setAdapter(this.adapter);
    }

    private void updateButtons() {
        // INVISIBLE keeps the left button's space, so the title and grid layout does not shift.
        this.cancelLeftButton.setVisibility(View.INVISIBLE);
        this.cancelRightButton.setVisibility(View.VISIBLE);
    }

}
