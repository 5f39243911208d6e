/*
 * Creates a new calendar, or edits an existing calendar's title and color and can delete it. The
 * key_id extra decides which mode applies: -1 means new. For an existing calendar, edits are
 * written through the calendar provider on back, cancel or done; for a new one, done inserts it
 * through LocalAccountHelper. Deleting counts the calendar's events and shows a dialog. A result
 * carrying selected_ID then reaches onActivityResult, which starts DataTransferThread. That thread
 * runs performTransfer, which copies or reassigns the events and marks the calendar deleted, and
 * completion is posted to uiHandler. Back presses are ignored while busy is true.
 */
package com.android.calendar.setting;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.account.CalendarIdentity;
import com.android.calendar.account.CalendarListAdapter;
import com.android.calendar.account.CalendarNameFormatter;
import com.android.calendar.dateparse.CalendarColors;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.dateparse.ConfirmDeleteDialog;
import com.android.calendar.dateparse.LocalAccountHelper;
import com.android.calendar.smartisanwidget.MenuAdapter;
import com.android.calendar.smartisanwidget.MenuDialog;
import com.android.calendar.smartisanwidget.IndeterminateProgressDialog;
import com.android.calendar.widget.TitleBarUtils;
import com.android.calendar.widget.TitleBarViews;
import com.draberen.calendar.R;

import java.util.ArrayList;

public class EditCalendarAcitivity extends CalendarBaseActivity implements TextWatcher,
        View.OnClickListener, ColorSelectListener {

    /**
     * When true, restoreState makes the title read-only.
     */
    private boolean isDefaultCalendar = false;
    private boolean isNewCalendar;
    TitleBarViews headerBar;
    EditText titleEdit;
    private ListView colorList;
    private TextView deleteButton;

    /**
     * Set to 1 once a target calendar result arrives in onActivityResult.
     */
    int resultCode = RESULT_CANCELED;
    long calendarId;
    /**
     * Holds the provider-side color, while selectedColor holds the display-side color;
     * CalendarColors converts between the two forms.
     */
    private int calendarColor;
    private int selectedColor;

    // Calendar's (i.e. parent) account information
    String accountName, calendarSyncId, ownerAccount;
    private String accountType, calendarName;
    private long targetCalendarId = -1;

    /**
     * The name shown when editing started, updated after each save. It stays null for a new
     * calendar until saveNewCalendar runs, which is why onSaveInstanceState skips comparing it in
     * that mode.
     */
    private String originalTitle;
    private String targetOwnerAccount;
    /**
     * True when the target account type is neither cloud nor local. Events are then copied instead
     * of reassigned.
     */
    private boolean needsTransfer;

    SharedPreferences prefs;

    private ColorPickerAdapter colorAdapter;
    private View exchangeTips;
    private View saveButton;

    MenuDialog deleteDialog;
    IndeterminateProgressDialog progressDialog;
    boolean transferDataChecked;
    boolean hasLunarEvent;

    boolean transferring = false;
    /**
     * While true, onBackPressed does nothing. finishTransfer sets it back to false.
     */
    boolean busy = false;

    InputMethodManager inputMethodManager;
    static final int MSG_TRANSFER_COMPLETE = 1;
    static final int MSG_UPDATE_PROGRESS = 2;
    /**
     * Filled by performTransfer with the copy operations just before MSG_UPDATE_PROGRESS is sent.
     */
    ArrayList eventsList;
    DataTransferThread transferTask;

    /**
     * Delivers MSG_TRANSFER_COMPLETE and MSG_UPDATE_PROGRESS on the UI thread, because
     * performTransfer runs on a worker thread.
     */
    Handler uiHandler = new EditCalendarHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_sub_setting_activity);

        View headerView = LayoutInflater.from(this).inflate(
                R.layout.calendar_edit_list_header, null);
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.calendar_edit_list_footer, null);
        exchangeTips = footerView.findViewById(R.id.exchange_tips);
        colorList = (ListView) findViewById(R.id.listView);
        colorList.setDivider(null);
        // Passing false for isSelectable keeps the header and footer from reacting as list items;
        // only the color rows respond.
        colorList.addHeaderView(headerView, null, false);
        colorList.addFooterView(footerView, null, false);
        titleEdit = (EditText) headerView.findViewById(R.id.title);
        titleEdit.addTextChangedListener(this);
        deleteButton = (TextView) footerView.findViewById(R.id.delete_btn);

        prefs = GeneralPreferences.getSharedPreferences(this);
        // -1 is the marker for a new calendar, so an edit request must always carry a real id.
        isNewCalendar = getIntent().getLongExtra("key_id", -1) == -1;
        if (isNewCalendar) {
            headerBar = TitleBarUtils.createTitleBar(this, getString(R.string.back_label),
                    getString(R.string.create_calendar),
                    getString(R.string.save_label), this);
            calendarColor = getIntent().getIntExtra("key_color", 0);
            // saveButton is assigned only in this branch, and every later use of it is guarded by
            // isNewCalendar.
            saveButton = headerBar.getDoneView();
        } else {
            setupEditHeader();
            readIntentExtras();
        }

        // Must run after readIntentExtras, because it reads originalTitle, calendarColor and
        // accountType.
        restoreState(savedInstanceState);

        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
    }

    private void restoreState(Bundle state) {
        String title;
        int color;
        if (state == null) {
            title = originalTitle;
            titleEdit.setText(title);
            color = CalendarColors.toDisplayColor(calendarColor);
        } else {
            title = state.getString("text");
            // When the saved text matched the original name after trimming, the freshly recomputed
            // originalTitle is shown instead of the saved text.
            if (state.getBoolean("title_not_changed")) {
                title = originalTitle;
            }
            titleEdit.setText(title);
            color = state.getInt("color");
        }
        colorAdapter = new ColorPickerAdapter(this, CalendarColors.displayColors,
                CalendarColors.calendarColors, color);
        colorAdapter.setListener(this);
        colorList.setAdapter(colorAdapter);
        // Keeps selectedColor in step with the adapter's initial highlight, so an untouched color
        // compares as unchanged when saving.
        selectedColor = color;

        if (isNewCalendar) {
            // A new calendar can't be saved with an empty title: the button is disabled and dimmed
            // to 0.5 alpha until afterTextChanged sees text.
            if (TextUtils.isEmpty(titleEdit.getText())) {
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
            } else {
                saveButton.setEnabled(true);
                saveButton.setAlpha(1f);
            }
            titleEdit.requestFocus();
        } else {
            titleEdit.setSelection(titleEdit.length());

            boolean isLocal = AccountUtils.isLocalCalendarType(accountType);
            // Default and local calendars get a fixed, bold, non-editable title styled as a single
            // row. saveCalendarChanges then finds the title unchanged.
            if (isDefaultCalendar || isLocal) {

                titleEdit.clearFocus();
                titleEdit.setInputType(InputType.TYPE_NULL);
                titleEdit.setEnabled(false);
                titleEdit.getPaint().setFakeBoldText(true);
                titleEdit.setBackgroundResource(R.drawable.calendar_sub_item_back_ground_single);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(
                        0,
                        getResources().getDimensionPixelSize(
                                R.dimen.setting_default_margin_top), 0, 0);
                titleEdit.setLayoutParams(lp);
                titleEdit.setPadding(getResources().getDimensionPixelSize(
                        R.dimen.edit_calendar_title_marginleft), 0, 0, 0);

                if (isLocal) {
                    exchangeTips.setVisibility(View.VISIBLE);
                }

            } else {
                int intent_count = getIntent().getIntExtra("key_smartisan_calendar_count", 0);
                // Example: a count of 1 on a local or cloud account hides the delete button. A
                // count of 2, or any other account type, shows it.
                if (intent_count > 1
                        || !AccountUtils.isLocalOrCloudAccount(
                                accountType, accountName)) {

                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(this);
                }
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("text", titleEdit.getText().toString());
        outState.putInt("color", selectedColor);
        if (!isNewCalendar) {
            outState.putBoolean("title_not_changed",
                    originalTitle
                            .equals(titleEdit.getText().toString().trim()));
        }
    }

    private void saveCalendarChanges() {
        String title = titleEdit.getText().toString().trim();
        // A blank title falls back to originalTitle, so a calendar's name can't be cleared.
        if ("".equals(title)) {
            title = originalTitle;
        }
        boolean titleUnchanged = originalTitle.equals(title);
        boolean colorUnchanged = selectedColor == CalendarColors
                .toDisplayColor(calendarColor);
        // Writes happen only when something changed. Example: same title with a new color puts
        // only CALENDAR_COLOR into the values.
        if (!titleUnchanged || !colorUnchanged) {
            if (!colorUnchanged) {
                calendarColor = CalendarColors.toCalendarColor(selectedColor);
            }
            // Updating originalTitle means a second call, such as cancel followed by back,
            // compares against the saved name and writes nothing.
            originalTitle = title;

            ContentValues contentValues = new ContentValues();
            if (!colorUnchanged) {
                contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR,
                        calendarColor);
            }
            if (!titleUnchanged) {
                contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        originalTitle);
            }
            // Targets the single calendar row at Calendars.CONTENT_URI/<calendarId>.
            Uri calendarUri = Uri.withAppendedPath(
                    CalendarContract.Calendars.CONTENT_URI, "" + calendarId);
            getContentResolver().update(calendarUri, contentValues, null,
                    null);
            // Local calendars also keep their color in shared preferences, keyed by their
            // identity.
            if (AccountUtils.isLocalCalendarType(
                    accountType)) {
                saveCalendarColor();
            }

            Intent intent = new Intent();
            intent.setClass(this, CalendarManagerActivity.class);
            setResult(RESULT_OK, intent);
        }
    }

    private void readIntentExtras() {
        calendarId = getIntent().getLongExtra("key_id", 0);
        calendarColor = getIntent().getIntExtra("key_color", 0);
        String displayName = getIntent().getStringExtra("key_display_name");
        accountName = getIntent().getStringExtra(
                "key_account_name");
        calendarName = getIntent().getStringExtra("key_calendar_name");
        accountType = getIntent().getStringExtra("key_account_type");
        calendarSyncId = getIntent().getStringExtra(
                "key_calendar_syncid");
        ownerAccount = getIntent().getStringExtra(
                "key_calendar_owneraccount");
        originalTitle = CalendarNameFormatter.getCalendarDisplayName(this,
                accountType, accountName, displayName);
        isDefaultCalendar = getIntent().getBooleanExtra(
                "key_smartisan_default_calendar", false);
    }

    private void setupEditHeader() {
        TitleBarUtils.createTitleBar(this, getString(R.string.back_label),
                getString(R.string.edit_calendar), "", this);
    }

    public void onClick(View v) {

        // The result defaults to cancelled. saveCalendarChanges, or a successful insert, can
        // replace it with OK before finish.
        setResult(RESULT_CANCELED);
        switch (v.getId()) {
            case R.id.action_cancel:
                if (!isNewCalendar) {
                    saveCalendarChanges();
                }
                finish();
                break;
            case R.id.action_done:
                if (isNewCalendar) {
                    boolean success = saveNewCalendar();
                    if (success) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    saveCalendarChanges();
                }
                finish();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
        }
    }

    private boolean saveNewCalendar() {
        originalTitle = titleEdit.getText().toString().trim();
        calendarColor = CalendarColors.toCalendarColor(selectedColor);
        // selectedAccount is a static value. When it is set, the calendar is created under that
        // account; otherwise it is created as a local calendar.
        if (CalendarListAdapter.selectedAccount != null) {
            return LocalAccountHelper.insertAccountCalendar(this,
                    CalendarListAdapter.selectedAccount,
                    originalTitle, calendarColor);
        } else {
            return LocalAccountHelper.insertLocalCalendar(
                    this, originalTitle, calendarColor);
        }
    }

    private void confirmDelete() {
        // Check if any event is hosted on this calendar.
        // If there are any, pop up a dialog confirming the deletion.
        boolean hasData = false;
        // Counts the events on this calendar that aren't flagged deleted. Example: 3 such events
        // makes hasData true.
        Cursor cursor = getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                new String[] {
                    "Count(*) AS count"
                },
                "calendar_id=" + calendarId + " AND deleted !=1"
                , null, null);
        // hasData stays false when the query returns no cursor or no row.
        if (cursor != null && cursor.moveToFirst()) {
            hasData = cursor.getInt(0) > 0;
            cursor.close();
        }

        // With events present, a menu dialog offers a check item for transferring the data. Its OK
        // button is labelled to delete and clear the data.
        if (hasData) {
            ArrayList<String> itemList = new ArrayList<String>();
            itemList.add(getString(R.string.delete_and_transfer_data));
            ArrayList checkDataList = new ArrayList();
            checkDataList
                    .add(new LunarEventCheckClickListener(this));
            MenuAdapter menuAdapter = new MenuAdapter(this,
                    itemList, checkDataList);
            deleteDialog = new MenuDialog(this);
            deleteDialog.setTitle(R.string.confirm_dialog_del_title_with_data);
            deleteDialog.showList(menuAdapter);
            deleteDialog.setOkButton(R.string.delete_and_clear_data,
                    new TransferDataClickListener(this, hasData));
        } else {
            // With no events, a plain confirmation dialog is enough.
            deleteDialog = new ConfirmDeleteDialog(
                    this, R.string.confirm_dialog_del_title,
                    new DeleteDataClickListener(this, hasData));
        }

        deleteDialog.setOnDismissListener(new EditCalendarDismissListener(this));
        deleteDialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // this is required because the parameter of the same name hides the field.
            this.resultCode = 1;
            targetCalendarId = data.getLongExtra("selected_ID", -1);
            if (targetCalendarId != -1) {
                targetOwnerAccount = data.getStringExtra("selected_owner_account");
                String selectedAccountType = data.getStringExtra("selected_account_type");
                // Example: a cloud or local target gives needsTransfer false, so events are moved
                // by changing their calendar_id instead of being copied.
                needsTransfer = (!AccountUtils.isCloudAccountType(selectedAccountType))
                        && (!AccountUtils.isLocalAccountType(selectedAccountType));
                // Runs the transfer off the UI thread, because it issues provider queries and
                // updates.
                new DataTransferThread(this, true).start();
            }
        }
    }

    protected void performTransfer() {
        // Copy path: this branch builds the copy operations and returns without calling
        // finishTransfer, so busy and transferTask stay as they were. A null cursor falls through
        // to finishTransfer.
        if (needsTransfer) {
            String where = "calendar_id=" + calendarId;
            Cursor eventsCursor = getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI, CalendarEventModel.EVENT_PROJECTION,
                    where, null, null);
            if (eventsCursor != null) {
                eventsList = CalendarUtils.buildCopyOperations(this, eventsCursor,
                        targetCalendarId, targetOwnerAccount);
                eventsCursor.close();
                uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                return;
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, targetCalendarId);
            values.put(CalendarContract.Events.DIRTY, 1);

            // A sync-adapter caller must pass the account name and type, which lets the update
            // change calendar_id on the events.
            Uri updateUri = CalendarContract.Events.CONTENT_URI.buildUpon()
                    .appendQueryParameter(
                            CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(
                            CalendarContract.SyncState.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(
                            CalendarContract.SyncState.ACCOUNT_TYPE, accountType)
                    .build();
            int count = getContentResolver().update(updateUri, values,
                    "calendar_id=" + calendarId, null);

            CalendarLog.debug("CAL_EditCalendar",
                    "transferData to:" + targetCalendarId + ",ret:" + count);
            // The source calendar is deleted only when at least one event was moved. A count of 0
            // leaves it in place and transferring unchanged.
            if (count > 0) {
                transferring = transferData(true);
            }
        }

        finishTransfer();
    }

    /**
     * Marks the calendar row deleted and dirty as the sync adapter. Success requires exactly one
     * row updated. After a successful update, delData removes any events left on the calendar, and
     * because delete returns a count of zero or more, the result then stays true.
     */
    boolean transferData(boolean delData) {
        boolean transferDone = false;
        String where = "_id=" + calendarId;

        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(
                        CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(
                        CalendarContract.SyncState.ACCOUNT_NAME, accountName)
                .appendQueryParameter(
                        CalendarContract.SyncState.ACCOUNT_TYPE, accountType)
                .build();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.DELETED, 1);
        values.put(CalendarContract.Calendars.DIRTY, 1);
        int count = getContentResolver().update(uri, values, where, null);
        transferDone = count == 1;
        if (delData && transferDone) {
            count = getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    "calendar_id=" + calendarId, null);
            transferDone = count >= 0;
            CalendarLog.debug("CAL_EditCalendar",
                    "delete Events for mCalendarID:" + calendarId + ",ret:" + count);
        }
        return transferDone;
    }

    /**
     * Safe to call from the worker thread, since Handler.sendEmptyMessage only queues the message
     * for the UI thread.
     */
    final void finishTransfer() {
        uiHandler.sendEmptyMessage(MSG_TRANSFER_COMPLETE);
        busy = false;
        transferTask = null;
    }

    /**
     * Back presses are ignored during a transfer; otherwise edits to an existing calendar are
     * saved before leaving.
     */
    public void onBackPressed() {
        if (!busy) {
            if (!isNewCalendar) {
                saveCalendarChanges();
            }
            super.onBackPressed();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        if (isNewCalendar) {
            // Trimming means text of only spaces, such as "  ", still leaves save disabled.
            if (s.toString().trim().length() > 0) {
                saveButton.setEnabled(true);
                saveButton.setAlpha(1f);
            } else {
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onColorSelected(int color) {
        selectedColor = color;
        // Redraws the visible rows so the selection mark moves to the new color.
        colorList.invalidateViews();
    }

    public void saveCalendarColor() {
        CalendarIdentity key = new CalendarIdentity(accountType,
                accountName, calendarSyncId, ownerAccount);
        // The key is the string form of the calendar's identity URI. apply() writes
        // asynchronously, unlike the commit() used elsewhere.
        prefs.edit().putInt(key.toUri().toString(), calendarColor).apply();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (isNewCalendar) {
            // The 300ms delay gives the window time to attach before ShowKeyboardRunnable runs.
            uiHandler.postDelayed(new ShowKeyboardRunnable(this), 300);
        }
    }
}
