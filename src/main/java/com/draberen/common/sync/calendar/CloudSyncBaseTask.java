/*
 * Base for a sync task that runs on its own thread. run checks the network, the account and the
 * sync setting, calls the subclass's doSync, and finishes in destroy. destroy reports the result,
 * notifies the listener and, when SyncManager counts no tasks, blanks the saved versions, releases
 * the wake lock and schedules the alarm. runFullSync and runIncrementalSync chain the subclass
 * steps in a fixed order, with a cancellation check before each step. Cancelling is cooperative: a
 * flag is set and becomes an exception at the next check.
 */
package com.draberen.common.sync.calendar;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.accounts.SmartisanAccountListener;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.db.SyncLogManager;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudSyncBaseTask implements SmartisanAccountListener, Runnable {

	/**
	 * Read for the last synced version. destroy reports only while this is non-null and then sets
	 * it to null, so a second destroy reports nothing.
	 */
	protected SyncLogManager helper;

	protected SmartisanAccountManager accountManager;// 账号管理
	protected SmartisanAccount account;

	/**
	 * Volatile so that a cancel from another thread is seen by checkCancelled on the sync thread.
	 */
	protected volatile boolean cancelled = false;// 是否已经取消同步动作
	/**
	 * destroy compares this with "OK" to choose onComplete or onError. An exception with no
	 * message stores null here, which also counts as an error.
	 */
	protected String resultMessage = "OK";// 任务执行完毕后的消息
	protected TaskState state = TaskState.IDLE;// 当前任务动作
	protected TaskListener listener = null;// 任务监听器
	protected long priority;// 任务优先级
	protected ContentResolver resolver = null;
	protected HashMap cache = null;// 缓存数据

	protected boolean remoteChanged = false;
	protected boolean localChanged = false;

	protected boolean mDataChanged = false;// 数据是否有变化
	protected boolean firstSync = false;// first sync of this user: server deletions wait
	protected boolean fullSyncEnabled = false;// the full pass may run on a first sync
	protected boolean mManual = false;// 是否手动触发同步
	protected Context context;
	/**
	 * Filled by parseErrorCode from a failed response and passed to listener.onError. It stays 0
	 * if never set.
	 */
	protected int errorCode = 0;

	protected String cloudVersion;// 云端版本号
	protected int syncMode = 0;
	protected Thread thread; // 同步线程

	public CloudSyncBaseTask(Context context) {
		this.context = context;
		helper = new SyncLogManager(context);
		accountManager = SmartisanAccountManager.getInstance(context);
		this.account = accountManager.getSmartisanAccount();
		CloudSyncUtil.setAccountId(account.getAgree());
		// After registration, onFieldUpdated and onAccountSyncChanged can arrive before or during
		// run. destroy unregisters the task.
		accountManager.addListener(this);
		resolver = this.context.getContentResolver();
		syncMode = CloudSyncUtil.getOrCreateOptionId(context);
	}

	// 同步核心方法
	@Override
	public void run() {
		CloudSyncUtil.logDebug("CloudSyncBaseTask", "run()");
		// Recorded so the finally block below runs destroy once run has been entered.
		thread = Thread.currentThread();
		state = TaskState.RUNNING;
		// 如果网络未处于可同步使用或者帐号为空则不同步
		if (!CloudSyncUtil.isNetworkAllowed(this.context, false) || account == null) {
			resultMessage = "net work not avaliable or account is null";
			destroy();
			return;
		} else if (!CloudSyncUtil.isSyncOptionEnabled(context) && !mManual) {
			resultMessage = "net work not avaliable and not manual";
			destroy();
			return;
		}

		try {
			if (listener != null) {
				listener.onStart(getTaskId());
			}
			checkCancelled();
			doSync();
		} catch (Exception e) {
			e.printStackTrace();
			// A cancellation lands here with the message "Cancelled..", so it is reported through
			// onError.
			resultMessage = e.getMessage();
		} finally {
			if (thread != null) {
				// 同步结束结尾
				destroy();
			}
		}
	}

	protected abstract void doSync() throws IOException, JSONException;

	/**
	 * Full pass order: fetch list, upload local data, upload notes, download notes. The
	 * incremental pass swaps uploadLocal for downloadAll.
	 */
	protected void runFullSync() throws IOException, JSONException {
		checkCancelled();
		fetchSyncList();
		checkCancelled();
		uploadLocal();
		checkCancelled();
		uploadNotes();
		checkCancelled();
		downloadNotes();
	}

	protected void runIncrementalSync() throws IOException, JSONException {
		checkCancelled();
		fetchSyncList();
		checkCancelled();
		downloadAll();
		checkCancelled();
		uploadNotes();
		checkCancelled();
		downloadNotes();
	}

	public void setListener(TaskListener l) {
		listener = l;
	}

	public void setPriority(long p) {
		priority = p;
	}

	public long getPriority() {
		return this.priority;
	}

	public TaskState getState() {
		return this.state;
	}

	// 停止操作
	public void cancel() {
		CloudSyncUtil.logDebug("BaseTask", "cancel " + getTaskId());
		if (!cancelled) {
			cancelled = true;
			state = TaskState.CANCELLED;
		}
	}

	/**
	 * Throws an undeclared checked Exception that unwinds through doSync to run's catch block.
	 */
	protected void checkCancelled() {
		try {
			if (cancelled) {
				throw new Exception("Cancelled..");
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Any exception from reportResult is swallowed so that the cleanup and listener callbacks
	 * still run.
	 */
	protected void destroy() {
		CloudSyncUtil.logDebug("CloudSyncBaseTask", "destroy");
		if (helper != null && account != null) {
			try {
				reportResult(resultMessage);
			} catch (Exception e) {
				// ignore
			}
		}
		release();
		helper = null;
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		// Unregistering, notifying and checking the task count all happen under the shared sync
		// lock.
		synchronized (CloudSyncUtil.syncLock) {
			accountManager.removeListener(this);
			if ("OK".equals(resultMessage)) {
				// 成功回掉
				if (listener != null) {
					listener.onComplete(getTaskId());
				}
			} else {// 报错回掉
				if (listener != null) {
					listener.onError(getTaskId(), errorCode);
				}
			}
			CloudSyncUtil.logDebug("CloudSyncBaseTask", "destroy and " + SyncManager.getInstance().getTaskCount());
			if (SyncManager.getInstance().getTaskCount() == 0) {// 判断是否有任务在执行
				// Blanks all four saved versions, so the next non-manual checkDataChanged fetches
				// them again.
				CloudSyncUtil.saveVersions(context, new String[] { "", "", "" ,""});
				CloudSyncUtil.releaseWakeLock();
				CloudSyncUtil.scheduleAlarm(context);
			}
		}
		// The context is dropped here, so nothing may use it after destroy.
		context = null;
		state = TaskState.FINISHED;
	}

	protected abstract void release();

	protected abstract void reportResult(String results, String... params);

	protected abstract void fetchSyncList() throws IOException, JSONException;

	protected abstract void downloadAll() throws IOException, JSONException;

	protected abstract void uploadNotes() throws IOException, JSONException;

	protected abstract void downloadNotes() throws IOException, JSONException;

	protected abstract void uploadLocal() throws IOException, JSONException;

	// 获取任务ID
	public abstract int getTaskId();

	/**
	 * Matches either another task or a boxed Integer by task id. For example, a task with id 3
	 * equals Integer.valueOf(3).
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CloudSyncBaseTask) {
			return this.getTaskId() == ((CloudSyncBaseTask) obj).getTaskId();
		}
		if (obj instanceof Integer) {
			return this.getTaskId() == (Integer) obj;
		}
		return false;
	}

	@Override
	public void onFieldUpdated(int type, String value) {
		if (account == null) {
			CloudSyncUtil.logDebug("CloudSyncBaseTask", "when update account,"
					+ "but account is null!");
			cancel();
			return;
		}
		switch (type) {
		case 6:
			account.setTicket(value);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets mDataChanged when the saved cloud version for this task id differs from the last
	 * version synced for this user, or whenever the run is manual. For example, saved "12" and
	 * last synced "11" gives true, while both "12" gives false. A non-manual run with no saved
	 * version fetches the versions and reads them again first.
	 */
	protected void checkDataChanged() {
		String cloudVer = CloudSyncUtil.getConfigPrefs(context).getString("version" + getTaskId(), "");
		if (mManual) {
			CloudSyncUtil.saveVersions(context, new String[] { "", "", "",""});
		} else {
			// 如果本地当前版本为空则需要重新取一次
			if (TextUtils.isEmpty(cloudVer)) {
				fetchVersions();
				cloudVer = CloudSyncUtil.getConfigPrefs(context).getString("version" + getTaskId(), "");
			}
		}
		String localVer = helper.getLastSyncVersion(getTaskId(),account.getUserId());
		if (!TextUtils.equals(cloudVer, localVer) || mManual) {
			mDataChanged = true;
		}
		CloudSyncUtil.logDebug("CloudSyncBaseTask", "mDataChanged = " + mDataChanged + ";mManual = "
				+ mManual);
	}

	/**
	 * 从云端获取版本号
	 */
	private void fetchVersions() {
		CloudSyncUtil.logDebug("CloudSyncBaseTask", "getVersions");
		// The URL is the sync base, then the user id, then "/u/version.json". VersionCallback
		// saves the versions it returns.
		SyncHttpUtils.get(AccountUrls.sync() + account.getUserId() + "/u/version.json",
				new VersionCallback(this), account.getTicket(), null, true);
	}

	@Override
	public void onAccountRemoved(Account accountRemove) {

	}

	@Override
	public void onAccountSyncChanged(Account changeAccount, boolean removeAll) {
		CloudSyncUtil.logDebug("CloudSyncBaseTask", "onRemoveAccount " + removeAll);
		account = null;
		listener = null;
	}

	// 设置是否手动trigger同步
	public void setManual(boolean value) {
		mManual = value;
	}

	/**
	 * "errno" wins over "code". A body that is not JSON, or has neither key, leaves errorCode
	 * unchanged.
	 */
	protected void parseErrorCode(String reponse) {
		try {
			JSONObject json = new JSONObject(reponse);
			if (!json.isNull("errno")) {
				errorCode = json.getInt("errno");
			} else if (!json.isNull("code")) {
				errorCode = json.getInt("code");
			}
		} catch (Exception e) {
		}
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
