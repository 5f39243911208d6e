/*
 * Observer that ignores the observable and its argument and calls updateWeatherInfo on the edit
 * fragment at every notification.
 */
package com.android.calendar.event;

import java.util.Observable;
import java.util.Observer;

class WeatherObserver implements Observer {
    final EditEventFragment fragment;

    WeatherObserver(final EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object o) {
        fragment.updateWeatherInfo();
    }
}
