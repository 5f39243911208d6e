package standin.weather;

import com.draberen.weather.lib.log.SunTimes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the weather server (weather.lib/log/BusinessUtil), which can't be had here: an
 * HTTP server on this machine that answers the app's two requests in the server's JSON format,
 * worked out from the forecasts the run gives it, place by place (putForecast):
 * <ul>
 * <li>GET zh.php?city_id=ID&amp;key=K: the place of that city id, short keys: "l" the conditions
 * now (l1 temperature, l5 condition code, l7 the local time of the report), "f" the days (f0 the
 * first day's date yyyyMMddHHmm, f1 one entry a day: fa condition code, fc high, fd low, fi sunrise
 * and sunset);</li>
 * <li>GET other.php?latitude=LAT&amp;longitude=LON&amp;key=K: the nearest place within 50 km, long
 * keys: "l" (temp_c, temp_f, icon, local_epoch, local_tz_long) and "f", one entry a day (epoch,
 * low and high in celsius and fahrenheit, icon).</li>
 * </ul>
 * Temperatures are whole degrees; the days run from today in the place's zone, which is taken
 * from its longitude (15 degrees an hour); the temperature now is the middle of today's low and
 * high. A request without a key (32 hex digits, the app's signature), or for a place it has no
 * forecast for, gets code 1 and no data. A reply is gzipped when the request accepts gzip.
 */
public final class WeatherServer implements HttpHandler {

    /** One day of a forecast: a condition code (config/WeatherIconMap's keys) and Celsius low and high. */
    public static final class Day {
        final String code;
        final int low;
        final int high;

        public Day(String code, int low, int high) {
            this.code = code;
            this.low = low;
            this.high = high;
        }
    }

    private static final class Place {
        final double latitude;
        final double longitude;
        final List<Day> days;

        Place(double latitude, double longitude, List<Day> days) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.days = new ArrayList<>(days);
        }

        TimeZone zone() {
            int hours = (int) Math.round(longitude / 15);
            return TimeZone.getTimeZone(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
        }
    }

    private final HttpServer server;
    private final Map<String, Place> byCityId = new HashMap<>();
    private final List<Place> places = new ArrayList<>();
    private int requests;

    private WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static WeatherServer start() throws IOException {
        return new WeatherServer();
    }

    /** The base URL the app asks (its preference weather_server). */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The forecast of a place, from today on: for its city id and for coordinates near it. */
    public synchronized void putForecast(String cityId, double latitude, double longitude, List<Day> days) {
        Place place = new Place(latitude, longitude, days);
        byCityId.put(cityId, place);
        places.add(place);
    }

    /** Forgets every forecast. */
    public synchronized void clear() {
        byCityId.clear();
        places.clear();
    }

    /** How many requests came. */
    public synchronized int requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject reply;
        try {
            synchronized (this) {
                requests++;
                Place place = null;
                boolean signed = query.getOrDefault("key", "").matches("[0-9a-f]{32}");
                if (signed && path.endsWith("/zh.php")) {
                    place = byCityId.get(query.get("city_id"));
                    reply = place == null ? noData() : byCityIdReply(place);
                } else if (signed && path.endsWith("/other.php")) {
                    place = nearest(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
                    reply = place == null ? noData() : byCoordinatesReply(place);
                } else {
                    reply = noData();
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply = new JSONObject();
            try {
                reply.put("code", 1);
            } catch (JSONException ignored) {
                // a fixed key
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(body);
            }
            body = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestKm = 50;
        for (Place place : places) {
            double km = distanceKm(latitude, longitude, place.latitude, place.longitude);
            if (km <= bestKm) {
                best = place;
                bestKm = km;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONObject noData() throws JSONException {
        return new JSONObject().put("code", 1);
    }

    private static int fahrenheit(int celsius) {
        return (int) Math.round(celsius * 1.8 + 32);
    }

    private static int now(Place place) {
        Day today = place.days.get(0);
        return Math.round((today.low + today.high) / 2f);
    }

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    /** zh.php: short keys. */
    private static JSONObject byCityIdReply(Place place) throws JSONException {
        TimeZone zone = place.zone();
        Date now = new Date();
        JSONObject current = new JSONObject()
                .put("l1", String.valueOf(now(place)))
                .put("l5", place.days.get(0).code)
                .put("l7", format("HH:mm", zone).format(now));
        double offsetHours = zone.getOffset(now.getTime()) / 3600_000.0;
        JSONArray days = new JSONArray();
        Calendar day = Calendar.getInstance(zone);
        for (Day forecast : place.days) {
            SunTimes sun = new SunTimes(place.latitude, place.longitude, day.getTime(), offsetHours);
            days.put(new JSONObject()
                    .put("fa", forecast.code)
                    .put("fc", String.valueOf(forecast.high))
                    .put("fd", String.valueOf(forecast.low))
                    .put("fi", String.format(Locale.US, "%02d:%02d|%02d:%02d", sun.getRiseHour(),
                            sun.getRiseMinute(), sun.getSetHour(), sun.getSetMinute())));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JSONObject forecast = new JSONObject()
                .put("f0", format("yyyyMMddHHmm", zone).format(now))
                .put("f1", days);
        return new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("l", current).put("f", forecast));
    }

    /** other.php: long keys. */
    private static JSONObject byCoordinatesReply(Place place) throws JSONException {
        TimeZone zone = place.zone();
        int temp = now(place);
        JSONObject current = new JSONObject()
                .put("temp_c", temp)
                .put("temp_f", fahrenheit(temp))
                .put("icon", place.days.get(0).code)
                .put("local_epoch", String.valueOf(System.currentTimeMillis() / 1000))
                .put("local_tz_long", zone.getID());
        JSONArray days = new JSONArray();
        Calendar day = Calendar.getInstance(zone);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        for (Day forecast : place.days) {
            days.put(new JSONObject()
                    .put("epoch", String.valueOf(day.getTimeInMillis() / 1000))
                    .put("low", new JSONObject().put("celsius", String.valueOf(forecast.low))
                            .put("fahrenheit", String.valueOf(fahrenheit(forecast.low))))
                    .put("high", new JSONObject().put("celsius", String.valueOf(forecast.high))
                            .put("fahrenheit", String.valueOf(fahrenheit(forecast.high))))
                    .put("icon", forecast.code));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("l", current).put("f", days));
    }
}
