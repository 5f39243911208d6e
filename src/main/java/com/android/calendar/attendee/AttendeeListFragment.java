/*
 * Shows and edits an attendee list inside a ListView with a header and an add-contact footer. The
 * one attendees list is read by the adapter, saved in instance state, sent to the contact picker
 * and returned to the caller; every path that replaces its contents clears and refills that same
 * object and then notifies the adapter. Edit mode is switched only through setEditing, which the
 * title-bar listener, back handling and the data observer all call, and the animating flag blocks
 * switching while an animated change is in progress.
 */
package com.android.calendar.attendee;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.widget.TitleBarUtils;
import com.android.calendar.widget.TitleBarViews;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class AttendeeListFragment extends Fragment implements View.OnClickListener {
    /**
     * The adapter reads this same object, so it is mutated in place and never reassigned.
     */
    ArrayList attendees = new ArrayList();

    private ListView listView;

    private Button addButton;

    boolean editing = false;

    /**
     * While this is true, setEditing ignores every request; EnableEditRunnable sets it and
     * ClearEditFlagRunnable clears it.
     */
    boolean animating;

    private TextView titleView;
    TextView actionView;
    private TitleBarViews toolbar;
    private Runnable enableEditRunnable = new EnableEditRunnable(this);

    private Runnable clearEditRunnable = new ClearEditFlagRunnable(this);
    private final View.OnClickListener actionListener = new ActionClickListener(this);
    private AttendeeListAdapter adapter;
    private DataSetObserver dataObserver = new AttendeeDataObserver(this);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("key attends", attendees);
        outState.putBoolean("key adit status", editing);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList parcelableArrayList = savedInstanceState.getParcelableArrayList("key attends");
            if (parcelableArrayList != null) {
                attendees.clear();
                attendees.addAll(parcelableArrayList);
                // This runs after onCreateView, so the adapter and title-bar views exist; edit
                // state is restored without animation.
                setEditing(savedInstanceState.getBoolean("key adit status"), false);
                refreshList();
            }
        }
    }

    public void addAttendees(List attendBeans) {
        if (attendBeans != null) {
            attendees.addAll(attendBeans);
        }
    }

    final void updateViews() {
        // The title-bar action reads save while editing and edit otherwise; adding contacts and
        // the back title are disabled during editing.
        actionView.setText(editing ? getString(R.string.save_label) : getString(R.string.edit_label));
        addButton.setEnabled(!editing);
        setViewEnabled(titleView, !editing);
    }

    void setEditing(boolean editing, boolean animate) {
        // Requests that arrive while an animation runs, or that match the current mode, are
        // dropped.
        if (!animating) {
            if (editing != this.editing) {
                this.editing = editing;
                if (animate) {
                    // The animated path leaves updateViews and the animating flag to the two
                    // runnables handed to the adapter.
                    adapter.setEditing(this.editing, listView, enableEditRunnable,
                            clearEditRunnable);
                } else {
                    animating = false;
                    adapter.setEditing(this.editing);
                    updateViews();
                }
            }
        }
    }

    void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key attendees", attendees);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void handleBack() {
        // In edit mode, back first leaves edit mode with animation; back closes the screen only
        // when not editing.
        if (editing) {
            setEditing(!editing, true);
        } else {
            finishWithResult();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_attendee, null);
        View headerView = inflater.inflate(R.layout.sub_setting_list_header, null);
        View footerView = inflater.inflate(R.layout.add_attendee_footer, null);
        // The title bar's cancel view shows the back label and its done view shows the edit label;
        // actionListener handles both.
        toolbar = TitleBarUtils.createTitleBar(view, getString(R.string.back_label),
                getString(R.string.attendees_label), getString(R.string.edit_label),
                actionListener);

        titleView = toolbar.getCancelView();
        actionView = toolbar.getDoneView();

        addButton = (Button) footerView.findViewById(R.id.add_contact);
        addButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.attend_listview);
        // The header and footer are added as not selectable, so clicks on them are not reported as
        // item clicks.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        adapter = new AttendeeListAdapter(getActivity(), attendees);

        listView.setAdapter(adapter);
        listView.setDivider(null);

        // The observer is registered here and removed in onDestroyView, so each created view holds
        // one registration.
        adapter.registerDataSetObserver(dataObserver);

        // Notifying at once runs the observer, which sets the action view's enabled state for the
        // initial list.
        refreshList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unregisterDataSetObserver(dataObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact :
                openContactPicker();
                break;

            default :
                break;
        }
    }

    private void openContactPicker() {
        Intent intent = new Intent(getActivity(), AddAttendeeFromContactActivity.class);
        // The picker receives the current list; onActivityResult replaces the list with whatever
        // comes back under the same key.
        intent.putExtra("key attendees", attendees);
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] {
                0, R.anim.slide_down_out
        });
        this.startActivityForResult(intent, 109);

        getActivity().overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK result that carries data replaces the whole
        // list.
        if (data != null && resultCode == Activity.RESULT_OK) {
            ArrayList list = data
                    .getParcelableArrayListExtra("key attendees");
            attendees.clear();
            attendees.addAll(list);
            refreshList();
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }
}
