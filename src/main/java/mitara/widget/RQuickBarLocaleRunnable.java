/*
 * When run, opens the RQuickBar's surname popup, but only if the default locale's language is
 * Chinese.
 */
package mitara.widget;

import java.util.Locale;

// 仅在中文环境下显示姓氏选字框
class RQuickBarLocaleRunnable implements Runnable {

    final RQuickBar rQuickBar;

    RQuickBarLocaleRunnable(RQuickBar rQuickBar) {
        this.rQuickBar = rQuickBar;
    }

    @Override
    public void run() {
        // The locale is read when the runnable runs, not when it is built.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            rQuickBar.showSurnamePopup();
        }
    }
}
