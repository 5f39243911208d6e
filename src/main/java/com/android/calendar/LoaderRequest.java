/*
 * Work item for LoaderThread: execute runs it, and cancel is called when a newer item in the queue
 * replaces it.
 */
package com.android.calendar;

interface LoaderRequest 
{
    public void execute(EventLoader loader);
    public void cancel(EventLoader loader);
}
