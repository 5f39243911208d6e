/*
 * Builds one send intent from the ShareView's text and image, then aims it at the share target
 * that matches the clicked button's id. The shareComponents index follows the button, from
 * share_weibo at 0 through share_facebook at 5.
 */
package mitara.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// 分享到微信，微博等监听事件
class ShareViewShareClickListener implements View.OnClickListener {

    final ShareView shareView;

    ShareViewShareClickListener(ShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onClick(View v) {
        // Every target except share_weixin gets this image Uri as the stream extra.
        Uri shareImgUri = shareView.checkShareImage();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareView.shareText);
        intent.putExtra(Intent.EXTRA_TITLE, shareView.shareText);
        intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
        // An id that matches no branch leaves the component unset, so the intent goes out without
        // an explicit target.
        int id = v.getId();
        if (id == R.id.share_weibo) {   // 微博
            intent.setComponent(shareView.shareComponents[0]);
        } else if (id == R.id.share_weixin) {   // 微信好友
            // The share_weixin target gets text only: the type becomes text/plain and the image
            // stream is removed.
            intent.setType("text/plain");
            intent.removeExtra(Intent.EXTRA_STREAM);
            intent.setComponent(shareView.shareComponents[1]);
        } else if (id == R.id.share_twitter) {      // twitter,推特
            intent.setComponent(shareView.shareComponents[2]);
        } else if (id == R.id.share_qzone) {    // qq空间
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(shareView.shareComponents[3]);
        } else if (id == R.id.share_weixin_timeline) {  // 微信朋友圈
            intent.setComponent(shareView.shareComponents[4]);
        } else if (id == R.id.share_facebook) {      // 脸谱
            intent.setComponent(shareView.shareComponents[5]);
        }
        // The view is dismissed before the launch. A failure in dismiss or startActivity is caught
        // and only printed.
        try {
            shareView.dismiss();
            shareView.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
