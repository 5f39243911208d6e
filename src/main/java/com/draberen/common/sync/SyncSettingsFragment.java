/*
 * Settings screen for cloud sync of one task type. It shows the account name and avatar, plus a
 * primary switch bound to the activity's task id with its last sync time and item count, and a
 * secondary switch set to mode 8. Switch states are read again from CloudSyncUtil and the account
 * manager on creation, resume and unhide. The sync client's task listener is registered while the
 * fragment is visible and removed when it is hidden or its view is destroyed. onDestroyView also
 * releases the handler, listeners and switch list.
 */
package com.draberen.common.sync;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.common.accounts.AccountBaseFragment;
import com.draberen.common.accounts.SmartisanAccountFieldListener;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.db.SyncLogManager;
import com.draberen.common.sync.calendar.TaskListener;
import com.draberen.common.sync.widget.OnSwitchChangedListener;
import com.draberen.common.sync.widget.SettingItemSwitch;

import java.util.ArrayList;

public class SyncSettingsFragment extends AccountBaseFragment
{
  SyncLogManager syncHelper;
  private Resources resources;
  SettingItemSwitch primarySwitch;
  private SettingItemSwitch secondarySwitch;
  private TextView titleText;
  private TextView accountNameView;
  private Button logoutButton;
  private TextView statusText;
  private ImageView avatarView;
  private ArrayList toggleItems;
  /**
   * Its pending messages are removed and the field is nulled in onDestroyView.
   */
  Handler handler2 = new SyncMessageHandler(this);
  private OnSwitchChangedListener switchListener = new SwitchCheckedListener(this);
  private View.OnClickListener clickListener = new ButtonClickListener(this);
  private TaskListener stateListener = new TaskCallback(this);
  private SmartisanAccountFieldListener accountChangeListener = new AccountListener(this);

  /**
   * context, syncClient, activity, userInfo, uid and rootView are inherited from
   * AccountBaseFragment and must already be set when this runs.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    CloudSyncUtil.logDebug("SettingFragment", "onCreateView()");
    this.syncHelper = new SyncLogManager(this.context);
    this.syncClient.registerListener(this.stateListener);
    this.rootView = inflater.inflate(R.layout.setting_fragment, container, false);
    View titleBar = this.rootView.findViewById(R.id.titleBar);
    this.titleText = ((TextView)titleBar.findViewById(R.id.titleText));
    this.titleText.setText(getString(R.string.settingTitle));
    this.accountNameView = ((TextView)titleBar.findViewById(R.id.accountName));
    this.accountNameView.setText(this.activity.getAccountName());
    this.statusText = ((TextView)this.rootView.findViewById(R.id.statusText));
    this.avatarView = ((ImageView)this.rootView.findViewById(R.id.avatar));
    this.logoutButton = ((Button)this.rootView.findViewById(R.id.logoutButton));
    this.logoutButton.setOnClickListener(this.clickListener);
    updateAvatar();
    this.secondarySwitch = ((SettingItemSwitch)this.rootView.findViewById(R.id.secondarySwitch));
    this.primarySwitch = ((SettingItemSwitch)this.rootView.findViewById(R.id.primarySwitch));
    this.secondarySwitch.setMode(8);
    this.primarySwitch.setMode(this.activity.getTaskId());
    SyncLogManager logManager = new SyncLogManager(this.context);
    // Must be assigned before formatSyncCount runs a few lines below, because it reads this field.
    this.resources =  this.context.getResources();
    String count = CloudSyncUtil.getCount(this.context, this.activity.getTaskId());
    String lastSyncTime = CloudSyncUtil.formatTimestamp(this.context, logManager.getLastSyncTime(this.activity.getTaskId(), true, this.uid));
    // An empty count shows the no-sync-data text instead of a formatted count. The time comes from
    // the task's last sync for this uid.
    this.primarySwitch.setTexts(lastSyncTime, TextUtils.isEmpty(count) ? getString(R.string.noSyncData) : formatSyncCount(this.activity.getTaskId(), count), null);
    // The width comes from a dimension already in pixels. -2 is WRAP_CONTENT for the height.
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.switchTextWidth), -2);
    this.secondarySwitch.setTexts(null, null, textParams);
    this.secondarySwitch.setListener(this.activity, this.switchListener);
    this.primarySwitch.setListener(this.activity, this.switchListener);
    // Both switches are listed here so that onHiddenChanged can pass the hidden flag to each of
    // them.
    this.toggleItems = new ArrayList();
    this.toggleItems.add(this.primarySwitch);
    this.toggleItems.add(this.secondarySwitch);
    this.userInfo.addListener(this.accountChangeListener);
    return this.rootView;
  }

  /**
   * Chooses a plurals resource by task id, 2 or 3, and uses the parsed count both as the quantity
   * and as the format argument, so "5" selects the plural form for 5. Other task ids return null,
   * and a count that is not numeric throws NumberFormatException.
   */
  protected String formatSyncCount(int taskId, String count)
  {
    String formatted = null;
    if (taskId == 2)
      formatted = this.resources.getQuantityString(IdRes.firstId, Integer.parseInt(count), new Object[] { count });
    else if (taskId == 3)
      formatted = this.resources.getQuantityString(IdRes.secondId, Integer.parseInt(count), new Object[] { count });
    return formatted;
  }

  final void updateAvatar()
  {
    bindAccountName(this.statusText, this.avatarView);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    CloudSyncUtil.logDebug("SettingFragment", "onActivityCreated()");
    refreshSwitches();
    CloudSyncUtil.setSyncServiceRunning(this.context, true);
    // A sync is requested when the user has not agreed or the user pin is not registered.
    if ((!this.userInfo.hasAgreed()) || (!this.userInfo.isUserPinRegistered()))
      CloudSyncUtil.requestSync(this.context);
  }

  public void onResume()
  {
    super.onResume();
    refreshSwitches();
    // Reuses the unhide path, which refreshes the avatar and switches and registers the state
    // listener again.
    onHiddenChanged(false);
  }

  private void refreshSwitches()
  {
    this.secondarySwitch.setChecked(CloudSyncUtil.getConfigBoolean(this.context, 8));
    this.primarySwitch.setChecked(this.accountManager.isSyncEnabled(this.activity.getTaskId()));
  }

  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    CloudSyncUtil.logDebug("SettingFragment", "onHiddenChanged() hidden=" + hidden);
    if (!hidden)
    {
      updateAvatar();
      refreshSwitches();
      this.syncClient.registerListener(this.stateListener);
    }
    else
    {
      this.syncClient.unregisterListener(this.stateListener);
    }
    // Every item must be a BooleanCallback for this cast to work. toggleItems is null after
    // onDestroyView, so this loop must not run once the view is gone.
    for (BooleanCallback item : (ArrayList<BooleanCallback>)this.toggleItems)
      item.onResult(hidden);
  }

  /**
   * Removes pending handler messages before the handler is nulled. It also detaches the account
   * listener and the logout click listener before the base class tears the view down.
   */
  public void onDestroyView()
  {
    CloudSyncUtil.logDebug("SettingFragment", "onDestroyView()");
    this.syncClient.unregisterListener(this.stateListener);
    this.primarySwitch.clearListener();
    if (this.handler2 != null)
      this.handler2.removeCallbacksAndMessages(null);
    if (this.toggleItems != null)
      this.toggleItems.clear();
    this.userInfo.removeListener(this.accountChangeListener);
    this.clickListener = null;
    this.stateListener = null;
    this.switchListener = null;
    this.handler2 = null;
    this.toggleItems = null;
    this.logoutButton.setOnClickListener(null);
    super.onDestroyView();
  }

  public void onDetach()
  {
    CloudSyncUtil.logDebug("SettingFragment", "onDetach()");
    super.onDetach();
  }

  public void onDestroy()
  {
    CloudSyncUtil.logDebug("SettingFragment", "onDestroy()");
    super.onDestroy();
  }

  /**
   * Fixed values for the base class: source type 2182, zero for both sync types, and a title equal
   * to the log tag.
   */
  @Override
  public int getSourceType()
  {
    return 2182;
  }

  @Override
  public int getSyncTypeUserData()
  {
    return 0;
  }

  @Override
  public String getTitleText()
  {
    return "SettingFragment";
  }

  @Override
  public int getSyncTypeNotes()
  {
    return 0;
  }

}
