/*
 * Holds the time zone list. It shows the adapter given by the activity and scrolls to the initial
 * row. When a row is tapped it reads that row's "id" entry, stores it on the activity as the event
 * time zone, and asks the activity to return it. While the activity's search is active, a touch
 * scroll hides the soft keyboard. The no-argument constructor leaves activity and adapter null, so
 * item clicks and keyboard handling need those fields set first.
 */
package com.android.calendar.setting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.calendar.R;

import java.util.Map;

/**
 * selecting the time zone.
 */

public class ZonePickerFragment extends Fragment implements OnScrollListener, OnItemClickListener {
    private ZonePickerActivity activity;
    private ListView listView;
    TimeZoneAdapter adapter;
    TextView emptyView;
    /**
     * Row scrolled to when the view is created with an adapter already present.
     */
    int initialPosition = 0;

    public ZonePickerFragment() {

    }
    public ZonePickerFragment(ZonePickerActivity activity, TimeZoneAdapter adapter, int initialPosition) {
        this.adapter = adapter;
        this.initialPosition = initialPosition;
        this.activity = activity;
    }

    /**
     * Uses listView directly, so onCreateView must have run first; unlike onCreateView, it does
     * not scroll to initialPosition.
     */
    public void setAdapter(TimeZoneAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
        listView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timezone_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        emptyView = (TextView) view.findViewById(R.id.textview_noevent);
        listView.setEmptyView(emptyView);
        // Without an adapter the list shows its empty view and initialPosition is not applied.
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setSelection(initialPosition);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Items are maps, and the "id" entry holds the time zone id passed to the activity.
        Map item = (Map) parent.getItemAtPosition(position);
        String tz = (String) item.get("id");
        activity.setEventTimezone(tz);
        activity.returnSelectedTimeZone();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    private void hideKeyboard() {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the window
        // token comes from the search field.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll hides the keyboard, and only while the activity is set and
        // its search is active; idle and fling states are ignored.
        if (activity != null && activity.searchActive) {
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                hideKeyboard();
            }
        }
    }
}
