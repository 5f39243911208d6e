/*
 * Runs the ShareView's refresh, so a refresh can be queued as a Runnable.
 */
package mitara.widget;

// 刷新ShareView
class ShareViewUpdateRunnable implements Runnable {

    final ShareView shareView;

    ShareViewUpdateRunnable(ShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void run() {
        shareView.refresh();
    }
}
