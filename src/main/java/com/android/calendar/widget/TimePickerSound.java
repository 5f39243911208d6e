/*
 * Shared holder, created on first use, of a SoundPool with the picker tick sound loaded once and
 * played quietly on request.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.media.SoundPool;

import com.draberen.calendar.R;

public class TimePickerSound{

    private static TimePickerSound instance;
    private int soundId;
    private SoundPool soundPool;

    /**
     * The first caller's context loads the sound; contexts passed later are ignored.
     */
    public static TimePickerSound getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new TimePickerSound(context);
        return instance;
    }

    private TimePickerSound(Context context) {
        soundPool = new SoundPool(1, 1, 0);
        soundId = soundPool.load(context, R.raw.time_picker, 1);
    }

    public void playSound() {
        soundPool.play(soundId, 0.0945F, 0.0945F, 0, 0, 1.0F);
    }
}
