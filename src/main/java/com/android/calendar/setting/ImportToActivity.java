/*
 * Second step of an import: the user picks one destination calendar from an ImportToAdapter list.
 * When the intent has a MIME type, hasType is set and a plain header is used. Otherwise the
 * calendar_ids, event_nums and account_name extras are read and the account name is shown in the
 * header. select toggles selectedId and the confirm button, while the click listener, handler and
 * batch callback receive this activity to carry out the import. A successful result for request 1
 * marks the list for reload on the next resume.
 */
package com.android.calendar.setting;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.event.BatchCompleteListener;
import com.android.calendar.smartisanwidget.IndeterminateProgressDialog;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;

public class ImportToActivity extends CalendarBaseActivity {

    Context context;

    LayoutInflater inflater;

    TextView actionButton;

    private ListView listView;

    private ImportToAdapter adapter;

    private final View.OnClickListener clickListener = new ImportToClickListener(this);

    Handler handler = new ImportToHandler(this);

    BatchCompleteListener batchCallback = new ImportToBatchCallback(this);

    ArrayList<CalendarInfo> items;

    /**
     * Position of the chosen destination row; -1 means none and keeps confirm disabled.
     */
    int selectedId = -1;

    /**
     * Only set when the intent has no MIME type.
     */
    String calendarIds;

    /**
     * Set by onActivityResult so the reload happens in onResume, once the screen is showing again.
     */
    private boolean pendingRefresh = false;

    Intent sourceIntent;

    /**
     * While true, onBackPressed does nothing.
     */
    boolean importing;

    ImportToThread importThread;

    boolean hasType;

    private int eventCount;

    IndeterminateProgressDialog progressDialog;

    ArrayList<ContentProviderOperation> events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.calendar_sub_setting_activity);
        sourceIntent = getIntent();
        View header = null;
        actionButton = TitleBarUtils.createTitleBar(this,
                getString(R.string.back_label),
                getString(R.string.import_to_calendar),
                getString(R.string.confirm),
                clickListener, true).getDoneView();
        // Disabled and half transparent until select records a row.
        actionButton.setEnabled(false);
        actionButton.setAlpha(0.5f);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ImportToAdapter(this);
        listView.setAdapter(adapter);
        // A MIME type on the intent decides which entry route this is and which header is shown.
        if (sourceIntent.getType() != null) {
            hasType = true;
            header = inflater.inflate(R.layout.sub_setting_list_header, null);
        } else {
            calendarIds = sourceIntent.getStringExtra("calendar_ids");
            eventCount = sourceIntent.getIntExtra("event_nums", 0);
            header = inflater.inflate(R.layout.import_to_list_header, null);
            TextView title = (TextView) header.findViewById(R.id.account_name);
            title.setText(sourceIntent.getStringExtra("account_name"));
        }
        View footer =
                inflater.inflate(R.layout.sub_setting_list_footer, null);
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            adapter.reloadCalendars();
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // While importing, back is ignored so the screen stays up.
        if (importing) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Canceled results and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                pendingRefresh = true;
                break;
        }
    }

    final void select(int position) {
        // Tapping the selected row again clears the choice; tapping another one moves it there,
        // since only one destination is allowed.
        if (selectedId == position) {
            selectedId = -1;
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
        } else {
            selectedId = position;
            actionButton.setEnabled(true);
            actionButton.setAlpha(1f);
        }
        // Redraws the rows so the marks follow selectedId.
        listView.invalidateViews();
    }
}
