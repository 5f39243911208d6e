/*
 * Fragment for the agreement prompt. It inflates the prompt layout, hides the hint and sets the
 * title. It wires the confirm and refuse buttons to handlers that use this fragment's user info,
 * account manager and activity. The remaining overrides log lifecycle steps or return fixed ids
 * for this screen and its sync-type resources.
 */
package com.draberen.common.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

public class UserPromptFragment extends AccountBaseFragment {
	private Button confirmButton;
	private Button refuseButton;
	private TextView titleView;
	private TextView hintView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CloudSyncUtil.logDebug("UserPromptFragment", "onCreateView()");
		View view = inflater.inflate(R.layout.user_prompt, container, false);
		View hintContainer = view.findViewById(R.id.hint_container);
		hintView = (TextView) hintContainer.findViewById(R.id.hint);
		hintView.setVisibility(View.GONE);
		titleView = (TextView) hintContainer.findViewById(R.id.title);
		titleView.setText(getString(R.string.user_prompt_title));
		confirmButton = (Button) view.findViewById(R.id.confirm);
		refuseButton = (Button) view.findViewById(R.id.refuse);
		// Each handler keeps this fragment and reads its inherited state only when clicked, so
		// that state must be set by then.
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		refuseButton.setOnClickListener(new RefuseClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		CloudSyncUtil.logDebug("UserPromptFragment", "onResume()");
		super.onResume();
		// Both buttons are re-enabled on every resume, so disabling them elsewhere lasts only
		// until the next resume.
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

	@Override
	public int getSourceType() {
		// Both click handlers pass this value, together with 2182, to switchFragment in login-sync
		// mode.
		return 2181;
	}

	@Override
	public int getSyncTypeUserData() {
		return R.animator.sync_type_user_data;
	}

	@Override
	public int getSyncTypeNotes() {
		return R.animator.sync_type_notes;
	}

	@Override
	public int getSyncTypeContacts() {
		return R.animator.sync_type_notes;
	}

	@Override
	public int getSyncTypeSettings() {
		return R.animator.sync_type_settings;
	}

}
