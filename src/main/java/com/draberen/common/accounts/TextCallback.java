/*
 * Callback with three outcomes: cancel, error, or a result line.
 */
package com.draberen.common.accounts;

public interface TextCallback {
    void onCancel(String line);
    void onError(String errorInfo);
    void onResult(String line);
}
