/*
 * Lets the user type or pick an event location and returns it to the caller. Each text change
 * rebuilds the shared tips list, shown by LocationTipAdapter, with the typed text in slot 0 and,
 * once LocationAddressListener has filled cityName, asks AMap Inputtips for suggestions that
 * TipSearchListener places after it. Picking a row copies its text into the search box, and
 * EditLocationClickListener hands locationText back as the "location" result.
 */
package com.android.calendar.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.dateparse.LocationLookupTask;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class EditLocationActivity extends CalendarBaseActivity implements
        TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private final View.OnClickListener actionBarListener = new EditLocationClickListener(this);

    private ListView resultList;
    private EditText searchEditText;

    String locationText;
    /**
     * Shared with LocationTipAdapter and TipSearchListener, which may swap in a new list; the
     * adapter draws slot 0 from locationText.
     */
    List tips = new ArrayList();
    LocationTipAdapter tipAdapter;
    // Set when the text is changed by picking a tip, so that change is not searched again
    private boolean ignoreTextChange;
    /**
     * Null until LocationAddressListener reports an address; until then typing only updates slot 0
     * and requests no suggestions.
     */
    String cityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_location_layout);

        TitleBarUtils.createTitleBar(this, getString(R.string.back_label),
                getString(R.string.where_label), getString(R.string.save_label),
                actionBarListener, true);
        resultList = (ListView) findViewById(R.id.listView);
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        tipAdapter = new LocationTipAdapter(this, this);
        resultList.setAdapter(tipAdapter);
        searchEditText = (EditText) findViewById(R.id.edittext_search);
        searchEditText.addTextChangedListener(this);

        Intent intent = getIntent();
        locationText = intent.getStringExtra("location");
        // The watcher is already attached, so this prefill runs onTextChanged and builds the list
        // just as typing would.
        if (null != locationText && !locationText.isEmpty()) {
            searchEditText.setText(locationText);
            searchEditText.setSelection(locationText.length());
        }

        LocationLookupTask getLocation = new LocationLookupTask(this, new LocationAddressListener(this));
        getLocation.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            hideSoftKeyboard();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The flag is consumed here, so exactly one change after a pick is skipped.
        if (ignoreTextChange) {
            ignoreTextChange = false;
            return;
        }

        // Trimmed, so text of only spaces counts as empty and clears the list.
        locationText = s.toString().trim();

        if (locationText.isEmpty()) {
            tips.clear();
        } else {
            // The first entry always holds the text typed by the user
            Tip tip = new Tip();
            tip.b(locationText);

            // add is needed on an empty list since set(0, ...) would throw; otherwise only slot 0
            // changes and older suggestions stay until new ones arrive.
            if (tips.size() == 0) {
                tips.add(0, tip);
            } else {
                tips.set(0, tip);
            }

            if (null != cityName) {
                Inputtips inputTips = new Inputtips(this, new TipSearchListener(this));
                // A failed request is only logged; the list keeps its slot 0 row.
                try {
                    inputTips.requestInputtips(locationText, cityName);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        }
        tipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Set before setTextKeepState, because that call fires onTextChanged, which must skip this
        // change instead of searching again.
        ignoreTextChange = true;
        locationText = ((Tip) tips.get(position)).a();
        searchEditText.setTextKeepState(locationText);
        searchEditText.setSelection(locationText.length());
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
