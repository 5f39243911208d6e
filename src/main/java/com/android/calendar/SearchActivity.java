package com.android.calendar;

import android.app.SearchManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.calendar.agenda.EventListFragment;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

/**
 * Finds events by text in their titles and descriptions, from a year back to a year ahead, and
 * lists them with the agenda's rows; a tap opens an event. Opened from the launcher's title bar
 * and by the SEARCH intent (SearchManager.QUERY).
 */
public class SearchActivity extends CalendarBaseActivity {

    private static final long YEAR = 365L * 24 * 3600 * 1000;
    private static final long DAYS_SEARCHED = 2 * 366;

    /** Text changes not searched yet (SearchHandler). */
    int pendingRefreshCount;

    private final SearchHandler handler = new SearchHandler(this);
    private EditText queryView;
    private EventListFragment results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        TitleBarUtils.createTitleBar(this, getString(R.string.back_label),
                getString(R.string.search_title), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.action_cancel) {
                            finish();
                        }
                    }
                });
        queryView = (EditText) findViewById(R.id.search_query);
        results = new EventListFragment(System.currentTimeMillis() - YEAR, null);
        getFragmentManager().beginTransaction().replace(R.id.search_results, results).commit();
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        if (query != null) {
            queryView.setText(query);
            // The results list exists once the screen has started.
            handler.sendEmptyMessage(0);
        }
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing fast searches every third change; a pause searches what was typed.
                pendingRefreshCount++;
                handler.sendEmptyMessage(1);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void refreshSearch() {
        pendingRefreshCount = 0;
        results.search(queryView.getText().toString().trim(), DAYS_SEARCHED);
    }
}
