/*
 * Front end of a background event loader. loadEvents numbers each request from an atomic counter
 * and queues it. The LoaderThread created by start takes requests, and the counter lets an older
 * request see that a newer one was issued. Callbacks go through a Handler created with the loader,
 * so they run on the looper of the thread that constructed it. start must be called before stop,
 * which queues a shutdown marker.
 */
package com.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class EventLoader
{
    Context              context;
    ContentResolver      resolver;
    /**
     * Created with the constructor's thread, so that thread must have a Looper.
     */
    Handler             handler = new Handler();
    AtomicInteger       requestCounter = new AtomicInteger();
    
    private LinkedBlockingQueue queue;
    private LoaderThread loaderThread;
    
    public EventLoader(Context context)
    {
        this.context = context;
        this.queue = new LinkedBlockingQueue();
        this.resolver = context.getContentResolver();
    }

    public void start()
    {
        loaderThread = new LoaderThread(queue, this);
        loaderThread.start();
    }

    public void stop()
    {
        loaderThread.shutdown();
    }

    public void loadEvents(int numDays, ArrayList events, int startDay, Runnable onLoaded, Runnable onStale)
    {
        // Incrementing before queuing makes this request the newest. LoadRequest later compares
        // its sequence with the counter to post onLoaded or onStale.
        int sequence = requestCounter.incrementAndGet();
        LoadRequest request = new LoadRequest(sequence, startDay, numDays, events, onLoaded, onStale);
        try
        {
            // put blocks only when the queue is full, which an unbounded LinkedBlockingQueue never
            // is. An interrupt drops the request after logging.
            this.queue.put(request);
        }
        catch (InterruptedException ex)
        {
            Log.e("Cal", "loadEventsInBackground() interrupted!");
        }
    }
}
