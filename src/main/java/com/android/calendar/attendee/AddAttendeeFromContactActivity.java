package com.android.calendar.attendee;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddAttendeeFromContactActivity extends CalendarBaseActivity implements View.OnFocusChangeListener {
    public static final Pattern controlCharsPattern = Pattern.compile("[\\u0000-\\u001F\\u007F]");
    public static final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\=]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    RecipientView recipientView;
    private AsyncTask searchTask;
    private TextView toContactsView;
    CustomScrollView scrollView = null;
    ListView listView = null;
    AttendeeAdapter attendeeAdapter = null;
    ArrayList attendeeList = null;
    boolean listVisible = false;
    private final TextWatcher searchTextWatcher = new RecipientTextWatcher(this);
    private final View.OnClickListener actionClickListener = new MenuClickListener(this);
    Handler searchHandler = new SearchResultHandler(this);

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_attendee_from_contact);
        TitleBarUtils.createTitleBar(this, getString(R.string.back_label), getString(R.string.attendees_label), getString(R.string.save_label), this.actionClickListener, true);
        this.recipientView = (RecipientView) findViewById(R.id.to_recipients_editor);
        this.recipientView.setScrollView((ScrollView) findViewById(R.id.to_recipients_editor_scroll));
        this.recipientView.initEditText();
        this.scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        this.toContactsView = (TextView) findViewById(R.id.to_contacts);
        this.toContactsView.setOnClickListener(new BackClickListener(this));
        initListView();
        this.recipientView.addTextWatcher(this.searchTextWatcher);
        this.recipientView.setOnFocusChangeListener(this);
        if (savedInstanceState == null) {
            loadInitialAttendees();
        }
        if (savedInstanceState != null) {
            ArrayList<AttendBean> beans = savedInstanceState.getParcelableArrayList("attend_beans");
            if (beans != null) {
                for (AttendBean bean : beans) {
                    this.recipientView.addRecipient(bean);
                }
            }
            String invalidAddress = savedInstanceState.getString("invalid_address");
            if (!TextUtils.isEmpty(invalidAddress)) {
                this.recipientView.setEditText(invalidAddress);
                this.recipientView.commitPendingText(true);
            }
        }
    }

    boolean handleMenuAction(int menuAction) {
        switch (menuAction) {
            case R.id.action_cancel:
                hideKeyboard();
                finish();
                return true;
            case R.id.action_done:
                hideKeyboard();
                saveAndFinish();
                return true;
            default:
                return true;
        }
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelableArrayList("attend_beans", this.recipientView.getBeans());
        state.putString("invalid_address", this.recipientView.getText());
    }

    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void pickEmail() {
        hideKeyboard();
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setData(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        CalendarUtils.startActivitySafely(this, intent, 1);
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1 && requestCode == 1) {
            handlePickedEmail(requestCode, data);
        }
    }

    private void handlePickedEmail(int requestCode, Intent data) {
        new ContactLoadTask(this).execute(new Uri[]{data.getData()});
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean collapse = true;
        if (v == this.recipientView.getEditText()) {
            if (hasFocus) {
                showKeyboard(this.recipientView.getEditText());
                this.recipientView.setCollapsed(false);
            } else {
                this.recipientView.commitPendingText(true);
                this.recipientView.clearSelection();
                RecipientView recipientView2 = this.recipientView;
                if (this.recipientView.hasUncommittedInvalid()) {
                    collapse = false;
                }
                recipientView2.setCollapsed(collapse);
            }
        }
        if (!hasFocus && this.listVisible) {
            hideSuggestions();
        }
    }

    private void showKeyboard(EditText focused) {
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(focused, 0);
    }

    private void initListView() {
        this.listView = (ListView) this.scrollView.findViewById(R.id.listview);
        this.listView.setOverScrollMode(0);
        this.listVisible = false;
        this.listView.setOnItemClickListener(new ContactItemClickListener(this));
        this.attendeeList = new ArrayList();
    }

    private void loadInitialAttendees() {
        ArrayList<AttendBean> beans = getIntent().getParcelableArrayListExtra("key attendees");
        if (beans != null) {
            for (AttendBean bean : beans) {
                this.recipientView.addRecipient(bean);
            }
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        saveAndFinish();
    }

    private void saveAndFinish() {
        this.recipientView.commitPendingText(true);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key attendees", this.recipientView.getBeans());
        setResult(-1, intent);
        finish();
    }

    final void searchContacts(String email) {
        if (this.searchTask != null && this.searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.searchTask.cancel(true);
        }
        this.attendeeList.clear();
        if (TextUtils.isEmpty(email)) {
            hideSuggestions();
            return;
        }
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI.buildUpon().appendPath(email).build();
        this.searchTask = new ContactSearchTask(this, uri, email);
        this.searchTask.execute(new Uri[]{uri});
    }

    void addAttendee(String name, String email) {
        String cleanName = controlCharsPattern.matcher(name).replaceAll("");
        if (!TextUtils.isEmpty(cleanName) && !TextUtils.isEmpty(email) && isValidEmail(email)) {
            AttendBean bean = new AttendBean();
            bean.setEmail(email);
            if (this.attendeeList.indexOf(bean) == -1) {
                bean.setName(cleanName);
                this.attendeeList.add(bean);
            }
        }
    }

    public static boolean isValidEmail(String email) {
        return emailPattern.matcher(email).matches();
    }

    final void hideSuggestions() {
        this.listView.setVisibility(View.GONE);
        this.scrollView.setScrollEnabled(true);
        this.listVisible = false;
    }
}
