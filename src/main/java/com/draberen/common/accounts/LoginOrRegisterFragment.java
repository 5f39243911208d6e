/*
 * Entry screen offering login or registration, which AccountActivity shows as its root when no
 * account exists. onCreateView fills the title bar with the title and the activity's back text. It
 * fills the description with an app name chosen from the activity's task id.
 * AccountActivity.switchFragment reads this screen's type 2178, its tag and its animators to add,
 * find and animate it. The lifecycle overrides only log.
 */
package com.draberen.common.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

public class LoginOrRegisterFragment extends AccountBaseFragment{	
    private TextView descriptionView;
    private TextView headerView;
    private TextView titleView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        CloudSyncUtil.logDebug("LoginOrRegisterFragment", "onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.fragment_login_or_register,
				container, false);
		View layout = rootView.findViewById(R.id.title_bar);
		titleView = (TextView) layout.findViewById(R.id.title);
		titleView.setText(getString(R.string.login_or_register_title));
		headerView = (TextView) layout.findViewById(R.id.back_text);
		headerView.setText(activity.getBackText());
		descriptionView = (TextView) rootView.findViewById(R.id.description);
		// Task ids other than 2 and 3 leave appName null, which String.format renders as the text
		// "null".
		String appName = null;
		if (activity.getTaskId() == 2) {
		    appName = getString(R.string.app_name_task_two);
		} else if (activity.getTaskId() == 3) {
		    appName = getString(R.string.app_name_task_three);
		}
		descriptionView.setText(String.format(getString(R.string.login_or_register_description), new Object[] {appName}));
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CloudSyncUtil.logDebug("LoginOrRegisterFragment", "onActivityCreated()");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CloudSyncUtil.logDebug("LoginOrRegisterFragment", "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CloudSyncUtil.logDebug("LoginOrRegisterFragment", "onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudSyncUtil.logDebug("LoginOrRegisterFragment", "onDestroy()");
    }

	@Override
	public String getTitleText() {
		// AccountActivity adds this fragment under this tag.
		return "LoginOrRegisterFragment";
	}

	@Override
	public int getSourceType() {
		return 2178;
	}

	@Override
	public int getSyncTypeUserData() {
		// switchFragment uses this and getSyncTypeNotes as the enter and exit animators when it
		// switches to this screen.
		return R.animator.login_or_register_enter;
	}

	@Override
	public int getSyncTypeNotes() {
		return R.animator.login_or_register_exit;
	}
}
