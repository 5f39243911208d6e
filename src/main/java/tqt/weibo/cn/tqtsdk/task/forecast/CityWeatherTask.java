/*
 * A Runnable that fetches the forecast for one city. It reads the city code from the extras under
 * "KEY_STR_REAL_CITY_CODE", builds the request with ForecastRequest, and sends it through
 * HttpClient.sendRequest, blocking the running thread until the response returns.
 */
package tqt.weibo.cn.tqtsdk.task.forecast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URISyntaxException;

import tqt.weibo.cn.tqtsdk.http.HttpClient;
import tqt.weibo.cn.tqtsdk.http.model.HttpResponse;

public class CityWeatherTask implements Runnable {
    String cityCodeKey = "KEY_STR_REAL_CITY_CODE";
    private Context context = null;
    private Bundle extras = null;

    public CityWeatherTask(Context context, Bundle extras) {
        this.context = context;
        this.extras = extras;
    }

    @Override
    public void run() {
        // No request is made when the context, the extras or the city code is missing or empty.
        if (context == null || extras == null
                || TextUtils.isEmpty(extras.getString("KEY_STR_REAL_CITY_CODE"))) {
            return;
        }
        String key = extras.getString("KEY_STR_REAL_CITY_CODE");
        try {
            // A URISyntaxException while building the forecast URI ends the task without a
            // response.
            Bundle requestBundle = ForecastRequest.requestForecast(key, context);
            HttpResponse response = HttpClient.sendRequest(requestBundle, context);
            // The branches follow HttpClient's codes: 0 with body bytes is success, 4 is a storage
            // or write failure, 11 is too little space, 1 is no network or an I/O error, 6 is
            // repeated connect timeouts, and 3 is a rejected HTTP status.
            if (response != null && response.code == 0
                    && response.data != null) {
                byte[] forcastData = response.data;
            } else if (response != null && response.code == 4) {
            } else if (response != null && response.code == 2) {
            } else if (response != null && response.code == 11) {
            } else if (response != null && response.code == 1) {
            } else if (response != null && response.code == 6) {
            } else if (response != null && response.code == 3) {
            } else {
                if (response != null) {
                    int code = response.code;
                }
            }
        } catch (URISyntaxException e) {
        }
    }
}
