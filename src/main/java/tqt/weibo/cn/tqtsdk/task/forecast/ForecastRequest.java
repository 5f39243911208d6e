/*
 * Builds the GET request bundle for one city's forecast. The city code becomes the "city" query
 * parameter, and the parameter list passes through NetworkUtils.signParams before it is UTF-8
 * form-encoded, so anything that call adds ends up in the query. The URL uses a fixed http host
 * and path on the default port.
 */
package tqt.weibo.cn.tqtsdk.task.forecast;

import android.content.Context;
import android.os.Bundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import tqt.weibo.cn.tqtsdk.http.HttpClient;
import tqt.weibo.cn.tqtsdk.kit.io.NetworkUtils;

public final class ForecastRequest {
    public static Bundle requestForecast(String key, Context context) throws URISyntaxException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("city", key));
        NetworkUtils.signParams(params, context);
        URI uri = URIUtils.createURI("http", "forecast.example", -1,
                "app/update.php", URLEncodedUtils.format(params,
                HTTP.UTF_8), null);
        // A null body makes this a GET, and -1 with false means no size limit and an in-memory
        // result.
        Bundle bundle = HttpClient.createRequestBundle(uri.toString(), null,
                -1, false, false, null);
        return bundle;
    }
}
