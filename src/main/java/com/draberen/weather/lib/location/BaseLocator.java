/*
 * Stores the context and the callback for subclasses. requestLocation does nothing here;
 * AmapLocator overrides it to reach its client.
 */
package com.draberen.weather.lib.location;

import android.content.Context;

public class BaseLocator
{
    protected LocationCallback listener = null;
    protected Context context = null;
    
    protected BaseLocator(Context context)
    {
        this.context = context;
    }
    
    public void setListener(LocationCallback callback)
    {
        listener = callback;
    }
    
    public void requestLocation()
    {
    }
}
