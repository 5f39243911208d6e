/*
 * Marker request that makes LoaderThread return when it is the newest request taken. Both of its
 * methods do nothing.
 */
package com.android.calendar;

class ShutdownRequest implements LoaderRequest
{
    public void execute(EventLoader loader)
    {
    }
    
    public void cancel(EventLoader loader)
    {
    }
}
