/*
 * Bottom, full-width dialog wrapping a time picker: the constructor loads the layout, seeds the
 * picker with the given mode, hour and minute, and wires both buttons to onClick. The left button
 * only dismisses; the right one reports the picker's current hour and minute to the
 * TimeSetListener, then dismisses. Picker values are carried through onSaveInstanceState and
 * onRestoreInstanceState.
 */
package com.android.calendar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draberen.calendar.R;

public class TimePickerDialog extends Dialog implements View.OnClickListener{

    private final SmartisanTimePicker1Day picker;
    private final TimeSetListener listener;
    /**
     * Starting values only; later changes live in the picker, which is what gets read and saved.
     */
    int hour;
    int minute;
    boolean is24Hour;

    public TimePickerDialog(Context context,TimeSetListener callback,int hour,int minute,boolean is24Hour){
        super(context, R.style.PickTimeDialogTheme);
        listener = callback;
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;
        setContentView(R.layout.time_picker_dialog_1_day);
        picker = (SmartisanTimePicker1Day) findViewById(R.id.time_picker);
        // 24-hour mode is applied before hour and minute, the same order used on restore.
        picker.setIs24Hour(Boolean.valueOf(this.is24Hour));
        picker.setCurrentHour(Integer.valueOf(this.hour));
        picker.setCurrentMinute(Integer.valueOf(this.minute));
        TextView leftBtn = (TextView) findViewById(R.id.left_button);
        TextView rightBtn = (TextView) findViewById(R.id.right_button);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // A touch outside closes the dialog without notifying the listener.
        setCanceledOnTouchOutside(true);
    }

    public void onClick(View v){
        switch(v.getId()){
            case R.id.left_button:
                dismiss();
                break;
            case R.id.right_button:
                notifyTimeSet();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void notifyTimeSet(){
        // Without a listener the right button still closes the dialog but reports nothing.
        if(this.listener != null){
            this.picker.clearFocus();
            this.listener.onTimeSet(picker,picker.getCurrentHour(),picker.getCurrentMinute());
        }
    }

    protected void onStop(){
        picker.clearFocus();
        super.onStop();
    }

    public Bundle onSaveInstanceState(){
        Bundle state = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        state.putInt("hour",picker.getCurrentHour());
        state.putInt("minute",picker.getCurrentMinute());
        state.putBoolean("is24hour",picker.is24Hour());
        return state;
    }

    public void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
        // A missing key reads as 0 or false.
        int hour = state.getInt("hour");
        int minute = state.getInt("minute");
        picker.setIs24Hour(Boolean.valueOf(state.getBoolean("is24hour")));
        picker.setCurrentHour(Integer.valueOf(hour));
        picker.setCurrentMinute(Integer.valueOf(minute));
    }
}
