package com.draberen.common.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draberen.common.sync.SyncConstants;
import com.draberen.common.sync.SyncId;
import com.draberen.common.sync.SyncLayout;
import com.draberen.common.sync.SyncString;
import com.draberen.common.sync.account.CloudSyncUtil;

/**
 * Asks the user whether to agree to sync. ConfirmClickListener and RefuseClickListener handle the
 * choice.
 */
public class UserPromptFragment extends AccountBaseFragment {
	private Button confirmButton;
	private Button refuseButton;
	private TextView titleView;
	private TextView hintView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CloudSyncUtil.logDebug("UserPromptFragment", "onCreateView()");
		View view = inflater.inflate(SyncLayout.user_prompt, container, false);
		View hintContainer = view.findViewById(SyncId.hint_container);
		hintView = (TextView) hintContainer.findViewById(SyncId.hint);
		// The hint is not shown on this screen.
		hintView.setVisibility(View.GONE);
		titleView = (TextView) hintContainer.findViewById(SyncId.title);
		titleView.setText(getString(SyncString.user_prompt_title));
		confirmButton = (Button) view.findViewById(SyncId.confirm);
		refuseButton = (Button) view.findViewById(SyncId.refuse);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		refuseButton.setOnClickListener(new RefuseClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		CloudSyncUtil.logDebug("UserPromptFragment", "onResume()");
		super.onResume();
		// Both buttons are enabled again every time the screen resumes.
		confirmButton.setEnabled(true);
		refuseButton.setEnabled(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CloudSyncUtil.logDebug("UserPromptFragment", "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		CloudSyncUtil.logDebug("UserPromptFragment", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		CloudSyncUtil.logDebug("UserPromptFragment", "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		CloudSyncUtil.logDebug("UserPromptFragment", "onDetach()");
		super.onDetach();
	}
	@Override
	public String getTitleText() {
		return "UserPromptFragment";
	}

	/**
	 * The click listeners pass this same number as the source when they switch fragments.
	 */
	@Override
	public int getSourceType() {
		return 2181;
	}

	@Override
	public int getSyncTypeUserData() {
		return SyncConstants.SYNC_TYPE_USER_DATA;
	}

	@Override
	public int getSyncTypeNotes() {
		return SyncConstants.SYNC_TYPE_NOTES;
	}

	@Override
	public int getSyncTypeContacts() {
		return SyncConstants.SYNC_TYPE_NOTES;
	}

	@Override
	public int getSyncTypeSettings() {
		return SyncConstants.SYNC_TYPE_SETTINGS;
	}

}
