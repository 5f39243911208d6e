package com.draberen.weather.lib.log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Sunrise and sunset of a day at a place, in the local time of a zone offset, by the NOAA solar
 * equations (fractional year, equation of time, declination, hour angle at -0.833 degrees).
 * Where the sun doesn't rise or set that day, rise and set are noon minus and plus 12 or 0 hours.
 */
public class SunTimes {
    private final int riseMinutes;
    private final int setMinutes;

    /**
     * @param latitude degrees north
     * @param longitude degrees east
     * @param date a time of the day
     * @param zoneOffset the zone's offset from UTC in hours, e.g. 5.5
     */
    public SunTimes(double latitude, double longitude, Date date, double zoneOffset) {
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis(date.getTime() + (long) (zoneOffset * 3600_000L));
        int dayOfYear = local.get(Calendar.DAY_OF_YEAR);
        double gamma = 2 * Math.PI / 365 * (dayOfYear - 1);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double declination = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double lat = Math.toRadians(latitude);
        double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(declination))
                - Math.tan(lat) * Math.tan(declination);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
        double noon = 720 - 4 * longitude - equationOfTime + zoneOffset * 60;
        riseMinutes = wrap((int) Math.round(noon - 4 * hourAngle));
        setMinutes = wrap((int) Math.round(noon + 4 * hourAngle));
    }

    private static int wrap(int minutes) {
        return ((minutes % 1440) + 1440) % 1440;
    }

    public int getRiseHour() {
        return riseMinutes / 60;
    }

    public int getRiseMinute() {
        return riseMinutes % 60;
    }

    public int getSetHour() {
        return setMinutes / 60;
    }

    public int getSetMinute() {
        return setMinutes % 60;
    }
}
