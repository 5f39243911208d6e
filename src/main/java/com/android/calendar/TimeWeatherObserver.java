/*
 * java.util Observer that refreshes the fragment's time and weather info on every notification,
 * ignoring the sender and its data.
 */
package com.android.calendar;

import java.util.Observable;
import java.util.Observer;

class TimeWeatherObserver implements Observer {
    final EventInfoFragment fragment;
    TimeWeatherObserver(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        fragment.updateTimeAndWeatherInfo();
    }
}
