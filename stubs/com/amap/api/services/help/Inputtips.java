package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the map SDK's input tips, which ask the map maker's search server (it needs a key
 * and that server, neither of which can be had here). It suggests from the places a run gives it
 * (addPlace: a city, the place's name and district): requestInputtips(keyword, city) finds those of
 * the city (all of them without one) whose name or district holds the keyword, ignoring case, and
 * hands them with code 0 to the listener on the thread that made the object, as the SDK does.
 */
public class Inputtips {
    /** What the listener gets, as the SDK's callback. */
    public interface InputtipsListener {
        void onGetInputtips(List tips, int rCode);
    }

    private static final List<String[]> PLACES = new ArrayList<>();
    private static final int MAX_TIPS = 10;

    private final InputtipsListener listener;
    private final Handler handler;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** A place that the tips can suggest. */
    public static synchronized void addPlace(String city, String name, String district) {
        PLACES.add(new String[] {city, name, district});
    }

    public static synchronized void clearPlaces() {
        PLACES.clear();
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new AMapException("invalid parameter: no keyword");
        }
        final List<Tip> tips = find(keyword.trim().toLowerCase(Locale.ROOT), city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, 0);
            }
        });
    }

    private static synchronized List<Tip> find(String keyword, String city) {
        List<Tip> tips = new ArrayList<>();
        for (String[] place : PLACES) {
            boolean inCity = city == null || city.isEmpty() || city.equalsIgnoreCase(place[0]);
            if (inCity && tips.size() < MAX_TIPS && (place[1].toLowerCase(Locale.ROOT).contains(keyword)
                    || place[2].toLowerCase(Locale.ROOT).contains(keyword))) {
                tips.add(new Tip(place[1], place[2]));
            }
        }
        return tips;
    }
}
