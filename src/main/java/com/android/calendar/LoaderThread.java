/*
 * A single worker thread that drains the loader queue. It blocks for a request, skips to the
 * newest one queued, cancels each request it skips, and returns when the newest is a
 * ShutdownRequest.
 */
package com.android.calendar;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

class LoaderThread extends Thread
{
    LinkedBlockingQueue queue;
    EventLoader         loader;
    
    public LoaderThread(LinkedBlockingQueue queue, EventLoader loader)
    {
        this.queue = queue;
        this.loader = loader;
    }
    
    /**
     * Stops the thread by queuing a marker instead of interrupting it, so any pending request is
     * cancelled or finished first.
     */
    public void shutdown()
    {
        try
        {
            this.queue.put(new ShutdownRequest());
        }
        catch (InterruptedException ex)
        {
            Log.e("Cal", "LoaderThread.shutdown() interrupted!");
        }
    }
    
    public void run()
    {
        while (true)
        {
            try
            {
                LoaderRequest request = (LoaderRequest) this.queue.take();
                
                // If there are a bunch of requests already waiting, 
                // skip to the most recent.
                while (!queue.isEmpty())
                {
                    // Let this request know that it is being skipped.
                    request.cancel(loader);
                    request = (LoaderRequest) this.queue.take();
                }
                
                if (request instanceof ShutdownRequest)
                {
                    return;
                }

                request.execute(loader);
            }
            catch (InterruptedException ex)
            {
                Log.e("Cal", "background LoaderThread interrupted!");
            }
        }
    }
}
