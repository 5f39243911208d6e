/*
 * Three-way attendee response selector that maps its three radio buttons to the accepted, declined
 * and tentative statuses. setResponse sets the starting answer and the listener; after that, each
 * new selection updates checkedResponse, and the listener hears about it only when the choice
 * differs from the starting answer. onMeasure spreads the three buttons so the outer ones are
 * centred in their thirds of the width and the middle one is centred in the whole group. It needs
 * exactly the yes, no and maybe buttons as its first three children.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.provider.CalendarContract.Attendees;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draberen.calendar.R;

public class AttendeeResponseRadioGroup extends RadioGroup implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * The response passed to setResponse; selections are compared against it.
     */
    private int response;
    /**
     * The latest selected response; it starts equal to response.
     */
    private int checkedResponse;

    @SuppressWarnings("unused")
    private boolean editable;

    private ValueListener listener;

    private Context context;

    public AttendeeResponseRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public AttendeeResponseRadioGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the children their measured widths, which the margin arithmetic
        // needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children 0 to 2 must be RadioButtons whose layout params are LinearLayout.LayoutParams,
        // or the casts fail.
        RadioButton first = (RadioButton) getChildAt(0);
        RadioButton second = (RadioButton) getChildAt(1);
        RadioButton third = (RadioButton) getChildAt(2);

        int width = second.getMeasuredWidth();
        int availableWidth = getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();

        // Margins that centre the outer buttons in their thirds and the middle one overall
        int marginL1 = (availableWidth / 3 - first.getMeasuredWidth()) / 2;
        int marginR3 = (availableWidth / 3 - third.getMeasuredWidth()) / 2;
        // Example: 300 px available with button widths 60, 80 and 60 gives marginL1 = marginR3 =
        // (100 - 60) / 2 = 20 and marginL2 = 110 - 60 - 20 = 30; marginR2 is also 30, so
        // 20+60+30+80+30+60+20 = 300 and the centres fall at 50, 150 and 250. Integer division can
        // leave a pixel off.
        int marginL2 = (availableWidth - width) / 2 - first.getMeasuredWidth() - marginL1;
        int marginR2 = availableWidth / 2 - width / 2 - third.getMeasuredWidth() - marginR3;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) second.getLayoutParams();
        lp.setMargins(marginL2, 0, marginR2, 0);

        lp = (LinearLayout.LayoutParams) first.getLayoutParams();
        lp.setMargins(marginL1, 0, 0, 0);

        lp = (LinearLayout.LayoutParams) third.getLayoutParams();
        lp.setMargins(0, 0, marginR3, 0);

        // The second pass measures again so the new margins take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the values for the tri-state toggle.
     */
    public void setResponse(int response, boolean editable, ValueListener l) {
        // check() is called before this group registers itself as the change listener, so setting
        // the initial state never notifies the listener; a response with no button maps to -1, and
        // check(-1) clears the selection.
        this.response = response;
        this.checkedResponse = this.response;
        this.editable = editable;
        this.listener = l;

        // Set initial state
        check(getIdFromResponse(this.response));

        // Register to get state change updates
        setOnCheckedChangeListener(this);
    }

    public int getCheckedResponse() {
        return checkedResponse;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A cleared group reports -1, which finds no view, so clearing never changes
        // checkedResponse.
        View checkable = group.findViewById(checkedId);
        if (checkable != null && ((RadioButton) checkable).isChecked()) {
            checkedResponse = getResponseFromId(group.getCheckedRadioButtonId());
            // Selecting the starting answer again updates checkedResponse without notifying; for
            // example, with ACCEPTED as the start, tapping no reports DECLINED, and tapping yes
            // again reports nothing.
            if (checkedResponse != response && this.listener != null) {
                listener.onValueSelected(checkedResponse);
            }
        }
    }

    /**
     * Convert a RadioGroup id into a Response code. If the id is unknown,
     * returns ATTENDEE_STATUS_NONE
     *
     * @param id
     * @return response
     */
    public static int getResponseFromId(int id) {
        // The two switches are inverses for the three buttons; any other id maps to NONE, and NONE
        // maps back to -1.
        switch (id) {
            case R.id.response_yes:
                return Attendees.ATTENDEE_STATUS_ACCEPTED;
            case R.id.response_no:
                return Attendees.ATTENDEE_STATUS_DECLINED;
            case R.id.response_maybe:
                return Attendees.ATTENDEE_STATUS_TENTATIVE;
            default:
                return Attendees.ATTENDEE_STATUS_NONE;
        }
    }

    /**
     * Convert a Response code into a RadioGroup id. If the response is unknown,
     * returns -1.
     *
     * @param response
     * @return id
     */
    public static int getIdFromResponse(int response) {
        switch (response) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                return R.id.response_yes;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                return R.id.response_no;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                return R.id.response_maybe;
            default:
                return -1;
        }
    }
}
