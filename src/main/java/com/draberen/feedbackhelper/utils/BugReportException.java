/*
 * Checked exception type that adds no state or behaviour; each of its four constructors passes its
 * message and cause unchanged to Exception.
 */
package com.draberen.feedbackhelper.utils;

public class BugReportException extends Exception {
    public BugReportException() {
        super();
    }

    public BugReportException(String message) {
        super(message);
    }

    public BugReportException(Throwable cause) {
        super(cause);
    }

    public BugReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
