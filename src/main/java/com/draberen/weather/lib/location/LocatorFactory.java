/*
 * Returns an AmapLocator for every context passed in; no other locator is built.
 */
package com.draberen.weather.lib.location;

import android.content.Context;

public class LocatorFactory
{
    public static BaseLocator create(Context context)
    {
        return new AmapLocator(context);
    }
}
