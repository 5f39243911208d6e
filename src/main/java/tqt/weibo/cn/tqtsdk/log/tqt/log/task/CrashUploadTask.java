/*
 * Posts one text to the crash upload endpoint as a UTF-8 form body; when queued by TaskDispatcher,
 * that text is the crash report. The text is encrypted when CrashLogUtil.sEncrypted is set. It
 * travels in the imei field, and in the encrypted case the encrypted random key travels in zkk.
 * Timestamp and signature fields are added last, and the reply is examined but never leads to a
 * retry.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.task;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import tqt.weibo.cn.tqtsdk.kit.io.NetworkUtils;
import tqt.weibo.cn.tqtsdk.log.tqt.log.crashlog.CrashLogUtil;
import tqt.weibo.cn.tqtsdk.log.tqt.log.crashlog.EncryptedPayload;
import tqt.weibo.cn.tqtsdk.http.HttpClient;
import tqt.weibo.cn.tqtsdk.net.model.HttpResponse;

/**
 * 将崩溃信息上传到服务端
 */
public class CrashUploadTask implements Runnable {
    private Context context = null;

    /**
     * Holds the text to send; TaskDispatcher passes the whole crash report here.
     */
    private String imei = null;

    public CrashUploadTask(final Context context, final String imei) {
        this.context = context;

        this.imei = imei;
    }

    @Override
    public void run() {
        // No request is made without a context, or with null or empty text.
        if (context == null || TextUtils.isEmpty(imei)) {
            return;
        }

        final String url = "http://crashlog.example/upload.php?method=crash.upload";
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

        EncryptedPayload penc = null;
        // 对信息进行加密后上传
        if (CrashLogUtil.sEncrypted) {
            // If encryption throws, penc stays null and neither imei nor zkk is added, so the
            // request goes out without the text or the key.
            try {
                penc = CrashLogUtil.encryptForUpload(imei);
                urlParams.add(new BasicNameValuePair("imei", penc.getContent()));
            } catch (Exception e1) {
            }
        } else {
            urlParams.add(new BasicNameValuePair("imei", imei));
        }

        if (penc != null) {
            urlParams.add(new BasicNameValuePair("zkk", penc.getKey()));
        }

        // The timestamp and signature come after every data field is in place.
        NetworkUtils.addTimestamp(urlParams);
        NetworkUtils.signBasicParams(urlParams, context);

        try {
            URI rl = new URI(url);
            final String uri = rl.toURL().toString();
            final String urlParameter = URLEncodedUtils.format(urlParams, "utf-8");

            final HttpResponse resp = HttpClient.sendRequest(
                    HttpClient.createRequestBundle(uri, urlParameter.getBytes("utf-8"), -1, false, false,
                            null), context);

            // Each branch, like the catch below, ends the task; no response code leads to a retry
            // or a second request.
            if (resp != null && resp.code == 0 && resp.body != null) {
                return;
            } else if (resp != null && resp.code == 4) {
                return;
            } else if (resp != null && resp.code == 2) {
            } else if (resp != null && resp.code == 11) {
                return;
            } else if (resp != null && resp.code == 1) {
                return;
            } else if (resp != null && resp.code == 6) {
            } else if (resp != null && resp.code == 3) {
            } else if (resp != null) {
                int code = resp.code;

            } else {

            }

            return;
        } catch (Exception ex) {
            return;
        }
    }

}
