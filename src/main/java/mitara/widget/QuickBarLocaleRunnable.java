/*
 * When run, opens the QuickBar's surname popup, but only if the default locale's language is
 * Chinese.
 */
package mitara.widget;

import java.util.Locale;

// 仅在中文环境下显示姓氏选字框
class QuickBarLocaleRunnable implements Runnable {

    final QuickBar quickBar;

    QuickBarLocaleRunnable(QuickBar quickBar) {
        this.quickBar = quickBar;
    }

    @Override
    public void run() {
        // The locale is read when the runnable runs, not when it is built.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            quickBar.showSurnamePopup();
        }
    }
}
