/*
 * Menu dialog listing choices for an action named EDIT or REPEAT_DEL. The constructor stores its
 * arguments, then reads the title and item labels for that action from resources. Each label gets
 * a ChoiceClickListener with a code fixed by its original position, and the item at skipIndex is
 * left out. A ConfirmDialogDismissListener is attached on dismiss. show hides the action bar after
 * the dialog appears, and a back press dismisses the dialog before the default handling runs.
 */
package com.android.calendar.dateparse;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;

import com.android.calendar.smartisanwidget.MenuAdapter;
import com.android.calendar.smartisanwidget.MenuDialog;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class RepeatEditDialog extends MenuDialog {
    /**
     * Codes stay tied to the original item positions, so with skipIndex 0 the dialog shows the
     * second and third labels with codes 2 and 3.
     */
    private static final int[] itemCodes = { 1, 2, 3 };

    public static int CHOICE_THIS = 0;
    public static int CHOICE_FOLLOWING = 1;
    public static int CHOICE_ALL = 2;

    ChoiceCallback callback;
    private String action;
    private int skipIndex = -1;
    protected Context context2;
    boolean shown;

    public RepeatEditDialog(Context context, int skipIndex, String action, ChoiceCallback callback) {
        super(context);
        context2 = context;
        this.callback = callback;
        this.skipIndex = skipIndex;
        this.action = action;
        initDialog();
    }

    public RepeatEditDialog(Context context, boolean hideFirst, String action, ChoiceCallback callback) {
        // hideFirst leaves out the CHOICE_THIS item. Otherwise -1 matches no index, so every item
        // is shown.
        this(context, hideFirst ? CHOICE_THIS : -1, action, callback);
    }

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    @Override
    public void show() {
        super.show();
        shown = false;
        ActionBar ac = getActionBar();
        if (ac != null) {
            ac.hide();
        }
    }

    /**
     * Title and items are read using action and context2, so the constructor must set those fields
     * before calling this.
     */
    private void initDialog() {
        CharSequence title = setupViews();
        setTitle(title);
        MenuAdapter adapater = buildChoices(showRightCancelButton());
        showList(adapater);
        this.setOnDismissListener(new ConfirmDialogDismissListener(this));
    }

    private MenuAdapter buildChoices(String[] items) {
        List<View.OnClickListener> choices = new ArrayList<View.OnClickListener>();
        List<String> list = new ArrayList<String>();
        for (int k = 0; k < items.length; k++) {
            if (k != skipIndex) {
                choices.add(new ChoiceClickListener(this, itemCodes[k]));
                list.add(items[k]);
            }
        }
        return new MenuAdapter(context2, list, choices);
    }

    /**
     * Returns null for any action other than EDIT or REPEAT_DEL.
     */
    protected CharSequence setupViews() {
        CharSequence title = null;
        if ("EDIT".equals(action)) {
            title = context2.getResources().getString(R.string.dialog_confirm_edit_title);
        } else if ("REPEAT_DEL".equals(action)) {
            title = context2.getResources().getString(R.string.dialog_confirm_del_title);
        }
        return title;
    }

    /**
     * Returns the item labels for the action, or null for any action other than EDIT or
     * REPEAT_DEL.
     */
    protected String[] showRightCancelButton() {
        String[] items = null;
        if ("EDIT".equals(action)) {
            items = context2.getResources().getStringArray(R.array.dialog_edit_items);
        } else if ("REPEAT_DEL".equals(action)) {
            items = context2.getResources().getStringArray(R.array.dialog_del_items);
        }
        return items;
    }
}
