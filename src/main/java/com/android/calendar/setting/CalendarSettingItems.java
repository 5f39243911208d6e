/*
 * A one-row setting item that keeps three integers, the title string resource, the string-array
 * resource of choices and the chosen index, and shows the chosen name. putExtrasInto writes them
 * under the keys CalendarSubSettingActivity.readIntent reads.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.android.calendar.widget.OneRowLayout;

public class CalendarSettingItems extends OneRowLayout {
	private Context context;

	private int titleRes;

	private int possibleValuesRes;

	private int currentValue;

	public CalendarSettingItems(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CalendarSettingItems(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CalendarSettingItems(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
		this.titleView.setText(context.getResources().getString(titleRes));
	}

	public void setCurrentValue(int currentValue) {
		// Unlike setCurrentIndex, this stores the index without updating the shown text.
		this.currentValue = currentValue;
	}

	public void setCurrentIndex(int currentValue) {
		this.currentValue = currentValue;
		String[] names = getValueNames();
		// The index must lie inside the array; with no values resource set, only index 0 is valid.
		String curvalue = names[this.currentValue];
		this.contentView.setText(curvalue);
	}

	public void setPossibleValues(int possibleValuesRes) {
		this.possibleValuesRes = possibleValuesRes;
	}

	public String[] getValueNames() {
		// Zero means no array has been set.
		if (possibleValuesRes != 0) {
			String[] values = context.getResources().getStringArray(
					possibleValuesRes);
			return values;
		} else {
			return new String[] { "" };
		}
	}

	public void putExtrasInto(Intent intent) {
		intent.putExtra("title",
				titleRes);
		intent.putExtra("current_value",
				currentValue);
		intent.putExtra(
				"possible_values",
				possibleValuesRes);
	}
}
