/*
 * onCreate sets up the title bar and keyboard hiding, restores a saved draft, installs a fresh
 * description fragment and registers the upload-success receiver that onDestroy removes.
 * sendReport copies the form into fields on the main thread and hands the upload to AsyncDialog;
 * uploadManualReport then reads those fields off the main thread and, on BugReportException, goes
 * back to the main thread to drop the dialog and show a toast. Picked pictures come back through
 * onActivityResult into the screenshot adapter.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.calendar.widget.TitleBarUtils;
import com.android.calendar.widget.TitleBarViews;
import com.draberen.feedbackhelper.utils.AsyncDialog;
import com.draberen.feedbackhelper.utils.BugReportException;
import com.draberen.feedbackhelper.utils.ScreenShotsAdapter;

import java.util.ArrayList;

import standin.bugreport.BugReportService;

/**
 * Report a problem: hosts ReportProblemDescriptionFragment (description, e-mail, screenshots) and
 * hands the report to the bug-report upload. Also the target of SEND intents with text or images.
 */
public class FeedbackActivity extends Activity {

    /**
     * The action UploadSuccessReceiver listens for; it is registered not exported, so broadcasts
     * from other apps with this action do not reach it.
     */
    static final String ACTION_UPLOAD_SUCCESS = "smartisan.intent.action.BUGREPORT.REPORT_UPLOAD_SUCCESS";
    /** The request of the picture chooser that the screenshot grid's add cell opens. */
    public static final int REQUEST_PICTURE = 1;

    String mDescriptionText;
    String mEmailText;
    ArrayList mFileList;
    ScreenShotsAdapter mScreenShotsAdapter;
    TitleBarViews mTitleBar;
    AsyncDialog mProgressDialogHelper;
    ReportProblemDescriptionFragment mDescriptionFragment;
    private UploadSuccessReceiver uploadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        Intent intent = getIntent();
        // Without a back_text extra the title bar uses the default back label.
        String back = intent.getStringExtra("back_text");
        mTitleBar = TitleBarUtils.createTitleBar(this, back != null ? back : getString(R.string.back_label),
                getString(R.string.feedback_title), null, null);
        findViewById(R.id.feedback_root).setOnTouchListener(new HideKeyboardTouchListener(this));
        mProgressDialogHelper = new AsyncDialog(this);
        mFileList = new ArrayList();
        // Present only when the activity is recreated; the keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mDescriptionText = savedInstanceState.getString("description");
            mEmailText = savedInstanceState.getString("email");
            mFileList = savedInstanceState.getStringArrayList("files");
        }
        mScreenShotsAdapter = new ScreenShotsAdapter(this);
        mDescriptionFragment = new ReportProblemDescriptionFragment();
        // replace puts the new fragment in place of any fragment already restored into the
        // container.
        getFragmentManager().beginTransaction()
                .replace(R.id.feedback_content, mDescriptionFragment).commit();
        uploadReceiver = new UploadSuccessReceiver(this);
        registerReceiver(uploadReceiver, new IntentFilter(ACTION_UPLOAD_SUCCESS), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the fragment's views directly, so they must exist whenever state is saved.
        outState.putString("description", mDescriptionFragment.mEditText.getText().toString());
        outState.putString("email", mDescriptionFragment.emailEditText.getText().toString());
        outState.putStringArrayList("files", mScreenShotsAdapter.getFileList());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // for a destroyed activity.
        unregisterReceiver(uploadReceiver);
        mProgressDialogHelper.clearPendingProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            // A picked URI that resolves to no path adds nothing.
            String path = ReportProblemDescriptionFragment.getRealFilePath(this, data.getData());
            if (path != null) {
                mScreenShotsAdapter.addShotsFile(path);
            }
        }
    }

    /** Submits the report in the background; the upload's broadcast closes the screen. */
    void sendReport() {
        // Snapshot taken on the main thread, because uploadManualReport runs elsewhere and reads
        // these fields rather than the views.
        mDescriptionText = mDescriptionFragment.mEditText.getText().toString();
        mEmailText = mDescriptionFragment.emailEditText.getText().toString();
        mFileList = mScreenShotsAdapter.getFileList();
        hideKeyboard(mDescriptionFragment.mEditText);
        mProgressDialogHelper.runAsync(new UploadRunnable(this), null, R.string.feedback_sending);
    }

    /** Runs off the main thread. */
    void uploadManualReport() {
        try {
            BugReportService.upload(this, mDescriptionText, mEmailText, mFileList);
        } catch (BugReportException e) {
            // The dialog and the toast are UI, so the failure is posted back to the main thread;
            // success does nothing here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialogHelper.clearPendingProgressDialog();
                    android.widget.Toast.makeText(FeedbackActivity.this, R.string.feedback_send_failed, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Leaves without sending. */
    void onExit() {
        mDescriptionFragment.cleanFormData();
        finish();
    }

    void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
