/*
 * Callback taking an int token, an opaque cookie and the ContentProviderResult array of a batch.
 */
package com.android.calendar.event;

import android.content.ContentProviderResult;

public interface BatchCompleteListener {
    public void onBatchComplete(int token,
          Object cookie, ContentProviderResult[] results);
}
