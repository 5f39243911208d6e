/*
 * Shows a list of choices given by Intent extras and returns the chosen index. readIntent turns
 * the title and string-array resource ids into text, and the adapter reports picks through
 * onItemSelected, which stores the index and, unless a subclass keeps the screen open, sets
 * RESULT_OK with selected_position and finishes.
 */
package com.android.calendar.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;

public class CalendarSubSettingActivity extends CalendarBaseActivity implements
		OnItemSelectedListener {
	public ListView listView;
	
	protected String title;
	
	public ArrayList possibleValues;
	
	/**
	 * Stays -1 when the caller passes no current_value.
	 */
	public int selectedValue = -1;
	
	 public SubSettingAdapter adapter;

	private final android.view.View.OnClickListener itemClickListener = new SubSettingClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_sub_setting_activity);
		listView = ((ListView) findViewById(R.id.listView));
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.sub_setting_list_header, null);
		View footerView = createFooterView();
		Intent intent = getIntent();
		// Must run before the title bar is built, because the bar uses the title read here.
		readIntent(intent);
		TitleBarUtils.createTitleBar(this, this.title, this.itemClickListener);
		// Header and footer are added as not selectable, so taps on them are not treated as list
		// items.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setDivider(null);
		adapter = createAdapter();
		adapter.setOnItemSelectedListener(this);
		listView.setAdapter(adapter);
	}

		protected SubSettingAdapter createAdapter() {
		return new SubSettingAdapter(this, this.possibleValues,
				this.selectedValue);
	}

	protected View createFooterView() {
		return LayoutInflater.from(this).inflate(
				R.layout.sub_setting_list_footer, null);
	}

	public void readIntent(Intent intent) {
		// A missing title extra passes -1 to getString, which throws Resources.NotFoundException.
		this.title = getString(intent.getIntExtra(
				"title", -1));
		this.possibleValues = CalendarUtils
				.getStringList(
						getResources(),
						intent.getIntExtra(
								"possible_values",
								-1));
		this.selectedValue = intent
				.getIntExtra(
						"current_value",
						-1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void finishActivity() {
		this.finish();
	}

	public void returnSelectedPosition() {
		Intent intent = new Intent();
		intent.putExtra(
				"selected_position",
				this.selectedValue);
		this.setResult(Activity.RESULT_OK, intent);

	}

	@Override
	public void onItemSelected(int position) {
		this.selectedValue = position;
		listView.invalidateViews();
		if (isFinishOnSelect())
			finishWithResult();
	}

	/**
	 * Subclasses can return false to record a pick without closing the screen.
	 */
	protected boolean isFinishOnSelect() {
		return true;
	}

	protected void finishWithResult() {
		returnSelectedPosition();
		finish();
	}
}
