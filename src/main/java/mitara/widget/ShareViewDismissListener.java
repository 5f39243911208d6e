/*
 * Dismisses the ShareView on click, checking isShowing first so a click on a view that is already
 * hidden does nothing.
 */
package mitara.widget;

import android.view.View;

// 点击关闭ShareView
class ShareViewDismissListener implements View.OnClickListener {

    final ShareView shareView;

    ShareViewDismissListener(ShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onClick(View v) {
        if (shareView.isShowing()) {
            shareView.dismiss();
        }
    }
}
