/*
 * Callback that hands a single boolean result back to its caller.
 */
package com.draberen.common.sync;

public interface BooleanCallback {
    void onResult(boolean value);
}
