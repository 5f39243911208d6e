/*
 * Sends HTTPS requests to the sync server and turns each reply into callbacks, logging the account
 * out when certain error replies arrive. Every public request method resets apiVersion and puts
 * Ticket and Content-type into a fresh header map. addCommonHeaders then adds device and account
 * headers and drops empty ones. The request runs either on the caller's thread through doRequest
 * or as a task given to BackgroundRunner. doRequest and doJsonRequest follow the same steps: gzip
 * the body, read the status and a possibly gzipped body, store a new ticket from Set-Ticket on
 * success, and map error replies to onError, a forced logout or an account error.
 */
package com.draberen.common.sync.http;

import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.account.AvatarHelper;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.ErrorMessageHelper;
import com.draberen.common.sync.account.BackgroundRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Static HTTPS helpers for cloud sync. Each public method fills a header map, then either runs the
 * request on the calling thread through doRequest or hands it to BackgroundRunner. The callback
 * sees onStart(url) before the connection opens, then onEnd for a 2xx reply or onError
 * otherwise.
 */
public class SyncHttpUtils {

    /**
     * Public and mutable. Each public request method sets it back to 2 before building headers, so
     * a value written elsewhere lasts only until the next such call.
     */
    public static int apiVersion = 2;

    /**
     * Adds the shared headers to the caller's map in place, then removes every entry whose value
     * is null or empty. A null ticket, an empty Local-Version or an empty md5 is therefore never
     * sent. Content-Encoding gzip is set for every request, including ones that carry no body.
     */
    private static void addCommonHeaders(String method, HashMap headers) {
        headers.put("Accept-Encoding", "gzip");
        headers.put("Accept-Charset", "UTF-8");
        headers.put("Content-Encoding", "gzip");
        headers.put("User-Agent", CloudSyncUtil.getUserAgent());
        headers.put("Features", "1");
        headers.put("Device-Id", CloudSyncUtil.getImei());
        // The account id must parse as a long, or NumberFormatException leaves the calling method
        // before any request starts. Only ids above 1 add Protocol-Time, and that header carries
        // the id string itself.
        long protocolTime = Long.valueOf(CloudSyncUtil.getAccountId()).longValue();
        if (protocolTime > 1) {
            headers.put("Protocol-Time", CloudSyncUtil.getAccountId());
        }
        // Every caller passes its url into the method parameter, so getApiVersion receives the url
        // here.
        headers.put("S-Ver", CloudSyncUtil.getApiVersion(method));
        headers.put("App-Id", "3");
        headers.put("Date", CloudSyncUtil.getHttpDate());
        // Keys are copied into a list first because removing from the HashMap while iterating its
        // own key set would throw ConcurrentModificationException.
        ArrayList<String> headersToRemove = new ArrayList();
        headersToRemove.addAll(headers.keySet());
        for (String header : headersToRemove) {
            if (TextUtils.isEmpty((String) headers.get(header))) {
                headers.remove(header);
            }
        }
    }

    /**
     * Only the first language argument is used, as Accept-Language, and any further ones are
     * ignored. The request is always handed to BackgroundRunner as a JsonHttpRequestTask, so this
     * method returns before any network work starts.
     */
    public static void postJsonWithLanguage(final String url, JSONObject object, final HttpCallback callback, final String ticket, String lv, String... language) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        headers.put("Local-Version", lv);
        headers.put("Content-type", "application/json");
        if (language.length > 0) {
            headers.put("Accept-Language", language[0]);
        }
        addCommonHeaders(url, headers);
        enqueueJsonRequest("POST", url, object, callback, headers);
    }

    /**
     * Runs on the calling thread through doRequest, which is synchronized on the class. A
     * synchronous call from another thread therefore waits until this one finishes.
     */
    public static void postJson(final String url, JSONObject object, final HttpCallback callback, final String ticket, String lv) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        headers.put("Local-Version", lv);
        headers.put("Content-type", "application/json");
        addCommonHeaders(url, headers);
        doRequest("POST", url, object, callback, headers);
    }

    /**
     * syncGet picks the path: true runs doRequest on the caller's thread with no body, and false
     * queues a JsonHttpRequestTask. Local-Version is added only when lv is non-empty.
     */
    public static void get(final String url, final HttpCallback callback, String ticket, String lv, boolean syncGet) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(lv)) {
            headers.put("Local-Version", lv);
        }
        headers.put("Content-type", "application/json");
        addCommonHeaders(url, headers);
        if (syncGet) {
            doRequest("GET", url, null, callback, headers);
        } else {
            enqueueJsonRequest("GET", url, null, callback, headers);
        }
    }

    /**
     * Always queued, with no body. lv is put unconditionally, but addCommonHeaders drops it if it
     * is null or empty.
     */
    public static void delete(final String url, final HttpCallback callback, final String ticket, final String lv) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        headers.put("Local-Version", lv);
        headers.put("Content-type", "application/json");
        addCommonHeaders(url, headers);
        enqueueJsonRequest("DELETE", url, null, callback, headers);
    }

    /**
     * Synchronous counterpart of putJsonQueued. doRequest gzips and sends the JSON body even when
     * the object is empty.
     */
    public static void putJson(final String url, JSONObject object, HttpCallback callback, final String ticket, String lv) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(lv)) {
            headers.put("Local-Version", lv);
        }
        headers.put("Content-type", "application/json");
        addCommonHeaders(url, headers);
        doRequest("PUT", url, object, callback, headers);
    }

    /**
     * Same headers as putJson, but the request is queued as a JsonHttpRequestTask instead of
     * running on the calling thread.
     */
    public static void putJsonQueued(final String url, JSONObject object, HttpCallback callback, final String ticket, String lv) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(lv)) {
            headers.put("Local-Version", lv);
        }
        headers.put("Content-type", "application/json");
        addCommonHeaders(url, headers);
        enqueueJsonRequest("PUT", url, object, callback, headers);
    }

    /**
     * The image type comes from the first suffix and defaults to png: no suffix gives image/png,
     * and a suffix of jpeg gives image/jpeg. sync true runs doRequest with the raw bytes. sync
     * false queues an HttpRequestTask, the only queued path here that takes a byte array.
     */
    public static void uploadImage(final String url, byte[] data, final HttpCallback callback, final String ticket, String lv, String md5, boolean sync, String... suffix) {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(lv)) {
            headers.put("Local-Version", lv);
        }
        headers.put("Content-type", "image/" + (suffix.length == 0 ? "png" : suffix[0]));
        headers.put("Content-MD5", md5);
        addCommonHeaders(url, headers);
        if (sync) {
            doRequest("PUT", url, data, callback, headers);
        } else {
            enqueueRequest("PUT", url, data, callback, headers);
        }
    }

    /**
     * Wraps the request in an HttpRequestTask and returns at once. The thread and timing of the
     * request belong to BackgroundRunner.
     */
    private static void enqueueRequest(String method, String url, Object payload, HttpCallback callback, HashMap map) {
        BackgroundRunner.execute(new HttpRequestTask(method, url, payload, callback, map));
    }

    /**
     * Like enqueueRequest, but the body is typed as JSONObject and wrapped in a
     * JsonHttpRequestTask.
     */
    private static void enqueueJsonRequest(String method, String url, JSONObject object, HttpCallback callback, HashMap map) {
        BackgroundRunner.execute(new JsonHttpRequestTask(method, url, object, callback, map));
    }

    /**
     * Performs one request and reports it through the callback. Unlike doRequest it is not
     * synchronized and writes a body only for a non-empty JSONObject. After every request it
     * sleeps the calling thread for one second and calls System.gc.
     */
    protected static void doJsonRequest(String method, String url, JSONObject object, HttpCallback callback, HashMap headers) {
        int responseStatus = -1;
        HttpsURLConnection conn = null;
        HashMap<String, String> headerMap = null;
        String result = null;
        GZIPOutputStream outputStream = null;
        try {
            if (callback != null) {
                callback.onStart(url);
            }
            // This is a JVM-wide system property, not a per-connection setting, so it is set again
            // before every request.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) new URL(url.toString()).openConnection();
            conn.setHostnameVerifier(new SyncHostnameVerifier());
            // Redirects are not followed, so a 3xx reply ends in the error branch below rather
            // than at the redirect target.
            conn.setInstanceFollowRedirects(false);
            applySslSocketFactory(conn);
            // Output is enabled only for POST and PUT, and the body write below needs it, because
            // getOutputStream fails on a connection without output enabled.
            if (method.equals("POST") || method.equals("PUT")) {
                conn.setDoOutput(true);
            }
            if (!method.equals("HEAD")) {
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);
            for (String key : (Set<String>) headers.keySet()) {
                conn.setRequestProperty(key, (String) headers.get(key));
            }
            // Both timeouts are 10 seconds. A timeout while connecting or while waiting for the
            // status reaches onError with -1, because no status has been read yet.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            CloudSyncUtil.logDebug("CommonHttpUtils", "before connect : " + method + "---url:" + url + "----params:" + object);
            Iterator it = conn.getRequestProperties().keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                // the ticket is an auth secret and is not written to the log
                String value = "Ticket".equalsIgnoreCase(name) ? "***" : conn.getRequestProperty(name);
                CloudSyncUtil.logDebug("CommonHttpUtils", name + ":" + value);
            }
            conn.connect();
            // An empty JSONObject is treated like null and sends no body. Otherwise the UTF-8 JSON
            // goes through gzip in 1 KB chunks, and closing the gzip stream writes its trailer
            // before the status is requested.
            if (object != null && object.length() > 0) {
                outputStream = new GZIPOutputStream(conn.getOutputStream());
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayInputStream bais = new ByteArrayInputStream(object.toString().getBytes("UTF-8"));
                while (true) {
                    int read = bais.read(buffer, 0, 1024);
                    len = read;
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
                bais.close();
                outputStream.close();
            }
            try {
                // A failure here always becomes a thrown exception. If its message contains that
                // authentication phrase, the local account is removed, calendar sync is reset and
                // onError gets 401001. Any other IOException, including an SSL failure at this
                // point, reaches onError with -1.
                responseStatus = conn.getResponseCode();
            } catch (IOException e) {
                if (e.getMessage().contains("No authentication challenges found")) {
                    SmartisanAccountManager.getInstance(null).removeLocalAccount(true, null, new Object[0]);
                    synchronized (CloudSyncUtil.syncLock) {
                        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
                    }
                    responseStatus = 401001;
                }
                throw new Exception("No authentication challenges found");
            }
            // This first pass only logs the headers. getHeaderField returns null past the last
            // header, which ends the loop; a header whose value is null also ends it.
            int count = 0;
            while (true) {
                String hdrValue = conn.getHeaderField(count);
                if (hdrValue == null) {
                    break;
                }
                String hdrName = conn.getHeaderFieldKey(count);
                // the new ticket is an auth secret and is not written to the log
                CloudSyncUtil.logDebug("CommonHttpUtils", hdrName + " = " + ("Set-Ticket".equalsIgnoreCase(hdrName) ? "***" : hdrValue));
                count++;
            }
            // Integer division picks the status class: 204 / 100 is 2, so any 2xx counts as
            // success, while 302 / 100 is 3 and goes to the error branch.
            if (responseStatus / 100 == 2) {
                headerMap = new HashMap();
                count = 0;
                while (true) {
                    String hdrKey = conn.getHeaderField(count);
                    if (hdrKey == null) {
                        break;
                    }
                    // Names are stored exactly as getHeaderFieldKey returns them, so the
                    // Set-Ticket lookup below is an exact, case-sensitive HashMap match.
                    headerMap.put(conn.getHeaderFieldKey(count), hdrKey);
                    count++;
                }
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        result = readString(new GZIPInputStream(conn.getInputStream()), "UTF-8");
                    } else {
                        result = readString(conn.getInputStream(), "UTF-8");
                    }
                }
                // The stored ticket is replaced only when the reply has a non-empty Set-Ticket and
                // this request sent a Ticket header. Only the text before the first semicolon is
                // kept, so t1;Max-Age=60 stores t1.
                String ticket = headerMap.get("Set-Ticket");
                if (!TextUtils.isEmpty(ticket) && headers.get("Ticket") != null) {
                    AvatarHelper.getAccount(SyncManager.getInstance().getContext()).updateTicket(ticket.split(";")[0]);
                }
            } else {
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        result = readString(new GZIPInputStream(conn.getErrorStream()), "UTF-8");
                    } else {
                        result = readString(conn.getErrorStream(), "UTF-8");
                    }
                }
                // The error body must be JSON. A null body, as for HEAD or an empty reply, or a
                // non-JSON body throws here. That skips the code checks and the 4xx logout below,
                // and onError receives the plain HTTP status.
                JSONObject json = new JSONObject(result);
                if (!json.isNull("code")) {
                    int errorCode = json.getInt("code");
                    // A recoverable code sets 401001 before forceLogout throws, so onError
                    // receives 401001 together with the error body.
                    if (ErrorMessageHelper.isRecoverableError(errorCode)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                        responseStatus = 401001;
                        forceLogout();
                    } else if (ErrorMessageHelper.isVerificationError(errorCode)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "password reset, need re-login " + json);
                        SmartisanAccountManager.getInstance(null).onAccountError(errorCode);
                        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
                        // Returns without calling onEnd or onError, so the callback sees only
                        // onStart. The finally block still disconnects, sleeps and runs System.gc.
                        return;
                    }
                }
                // Every 4xx but 400 logs the account out here and is reported as 401001, as in
                // doRequest.
                if (responseStatus / 100 == 4 && responseStatus != 400) {
                    responseStatus = 401001;
                    forceLogout();
                }
                // every other failed response is reported through the error callback
                throw new Exception();
            }
            // The empty catch below also swallows the exception forceLogout always throws, so a
            // 2xx reply whose body carries a recoverable errno logs the account out and still
            // reaches onEnd. A body that is not JSON also falls through to onEnd.
            try {
                JSONObject resultJson = new JSONObject(result);
                if (!resultJson.isNull("errno")) {
                    int errno = resultJson.getInt("errno");
                    if (ErrorMessageHelper.isRecoverableError(errno)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                        responseStatus = 401001;
                        forceLogout();
                    } else if (ErrorMessageHelper.isVerificationError(errno)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "password reset, need re-login " + resultJson);
                        SmartisanAccountManager.getInstance(null).onAccountError(errno);
                        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
                    }
                }
            } catch (Exception e) {
            }
            if (callback != null) {
                // onEnd is reached only for a 2xx status. headerMap is never null here, and result
                // is null for HEAD.
                callback.onEnd(result, headerMap);
            }
            CloudSyncUtil.logDebug("CommonHttpUtils", method + ": result:" + result + "---url:" + url + " ---responseCode=" + responseStatus);
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            CloudSyncUtil.logDebug("CommonHttpUtils", e.getMessage());
            if (e.getMessage() != null && e.getMessage().contains("ExtCertPathValidatorException")) {
                if (callback != null) {
                    callback.onError(9001, result);
                }
            } else if (callback != null) {
                callback.onError(9002, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloudSyncUtil.logDebug("CommonHttpUtils", e.getMessage());
            if (callback != null) {
                callback.onError(responseStatus, result);
            }
        } finally {
            // On the normal path the gzip stream is already closed. Closing it again only matters
            // when the body write failed part way, and any error from the close is ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                    // Runs on every path, success or failure, so each call holds its thread for at
                    // least one extra second.
                    Thread.sleep(1000);
                    System.gc();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Synchronized on the class, so doRequest calls run one at a time, while doJsonRequest does
     * not take this lock. The body may be a JSONObject, sent even when empty, or a byte array.
     */
    protected static synchronized void doRequest(String method, String url, Object param, HttpCallback callback, HashMap headers) {
        int responseStatus = -1;
        String result = null;
        HashMap<String, String> headerMap = null;
        GZIPOutputStream outputStream = null;
        HttpsURLConnection conn = null;
        try {
            if (callback != null) {
                callback.onStart(url);
            }
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) new URL(url.toString()).openConnection();
            conn.setHostnameVerifier(new SyncHostnameVerifier());
            conn.setInstanceFollowRedirects(false);
            applySslSocketFactory(conn);
            if (method.equals("POST") || method.equals("PUT")) {
                conn.setDoOutput(true);
            }
            if (!method.equals("HEAD")) {
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            for (String key : (Set<String>) headers.keySet()) {
                conn.setRequestProperty(key, (String) headers.get(key));
            }
            CloudSyncUtil.logDebug("CommonHttpUtils", "before connect : " + method + "---url:" + url + "----params:" + param);
            Iterator it = conn.getRequestProperties().keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                // the ticket is an auth secret and is not written to the log
                String value = "Ticket".equalsIgnoreCase(name) ? "***" : conn.getRequestProperty(name);
                CloudSyncUtil.logDebug("CommonHttpUtils", name + ":" + value);
            }
            conn.connect();
            // Any non-null param opens the output stream, so a body may only be passed with POST
            // or PUT, the methods that enable output. A param of any other type sends an empty
            // gzip stream.
            if (param != null) {
                outputStream = new GZIPOutputStream(conn.getOutputStream());
                long uploadSize = 0;
                int cursor = 0;
                byte[] buffer = new byte[1024];
                if (param instanceof JSONObject) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(param.toString().getBytes("UTF-8"));
                    while (true) {
                        int read = bais.read(buffer, 0, 1024);
                        cursor = read;
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, cursor);
                        uploadSize += cursor;
                    }
                    bais.close();
                } else if (param instanceof byte[]) {
                    // Bytes are gzipped in 1 KB reads: a 2500-byte image goes out as reads of
                    // 1024, 1024 and 452 bytes, leaving uploadSize at 2500.
                    ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) param);
                    while (true) {
                        int read = bais.read(buffer, 0, 1024);
                        cursor = read;
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, cursor);
                        uploadSize += cursor;
                    }
                    bais.close();
                }
                outputStream.close();
            }
            try {
                responseStatus = conn.getResponseCode();
            } catch (IOException e) {
                if (e.getMessage().contains("No authentication challenges found")) {
                    SmartisanAccountManager.getInstance(null).removeLocalAccount(true, null, new Object[0]);
                    synchronized (CloudSyncUtil.syncLock) {
                        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
                    }
                    responseStatus = 401001;
                }
                throw new Exception("No authentication challenges found");
            }
            CloudSyncUtil.logDebug("CommonHttpUtils", method + ": code:" + responseStatus);
            int count = 0;
            while (true) {
                String hdrValue = conn.getHeaderField(count);
                if (hdrValue == null) {
                    break;
                }
                String hdrName = conn.getHeaderFieldKey(count);
                // the new ticket is an auth secret and is not written to the log
                CloudSyncUtil.logDebug("CommonHttpUtils", hdrName + " = " + ("Set-Ticket".equalsIgnoreCase(hdrName) ? "***" : hdrValue));
                count++;
            }
            if (responseStatus / 100 == 2) {
                headerMap = new HashMap();
                count = 0;
                while (true) {
                    String hdrKey = conn.getHeaderField(count);
                    if (hdrKey == null) {
                        break;
                    }
                    headerMap.put(conn.getHeaderFieldKey(count), hdrKey);
                    count++;
                }
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        result = readString(new GZIPInputStream(conn.getInputStream()), "UTF-8");
                    } else {
                        result = readString(conn.getInputStream(), "UTF-8");
                    }
                }
                String ticket = headerMap.get("Set-Ticket");
                // Same rule as in doJsonRequest: the new ticket is stored only if this request
                // sent a Ticket header, cut at the first semicolon.
                if (!TextUtils.isEmpty(ticket) && headers.get("Ticket") != null) {
                    AvatarHelper.getAccount(SyncManager.getInstance().getContext()).updateTicket(ticket.split(";")[0]);
                }
            } else {
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        result = readString(new GZIPInputStream(conn.getErrorStream()), "UTF-8");
                    } else {
                        result = readString(conn.getErrorStream(), "UTF-8");
                    }
                }
                // A null or non-JSON error body throws here, so onError gets the raw HTTP status
                // without the code checks or the 4xx logout.
                JSONObject json = new JSONObject(result);
                if (!json.isNull("code")) {
                    int errorCode = json.getInt("code");
                    if (ErrorMessageHelper.isRecoverableError(errorCode)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                        responseStatus = 401001;
                        forceLogout();
                    } else if (ErrorMessageHelper.isVerificationError(errorCode)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "password reset, need re-login " + json);
                        SmartisanAccountManager.getInstance(null).onAccountError(errorCode);
                        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
                        // Returns with no callback beyond onStart; the finally block still
                        // disconnects the connection.
                        return;
                    }
                }
                // As in doJsonRequest, 400 is left out here. A 400 whose body holds no
                // recoverable code reaches onError as 400 and the account stays. Every other 4xx
                // logs out and reports 401001.
                if (responseStatus / 100 == 4 && responseStatus != 400) {
                    responseStatus = 401001;
                    forceLogout();
                }
                // every other failed response is reported through the error callback
                throw new Exception();
            }
            // As in doJsonRequest, a recoverable errno here logs out, but onEnd still runs
            // because the exception is swallowed.
            try {
                JSONObject resultJson = new JSONObject(result);
                if (!resultJson.isNull("errno")) {
                    int errno = resultJson.getInt("errno");
                    if (ErrorMessageHelper.isRecoverableError(errno)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                        responseStatus = 401001;
                        forceLogout();
                    } else if (ErrorMessageHelper.isVerificationError(errno)) {
                        CloudSyncUtil.logDebug("CommonHttpUtils", "password reset, need re-login " + resultJson);
                        SmartisanAccountManager.getInstance(null).onAccountError(errno);
                        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
                    }
                }
            } catch (Exception e) {
            }
            if (callback != null) {
                // The body is logged only on this path. onEnd then receives the 2xx headers and a
                // result that is null for HEAD.
                if (result != null) {
                    CloudSyncUtil.logDebug("CommonHttpUtils", result);
                }
                callback.onEnd(result, headerMap);
            }
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            CloudSyncUtil.logDebug("CommonHttpUtils", e.getMessage());
            if (e.getMessage() != null && e.getMessage().contains("ExtCertPathValidatorException")) {
                if (callback != null) {
                    callback.onError(9001, result);
                }
            } else if (callback != null) {
                callback.onError(9002, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloudSyncUtil.logDebug("CommonHttpUtils", e.getMessage());
            if (callback != null) {
                callback.onError(responseStatus, result);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            // There is no sleep or System.gc here, unlike doJsonRequest, so the class lock is
            // released as soon as the connection is closed.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    // Always ends by throwing after the local account has been removed.
    private static void forceLogout() throws Exception {
        SmartisanAccountManager.getInstance(null).removeLocalAccount(true, null, new Object[0]);
        // The reset runs under CloudSyncUtil.syncLock, so it never overlaps other code that
        // synchronizes on that lock. Callers set responseStatus to 401001 before calling. In the
        // error branch the throw carries that status to onError; in the 2xx errno check it is
        // swallowed.
        synchronized (CloudSyncUtil.syncLock) {
            com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
        }
        throw new Exception("other client clear server data");
    }

    public static String readString(InputStream is, String enc) throws IOException {
        // Decodes all bytes with enc and consumes the stream, which readBytes closes. An empty
        // body yields null rather than an empty string.
        String text = new String(readBytes(is), enc);
        if (!TextUtils.isEmpty(text)) {
            // Line breaks become spaces before the cut, so the body ok {"a":1}\r\nend ends up as
            // {"a":1}. A non-empty body with no '{', such as a bare JSON array, makes substring
            // throw StringIndexOutOfBoundsException. The request methods report that through
            // onError, even when the status was 2xx.
            text = text.replaceAll("\\r", " ").replaceAll("\\n", " ");
            // keep only the part from the first '{' to the last '}'
            text = text.substring(text.indexOf("{"), text.lastIndexOf("}") + 1);
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Reads the stream to its end in 1 KB pieces and closes it before returning, so the caller
     * gives up the stream. If a read throws, neither stream is closed here.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int len = is.read(buf);
            if (len != -1) {
                bos.write(buf, 0, len);
            } else {
                byte[] bytes = bos.toByteArray();
                bos.close();
                is.close();
                return bytes;
            }
        }
    }

    /**
     * Replaces the connection's socket factory with the one CloudSyncUtil supplies. Both request
     * methods call it right after opening the connection. Its checked exceptions land in their
     * general catch and report -1.
     */
    public static void applySslSocketFactory(HttpsURLConnection connection) throws KeyManagementException, NoSuchAlgorithmException {
        connection.setSSLSocketFactory(CloudSyncUtil.getSslSocketFactory());
    }
}
