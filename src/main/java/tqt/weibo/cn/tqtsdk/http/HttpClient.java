/*
 * Builds HTTP request descriptions as Android Bundles and runs them with HttpURLConnection,
 * returning an HttpResponse that holds either the body bytes or a file on disk. Callers build a
 * bundle with createRequestBundle or createRequestBundleWithParams, then pass it to sendRequest.
 * sendRequest resolves the URL through bundleToUrl and opens connections through openConnection,
 * which picks gateway, proxy or direct routing. It then retries connect timeouts and streams the
 * body. File downloads go to a sibling ".tqtdownload" temp file, resume from its length with a
 * Range header, and are renamed onto the destination at the end. Most failures come back as
 * numeric codes rather than exceptions.
 */
package tqt.weibo.cn.tqtsdk.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import tqt.weibo.cn.tqtsdk.http.model.HttpResponse;
import tqt.weibo.cn.tqtsdk.kit.io.FileUtils;
import tqt.weibo.cn.tqtsdk.kit.io.NetworkUtils;
import tqt.weibo.cn.tqtsdk.kit.io.StorageUtils;
import tqt.weibo.cn.tqtsdk.kit.policy.NetworkPolicy;

/**
 * Every member is static and no fields exist, so concurrent requests share nothing here beyond
 * what they pass in the bundle.
 */
public class HttpClient {

    /**
     * The method is GET when domData is null and POST otherwise. The posted bytes are copied, so
     * later changes to the caller's array do not reach the request. A maxDataSize of zero or less
     * leaves "limit_bytes" unset, which sendRequest reads as no limit (-1). The file keys are
     * written only when saveToFile is true, and destFile must then be non-null or sendRequest
     * throws IllegalArgumentException.
     */
    public static Bundle createRequestBundle(String fullUrl, byte[] domData,
                                             int maxDataSize, boolean saveToFile, boolean isRemoveIfDestExists,
                                             File destFile) {

        Bundle bundle = new Bundle();

        String method;

        if (domData == null) {
            method = "GET";
        } else {
            method = "POST";
        }

        bundle.putString("http_method", method);
        bundle.putString("http_url", fullUrl);

        if (domData != null) {
            byte[] temp = new byte[domData.length];
            System.arraycopy(domData, 0, temp, 0, domData.length);
            bundle.putByteArray("http_post_data", temp);
        }

        if (maxDataSize > 0) {
            bundle.putInt("limit_bytes", maxDataSize);
        }

        if (saveToFile) {
            bundle.putBoolean("2file", true);
            bundle.putBoolean("dl_replace", isRemoveIfDestExists);
            bundle.putSerializable("file", destFile);
        }

        return bundle;
    }

    /**
     * Builds a GET or POST request with no byte limit whose body is returned in memory. It returns
     * null if the URI cannot be built.
     */
    public static Bundle createSimpleRequestBundle(String host, String path,
                                                   HashMap<String, String> opts, byte[] domData) {
        return createRequestBundleWithParams(host, path, opts, domData, -1, false,
                false, null);
    }

    public static Bundle createRequestBundleWithParams(String host,
                                                       String path, HashMap<String, String> opts, byte[] domData,
                                                       int maxDataSize, boolean saveToFile, boolean isRemoveIfDestExists,
                                                       File destFile) {
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        if (opts != null) {
            Set<String> keyset = opts.keySet();
            Iterator<String> it = keyset.iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = opts.get(key);
                qparams.add(new BasicNameValuePair(key, value));
            }
        }

        Bundle bundle = null;

        try {
            URI uri = URIUtils.createURI("http", host, -1, path,
                    URLEncodedUtils.format(qparams, HTTP.UTF_8), null);
            bundle = createRequestBundle(uri.toURL().toString(), domData,
                    maxDataSize, saveToFile, isRemoveIfDestExists, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Host, path and argument keys take priority over "http_url"; the create methods here write
     * only "http_url". The method returns null when neither key is present. URI syntax and
     * malformed-URL errors surface as IllegalStateException.
     */
    public static URL bundleToUrl(Bundle bundle) {
        URL url = null;
        try {
            if (bundle.containsKey("http_host")) {
                String host = bundle.getString("http_host");
                String path = bundle.getString("http_path");

                HashMap<String, String> opts = new HashMap<String, String>();
                if (bundle.containsKey("http_get_args")) {
                    opts = (HashMap<String, String>) bundle
                            .getSerializable("http_get_args");
                }

                List<NameValuePair> qparams = new ArrayList<NameValuePair>();
                // "http_get_args" may be present with a null value, in which case the query is
                // empty.
                if (opts != null) {
                    Set<String> keyset = opts.keySet();
                    Iterator<String> it = keyset.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = opts.get(key);
                        qparams.add(new BasicNameValuePair(key, value));
                    }
                }

                URI uri = URIUtils.createURI("http", host, -1, path,
                        URLEncodedUtils.format(qparams, HTTP.UTF_8), null);
                url = uri.toURL();
            } else if (bundle.containsKey("http_url")) {
                url = new URL(bundle.getString("http_url"));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
        return url;
    }

    /**
     * Opens the connection but does not call connect. Writing the POST body through
     * getOutputStream sends the request here, before sendRequest calls connect(). An invalid
     * method name raises ProtocolException, which is rethrown as a plain IOException.
     */
    private static HttpURLConnection openConnection(Bundle bundle,
                                                    String method, URL url, Context context) throws IOException {
        byte[] postData = null;
        try {
            HttpURLConnection conn = null;

            if (bundle.containsKey("http_post_data")) {
                postData = bundle.getByteArray("http_post_data");
            }

            if (NetworkUtils.isWapNetwork(context)) {
                // plain HTTP on WAP goes through the carrier gateway, with the real host in a header
                String urlStr = url.toString();
                int idxStart = urlStr.startsWith("https") ? 8 : 7;
                if (idxStart == 7) {
                    int sIdx = urlStr.indexOf('/', idxStart);
                    if (sIdx == -1) {
                        sIdx = urlStr.length();
                    }
                    StringBuffer buf = new StringBuffer();
                    buf.append("http://10.0.0.172").append(urlStr.substring(sIdx));
                    URL urlNew = new URL(buf.toString());
                    conn = (HttpURLConnection) urlNew.openConnection();
                    conn.setRequestProperty("X-Online-Host",
                            urlStr.substring(idxStart, sIdx));
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

            } else {
                String[] arr = NetworkUtils.getProxyHostAndPort(context);
                String sHost = arr[0];
                int nPort = Integer.parseInt(arr[1]);
                // The connection is direct when the reported proxy host is empty or the port is
                // -1; otherwise it goes through an HTTP proxy.
                if (sHost == null || sHost.length() == 0 || nPort == -1) {
                    conn = (HttpURLConnection) url.openConnection();
                } else {
                    SocketAddress sa = new InetSocketAddress(sHost, nPort);
                    Proxy p = new Proxy(Proxy.Type.HTTP, sa);
                    conn = (HttpURLConnection) url.openConnection(p);
                }
            }

            conn.setRequestMethod(method);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else {
                conn.setDoOutput(false);
            }
            conn.setDoInput(true);
            // A connect timeout raises SocketTimeoutException, which sendRequest retries. A read
            // timeout while streaming is not retried.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            conn.setRequestProperty("Accept", "*, */*");
            conn.setRequestProperty("accept-charset", "utf-8");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // Each retry in sendRequest calls this method again, so the same body is written once
            // per attempt.
            if (postData != null) {
                OutputStream outs = conn.getOutputStream();
                outs.write(postData);
                outs.flush();
                outs.close();
            }
            return conn;
        } catch (ProtocolException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Result codes are: 0 for success, 1 for no network or an I/O error, 3 for a status other than
     * 200 or 206, 4 for unmounted external storage or a write error, 6 when the fourth connect
     * attempt times out, and 11 for too little external free space. A missing destination file or
     * an unparseable URL throws instead of returning a code.
     */
    public static HttpResponse sendRequest(Bundle bundle, Context context) {
        HttpURLConnection conn = null;

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return createResponseWithCode(bundle, 1);
        } else {
            InputStream is = null;
            InputStream is_read = null;
            OutputStream outs = null;
            HttpResponse response = null;

            // -1 means no limit on the bytes read.
            int maxBytes = -1;
            if (bundle.containsKey("limit_bytes")) {
                maxBytes = bundle.getInt("limit_bytes");
            }

            boolean toFile = bundle.getBoolean("2file", false);
            File destFile = null;

            boolean toSD = false;
            // -1 means the size is unknown, and then the free-space check is skipped.
            long download_size = -1;
            boolean replace = false;

            // an existing destination file is returned as is unless replacement was requested
            boolean keepOldFile = false;

            if (toFile) {
                destFile = (File) bundle.getSerializable("file");
                toSD = bundle.getBoolean("2sd", false);
                if (bundle.containsKey("download_length")) {
                    download_size = bundle.getLong("download_length");
                }

                replace = bundle.getBoolean("dl_replace", false);
                if (destFile == null) {
                    throw new IllegalArgumentException();
                }

                if (toSD) {
                    if (!StorageUtils.isExternalStorageMounted()) {
                        return createResponseWithCode(bundle, 4);
                    }

                    String absPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                    StatFs stat = new StatFs(absPath);
                    // Free space is block size times available blocks on the external storage
                    // root; for example, 4096 × 1000 = 4,096,000 bytes. A download_length of
                    // 4,096,000 or more then returns code 11.
                    long block = stat.getBlockSize();
                    long available = stat.getAvailableBlocks();
                    long availableBytes = block * available;
                    if (download_size != -1 && download_size >= availableBytes) {
                        return createResponseWithCode(bundle, 11);
                    }
                }

                if (toFile) {
                    // With replace set, any file or directory at destFile is removed, but an
                    // existing temp file is kept and still resumed. Without replace, an existing
                    // regular file ends the request early, while a directory is deleted so the
                    // renamed download can take its place.
                    if (replace) {
                        if (destFile.exists()) {
                            if (destFile.isFile()) {
                                destFile.delete();
                            } else if (destFile.isDirectory()) {
                                FileUtils.deleteRecursively(destFile);
                            }
                        }
                    } else {
                        if (destFile.exists()) {
                            if (destFile.isFile()) {
                                keepOldFile = true;
                            } else if (destFile.isDirectory()) {
                                FileUtils.deleteRecursively(destFile);
                            }
                        }
                    }
                }
            }
            try {
                String method = bundle.getString("http_method");
                URL url = bundleToUrl(bundle);

                // The existing file is returned with code 0 and no network call. conn and the
                // streams are still null here, so the cleanup does nothing.
                if (toFile && keepOldFile) {
                    response = new HttpResponse();
                    response.url = url.toString();
                    response.file = destFile;
                    response.code = 0;
                    putResponseExtras(response, bundle);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
                    return response;
                }

                File tempFile = null;
                if (toFile) {
                    // For example, "/sd/a.jpg" downloads into "/sd/a.jpg.tqtdownload".
                    tempFile = new File(destFile.getAbsolutePath()
                            + ".tqtdownload");
                }

                int responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                long offset = 0;
                int retry = 0;
                // Up to four connect attempts are made. A timeout at retry 0, 1 or 2 leads to
                // another attempt, and a timeout at retry 3 returns code 6. Only
                // SocketTimeoutException is retried; any other IOException reaches the outer catch
                // and gives code 1.
                while (retry < 4) {
                    conn = openConnection(bundle, method, url, context);
                    // resume a partial download from where the temp file ends
                    if (toFile && tempFile.exists()) {
                        offset = tempFile.length();
                        conn.setRequestProperty("RANGE", "bytes=" + offset + "-");
                    }

                    try {
                        conn.connect();
                        responseCode = conn.getResponseCode();
                        break;
                    } catch (SocketTimeoutException e) {
                        if (retry < 3) {
                            retry++;
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                            closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
                        } else {
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                            closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
                            return failWithCode(bundle, 6);
                        }
                    }
                }

                // Only 200 and 206 are accepted; any other status, such as 404, returns code 3.
                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (toFile) {
                        tempFile = new File(destFile.getAbsolutePath()
                                + ".tqtdownload");
                    }

                    ByteArrayOutputStream out_buf = null;
                    if (toFile) {
                        // The temp file is appended to only on 206. A 200 reply to a Range request
                        // truncates it and restarts from byte zero.
                        outs = new BufferedOutputStream(new FileOutputStream(
                                tempFile, responseCode == HttpURLConnection.HTTP_PARTIAL));
                    } else {
                        out_buf = new ByteArrayOutputStream();
                        outs = new BufferedOutputStream(out_buf);
                    }

                    is_read = conn.getInputStream();
                    is = new BufferedInputStream(is_read);

                    NetworkPolicy policy = NetworkPolicy.getInstance();
                    int bufferSize = policy.getBufferSize(context);
                    // Each read is the policy buffer size, capped by maxBytes. For example, a
                    // buffer size of 8192 with maxBytes 1000 reads 1000 bytes at a time, while
                    // maxBytes -1 or at least 8192 reads 8192.
                    int readLength = (maxBytes == -1 || maxBytes >= bufferSize) ? bufferSize
                            : maxBytes;
                    byte[] buffer = new byte[readLength];
                    int count = 0;

                    long totalLength = 0;
                    long readedLength = 0;
                    // readedLength starts at the bytes already in the temp file, so the maxBytes
                    // limit counts resumed data too.
                    if (toFile) {
                        if (tempFile.exists()) {
                            readedLength = tempFile.length();
                        }
                    }

                    String contentLength = conn
                            .getHeaderField("Content-Length");

                    // The total is Content-Length plus the resume offset; for example, 500
                    // remaining after an offset of 1500 gives 2000. It is -1 when the header is
                    // absent.
                    if (contentLength != null) {
                        totalLength = Long.parseLong(contentLength) + offset;
                    } else {
                        totalLength = -1;
                    }

                    // The loop stops at end of stream, or once readedLength reaches maxBytes. The
                    // limit is checked after each write, so the total can pass maxBytes by part of
                    // one read. A read error is outside the inner try and ends in the outer catch
                    // (code 1); only a write error gives code 4.
                    while (true) {
                        int bytes = is.read(buffer);
                        try {
                            if (bytes != -1) {
                                outs.write(buffer, 0, bytes);
                                count += bytes;
                                readedLength += bytes;
                                if (maxBytes != -1 && readedLength >= maxBytes) {
                                    break;
                                }
                            } else {
                                outs.flush();
                                break;
                            }
                        } catch (IOException e) {
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                            closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
                            return createResponseWithCode(bundle, 4);
                        }
                    }

                    byte[] data = null;
                    if (!toFile) {
                        data = out_buf.toByteArray();
                    }

                    if (toFile) {
                        // The temp file takes the destination name only after the body has been
                        // read, so an interrupted download leaves the temp file for a later
                        // resume.
                        tempFile.renameTo(destFile);
                    }

                    response = new HttpResponse();
                    // This is the connection's URL, which under gateway routing is the rewritten
                    // gateway URL rather than the requested one.
                    response.url = conn.getURL().toString();
                    if (toFile) {
                        response.file = destFile;
                    } else {
                        response.data = data;
                    }
                    response.date = conn.getHeaderField("Date");
                    response.code = 0;
                    putResponseExtras(response, bundle);

                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
                    return response;
                } else {
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
                    return failWithCode(bundle, 3);
                }
            } catch (IOException e) {
                // Any I/O failure yields code 1. The URL is filled in only if a connection had
                // been opened.
                e.printStackTrace();
                response = new HttpResponse();
                if (conn != null) {
                    response.url = conn.getURL().toString();
                }
                response.code = 1;
                putResponseExtras(response, bundle);

                if (conn != null) {
                    conn.disconnect();
                }
                closeStreams(new InputStream[]{is_read, is}, new OutputStream[]{outs});
            }
            return response;
        }
    }

    /**
     * Null arrays and null streams are skipped. Each close error is printed and ignored, so one
     * failing close does not stop the others.
     */
    private static void closeStreams(InputStream[] ins, OutputStream[] outs) {
        if (ins != null) {
            for (InputStream in : ins) {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (outs != null) {
            for (OutputStream out : outs) {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void putResponseExtras(HttpResponse response, Bundle bundle) {
        Bundle extras = new Bundle();
        if (response.file != null) {
            extras.putSerializable("file", response.file);
        }
        if (response.data != null) {
            extras.putByteArray("http_bytes_data", response.data);
        }
    }

    private static HttpResponse failWithCode(Bundle bundle,
                                             int code) {
        return createResponseWithCode(bundle, code);
    }

    /**
     * Only the code is set; url, data and file stay at their defaults.
     */
    private static HttpResponse createResponseWithCode(Bundle bundle, int code) {
        HttpResponse response = new HttpResponse();
        response.code = code;
        putResponseExtras(response, bundle);
        return response;
    }
}
