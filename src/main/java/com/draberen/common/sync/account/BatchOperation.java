package com.draberen.common.sync.account;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * A helper class to manage batch operations on a content provider.
 * 
 */
public final class BatchOperation {
    private final ContentResolver resolver;

    // A batch operations ArrayList
    private final ArrayList operations;
    
    private final String tag = "BatchOperation";

    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList();
    }

    /**
     * @return the number of operations in the current batch.
     */
    public int size() {
        return operations.size();
    }

    /**
     * Add a new operation to the current batch.
     * 
     * @param cpo A new ContentProviderOperation.
     */
    public void add(ContentProviderOperation cpo) {
        operations.add(cpo);
    }

    
    /**
     * Commit the current batch operation to the provider with the given authority.
     */
    public void execute(String authorities) {
        try {
            resolver.applyBatch(authorities, operations);
        } catch (final OperationApplicationException e) {
            Log.e(tag, "storing contact data failed", e);
            throw new RuntimeException("storing contact data failed", e);
        } catch (final RemoteException e) {
            Log.e(tag, "storing contact data failed", e);
            throw new RuntimeException("storing contact data failed", e);
        }
        operations.clear();
    }
}
