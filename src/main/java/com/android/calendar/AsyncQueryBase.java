package com.android.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncQueryHandler that can also run a batch of operations and hold an operation back for a
 * delay. cancelOperation reaches an operation only once its delay has passed.
 */
public class AsyncQueryBase extends AsyncQueryHandler {

    private static final String TAG = "AsyncQueryBase";

    private static final ExecutorService batchExecutor = Executors.newSingleThreadExecutor();

    protected final Context mContext;
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    public AsyncQueryBase(Context context) {
        super(context.getContentResolver());
        mContext = context;
    }

    public void startUpdate(final int token, final Object cookie, final Uri uri,
            final ContentValues values, final String selection, final String[] selectionArgs,
            long delayMillis) {
        runAfter(delayMillis, new Runnable() {
            @Override
            public void run() {
                startUpdate(token, cookie, uri, values, selection, selectionArgs);
            }
        });
    }

    public void startDelete(final int token, final Object cookie, final Uri uri,
            final String selection, final String[] selectionArgs, long delayMillis) {
        runAfter(delayMillis, new Runnable() {
            @Override
            public void run() {
                startDelete(token, cookie, uri, selection, selectionArgs);
            }
        });
    }

    /**
     * Applies the operations to the provider of the authority on a worker thread; the results
     * come back in onBatchComplete on the main thread.
     */
    public void startBatch(final int token, final Object cookie, final String authority,
            final ArrayList<ContentProviderOperation> ops, long delayMillis) {
        runAfter(delayMillis, new Runnable() {
            @Override
            public void run() {
                batchExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ContentProviderResult[] results = null;
                        try {
                            results = mContext.getContentResolver().applyBatch(authority, ops);
                        } catch (Exception e) {
                            Log.w(TAG, "batch failed", e);
                        }
                        final ContentProviderResult[] done = results;
                        delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onBatchComplete(token, cookie, done);
                            }
                        });
                    }
                });
            }
        });
    }

    private void runAfter(long delayMillis, Runnable operation) {
        if (delayMillis <= 0) {
            operation.run();
        } else {
            delayHandler.postDelayed(operation, delayMillis);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        onBatchComplete(token, cookie, result);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        onBatchComplete(token, cookie, result);
    }

    /** An update or delete has finished; result is the number of rows it touched. */
    protected void onBatchComplete(int token, Object cookie, int result) {
    }

    /** A batch has finished; results is null when it failed. */
    protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
    }
}
