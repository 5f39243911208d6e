/*
 * Posts the stat payload in the background and reports the outcome on the main thread.
 * doInBackground calls send, which asks StatManager.buildPayload for the JSON and so fills
 * sessionIds with the sessions it included. onPostExecute then passes the success flag and those
 * same ids to the callback, and StatManager deletes the uploaded rows only when the flag is true.
 */
package tqt.weibo.cn.tqtsdk.log.stat;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import tqt.weibo.cn.tqtsdk.kit.io.NetworkUtils;

class UploadTask extends AsyncTask<Void, Integer, Boolean> {
  final StatManager owner;
  private UploadCallback callback = null;
  /**
   * Filled on the background thread inside buildPayload and read later in notifyResult, so it
   * holds exactly the sessions that went into the request.
   */
  private ArrayList sessionIds = new ArrayList<>(2);

  public UploadTask(StatManager owner, UploadCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(Void... arg0) {
    return send(arg0);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    notifyResult(result);
  }

  /**
   * Posts the gzipped payload to the stat server.
   * 
   * @param arg0
   * @return true if the server answered 200
   */
  protected Boolean send(Void... arg0) {
    boolean canSend = false;
    String data = "";
    InputStream is = null;
    BufferedReader reader = null;
    URL url = null;
    HttpURLConnection connection = null;

    try {
      url = new URL("http://stat.example/mstat");

      if (NetworkUtils.isWapNetwork(owner.context)) {
        String urlString = url.toString();
        int schemeLen = 7;

        if (urlString.startsWith("https")) {
          schemeLen = 8;
        }

        if (schemeLen == 7) {

          int len = urlString.indexOf('/', schemeLen);

          // route through the WAP gateway and pass the real host in a header
          StringBuffer hackHost = new StringBuffer("http://10.0.0.172");
          hackHost.append(urlString.substring(len));
          URL hackUrl = new URL(hackHost.toString());
          connection = (HttpURLConnection) hackUrl.openConnection();
          connection.setRequestProperty("X-Online-Host", urlString.substring(
            schemeLen, len));
        } else {
          connection = (HttpURLConnection) url.openConnection();
        }
      } else {
        String[] ip_port = NetworkUtils.getProxyHostAndPort(owner.context);
        String proxyHost = ip_port[0];
        int proxyPort = Integer.parseInt(ip_port[1]);

        // An empty proxy host or a port of -1 means no proxy, so the connection is direct.
        if (proxyHost == null || proxyHost.length() == 0 || proxyPort == -1) {
          connection = (HttpURLConnection) url.openConnection();
        } else {
          InetSocketAddress isa = new InetSocketAddress(proxyHost, proxyPort);
          Proxy proxy = new Proxy(Proxy.Type.HTTP, isa);
          connection = (HttpURLConnection) url.openConnection(proxy);
        }
      }

      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestProperty("Content-Type",
        "application/x-www-form-urlencoded");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Charset", "UTF-8");

      // Building the payload here keeps its database reads on the background thread.
      data = owner.buildPayload(sessionIds);

      byte[] dataByte = data.getBytes("utf-8");

      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Accept-Encoding", "gzip");
      dataByte = DeviceInfo.gzip(dataByte);

      OutputStream os = connection.getOutputStream();
      os.write(dataByte);
      os.flush();
      // Only a 200 response counts as success; an exception anywhere above leaves canSend false,
      // so the callback keeps the stored rows for a later upload.
      canSend = (200 == connection.getResponseCode());

    } catch (Exception e) {
    } finally {
      if (null != is) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
      if (null != reader) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }

      if (null != connection) connection.disconnect();
    }

    return canSend;
  }

  protected void notifyResult(Boolean result) {
    callback.onResult(result, sessionIds);
  }

}
