/*
 * Downloads a URL as text with Apache HttpClient. fetchWithRetry calls executeGet up to retryCount
 * times and stops at the first non-null body. Each attempt builds a fresh client with timeouts and
 * the request and gzip interceptors, then shuts it down, so attempts never share a connection.
 */
package com.draberen.weather.lib.log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpFetcher
{
    private int retryCount = 3;
    
    public HttpFetcher()
    {
    }

    public String fetchWithRetry(String reqUrl)
    {
        String ret = null;
        int i = 0;
        while (i < retryCount)
        {
            i++;
            // Only a null body leads to another try, so a response body from the server, even an
            // error page, is not retried; three failures return null.
            ret = executeGet(reqUrl);
            if (ret != null)
                break;
        }
        return ret;
    }
    
    public String executeGet(String reqUrl)
    {
        String body = null;
        DefaultHttpClient client = null;
        try
        {
            BasicHttpParams httpParams = new BasicHttpParams();

            // Set connectionTimeout and socketTimeout
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            client = new DefaultHttpClient(httpParams);
            client.addRequestInterceptor(new RequestInterceptor(this, client));
            client.addResponseInterceptor(new GzipResponseInterceptor(this));
            
            URI uri = new URI(reqUrl);
            HttpGet get = new HttpGet(uri);

            HttpResponse response = client.execute(get);
            body = EntityUtils.toString(response.getEntity());
        }
        catch (Exception e)
        {
            // Any failure, from a malformed URL to a timeout, is logged and leaves body null so
            // that the caller may retry.
            Logger.debug("Excepition", "executeHttpGet", e);
        }
        finally
        {
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return body;
    }
}
