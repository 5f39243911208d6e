package com.android.calendar.setting;

import android.view.View;

import com.draberen.calendar.R;

/**
 * Cancel closes the screen; done starts the copy on a new background thread.
 */
class ImportToClickListener implements View.OnClickListener {
    final ImportToActivity activity;

    ImportToClickListener(ImportToActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:
                activity.finish();
                break;
            case R.id.action_done:
                // Set here, on the main thread, so a second tap is ignored until ImportToHandler
                // reports the import done.
                if (activity.importing) {
                    break;
                }
                activity.importing = true;
                activity.importThread = new ImportToThread(activity);
                activity.importThread.start();
                break;
        }
    }
}
