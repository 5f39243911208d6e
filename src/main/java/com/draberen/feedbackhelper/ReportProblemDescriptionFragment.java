/*
 * Builds the feedback form: a description field, an email field, a submit button and a screenshot
 * grid, seeded from state held by the hosting feedback activity. onCreate must run before
 * onCreateView, because it copies the saved text, file list, adapter and title bar cancel view
 * that onCreateView then binds. When the launching intent is a share action, the shared text or
 * images are fed into the form. The small listener classes call back into checkDescription,
 * hasDescriptionText and showDialog and read the package-visible fields, so those fields are
 * shared state with them.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.feedbackhelper.utils.DialogHelper;
import com.draberen.feedbackhelper.utils.ScreenShotsAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportProblemDescriptionFragment
        extends Fragment
        implements View.OnClickListener {

    public TextView mButtonCancel;
    public EditText mEditText;
    public static final String EXTRA_CATEGORY_RESULT = "category_result";
    /**
     * Text carried over from the activity; onCreateView copies it into the fields only when it is
     * not blank.
     */
    public String mEditString;
    public String mEmailString;
    public boolean canClick = true;
    EditText emailEditText;
    TextView submitButton;
    Context activity;
    Handler handler;
    /**
     * The activity's screenshot path list, which the adapter is given in onCreate.
     */
    ArrayList fileList;
    private ScreenShotsAdapter screenShotsAdapter;

    public EditText getmEditText() {
        return this.mEditText;
    }

    public ScreenShotsAdapter getmScreenShotsAdapter() {
        return this.screenShotsAdapter;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        // Only a FeedbackActivity host supplies the saved text, files, adapter and cancel view;
        // with any other host they stay unset.
        if (this.activity instanceof FeedbackActivity) {
            this.mEditString = ((FeedbackActivity)this.activity).mDescriptionText;
            this.mEmailString = ((FeedbackActivity)this.activity).mEmailText;
            this.fileList = ((FeedbackActivity)this.activity).mFileList;
            this.screenShotsAdapter = ((FeedbackActivity)this.activity).mScreenShotsAdapter;
            this.mButtonCancel = ((FeedbackActivity)this.activity).mTitleBar.getCancelView();
        }

        handler = new Handler();

        // Without an adapter from the activity a new one is made here; either way it is pointed at
        // the activity's file list.
        if (this.screenShotsAdapter == null) {
            this.screenShotsAdapter = new ScreenShotsAdapter(this.activity);
        }
        this.screenShotsAdapter.setFileList(fileList);
    }


    // Resolves a file or content URI to a path on the device, or null.
    public static String getRealFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A URI with no scheme is treated like a file URI, and its path is used as is.
            if (scheme == null)
            {
                filePath = uri.getPath();
            } else if ("file".equals(scheme)) {
                filePath = uri.getPath();
            } else if ("content".equals(scheme)) {
                // Content URIs are looked up through the "_data" column. A null cursor, an empty
                // result or a missing column leaves the result null.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("_data");
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    // Whether the path lies inside this app's own data directory.
    private static boolean isAppDataFile(Context context, String path) {
        try {
            // Comparing canonical forms resolves ".." segments and links, so "<dataDir>/sub/../f"
            // is recognised as inside the data directory.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // The separator suffix stops a sibling such as "<dataDir>2/f" from matching on the
            // string prefix alone.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public void handleSendText(Intent intent)
    {
        String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
        if (sharedText != null)
        {
            int inputSize = sharedText.length();
            // Shared text that is too long closes the feedback screen.
            if (inputSize >= 1000) {
                getActivity().finish();
                return;
            }
            this.mEditText.setText(sharedText);
            // Blank shared text is still placed in the field but does not enable submit.
            if (!sharedText.trim().equals("")) {
                this.submitButton.setEnabled(true);
            }

            // Puts the cursor after the last character; for 12 characters it goes to index 12.
            this.mEditText.setSelection(inputSize);
        }
    }

    public void handleSendImage(Intent intent)
    {
        Uri imageUri = intent.getParcelableExtra("android.intent.extra.STREAM");
        if (imageUri != null)
        {
            String imagePath = getRealFilePath(getActivity(), imageUri);
            // An image whose path lies in the app's own data directory is dropped instead of being
            // added to the grid.
            if (imagePath != null && isAppDataFile(getActivity(), imagePath)) {
                return;
            }
            this.screenShotsAdapter.addShotsFile(imagePath);
        }
    }

    public void handleSendMultipleImages(Intent intent)
    {
        ArrayList imageUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
        // More than five shared images shows the limit toast and asks the activity to finish. Six
        // URIs trigger it; five do not.
        if (imageUris.size() > 5)
        {
            Toast.makeText(this.activity, R.string.feedback_add_pic_limit, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        Iterator uriIterator = imageUris.iterator();
        while (uriIterator.hasNext())
        {
            Uri imageUri = (Uri)uriIterator.next();
            String imagePath = getRealFilePath(getActivity(), imageUri);
            // The same data-directory filter as the single-image case, applied to each URI.
            if (imagePath != null && isAppDataFile(getActivity(), imagePath)) {
                continue;
            }
            this.screenShotsAdapter.addShotsFile(imagePath);
        }
    }

    /**
     * Empties both text fields and the screenshot adapter. The upload success receiver calls this
     * before finishing the activity.
     */
    public void cleanFormData()
    {
        this.mEditText.setText("");
        this.emailEditText.setText("");
        this.screenShotsAdapter.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_problem_description, container, false);
        Intent intent = null;


        this.submitButton = rootView.findViewById(R.id.feedback_submit);
        // Submit starts disabled. Only non-blank restored or shared text enables it here; after
        // that, the text watcher does.
        this.submitButton.setEnabled(false);
        this.mEditText = rootView.findViewById(R.id.et_problem_description);
        if ((this.mEditString != null) && (!this.mEditString.trim().equals("")))
        {
            this.mEditText.setText(this.mEditString);
            this.submitButton.setEnabled(true);
        }
        this.emailEditText = rootView.findViewById(R.id.feedback_user_info_email);
        if ((this.mEmailString != null) && (!this.mEmailString.trim().equals(""))) {
            this.emailEditText.setText(this.mEmailString);
        }
        // A SEND with a text/ type fills the description, and a SEND with an image/ type adds one
        // screenshot. A SEND_MULTIPLE with an image/ type adds several; any other intent leaves
        // the form as restored.
        intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (("android.intent.action.SEND".equals(action)) && (type != null))
        {
            if (type.startsWith("text/"))
            {
                handleSendText(intent);
            }
            else if (type.startsWith("image/"))
            {
                handleSendImage(intent);
            }
        }
        else if (("android.intent.action.SEND_MULTIPLE".equals(action)) &&
                (type != null) && (type.startsWith("image/")))
        {
            handleSendMultipleImages(intent);
        }
        // Listeners are attached only after the share handling, so text set from an intent never
        // passes through the watcher, which is why submit was enabled directly above.
        this.emailEditText.setOnClickListener(new EmailClickListener(this));
        this.mEditText.setCursorVisible(true);
        this.mEditText.setOnClickListener(new DescriptionClickListener(this));
        this.mEditText.addTextChangedListener(new DescriptionTextWatcher(this));
        // The cancel view belongs to the activity's title bar, so each new fragment view replaces
        // its click listener with one bound to this fragment.
        this.mButtonCancel.setOnClickListener(new CancelClickListener(this));
        this.submitButton.setOnClickListener(new SubmitClickListener(this));


        GridView girdView = rootView.findViewById(R.id.gd_problem_screen_shots);
        girdView.setAdapter(this.screenShotsAdapter);
        girdView.setOnTouchListener(new ScreenShotsTouchListener(this));
        return rootView;
    }

    public static void selectPicture(Context context, int requestCode, String type, boolean localOnly)
    {
        // Only an Activity context can start a chooser that returns a result; any other context
        // makes this a no-op.
        if ((context instanceof Activity))
        {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType(type);
            if (localOnly) {
                // LOCAL_ONLY asks pickers to offer only content already on the device.
                intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
            }
            Intent chooser = Intent.createChooser(intent, null);
            ((FeedbackActivity)context).startActivityForResult(chooser, requestCode);
        }
    }

    public void onClick(View view) {

    }

    public boolean checkDescription()
    {
        String description = this.mEditText.getText().toString();
        // Returns true for non-blank text or, failing that, for at least one screenshot. For
        // example, "  " with one image gives true, and "  " with none gives false.
        if ((description.length() == 0) || (description.trim().equals(""))) {
            return (!this.screenShotsAdapter.isShotsEmpty());
        }
        return true;
    }

    final boolean hasDescriptionText()
    {
        // Unlike checkDescription, this ignores screenshots and counts whitespace as content, so "
        // " returns true.
        return (!this.mEditText.getText().toString().equals("")) && (this.mEditText.getText().toString() != null);
    }

    public void showDialog()
    {
        DialogHelper.createDialog(this.activity, R.string.problem_description_dialog_info, 0, 0, R.string.problem_description_dialog_cancel, new DialogCancelListener(this), R.string.problem_description_dialog_ok, null).show();
    }

    final void exitFeedback()
    {
        if ((this.activity instanceof FeedbackActivity)) {
            ((FeedbackActivity)this.activity).onExit();
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }
}
