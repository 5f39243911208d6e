/*
 * Sends one action-statistics payload as a UTF-8 form-encoded POST through HttpDispatcher, with
 * the JSON under content followed by the caller's basic parameters.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import tqt.weibo.cn.tqtsdk.net.dispatch.HttpDispatcher;

public final class ActionUploader {

    /**
     * 将action统计的信息上传到服务端
     * 
     * @param context
     *            上下文
     * @param json
     *            上传的内容
     */
    public static Object postAction(final Context context, final String json, final List<NameValuePair> basicParams) {
        // Stays empty if encoding fails, so the request still goes out with no body.
        byte[] content = new byte[0];

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        postParams.add(new BasicNameValuePair("content", json));
        postParams.addAll(basicParams);

        final String urlParameter = URLEncodedUtils.format(postParams, "UTF-8");

        try {
            content = urlParameter.getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A one-element array lets ResponseCallback pass a value back; the method returns
        // result[0] as it stands once request returns, which is null if nothing was stored.
        final Object result[] = new Object[1];

        final ResponseCallback callback = new ResponseCallback(result);

        HttpDispatcher.getInstance().request(context, "http", "action.example", "app/action.php", null,
                content, -1, false, null, callback, null, false);

        return result[0];
    }

}
