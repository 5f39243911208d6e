/*
 * Turns touch-position changes from the QuickBar's surname grid into showing or resetting the
 * second popup for the pressed surname cell.
 */
package mitara.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

class QuickBarPressChangeListener implements SurnameGridView.OnPressChangeListener {

    final QuickBar quickBar;

    QuickBarPressChangeListener(QuickBar quickBar) {
        this.quickBar = quickBar;
    }

    @Override
    public void onTouched(int position) {
        if (position != AdapterView.INVALID_POSITION) {
            // Child indexes count from the first visible position: position 10 with first visible
            // 8 is child 2.
            View view = quickBar.surnameGrid.getChildAt(position - quickBar.surnameGrid.getFirstVisiblePosition());
            if (view != null) {
                String surname = (String) quickBar.surnameGrid.getAdapter().getItem(position);
                view.setTag(surname);
                QuickBar.showSecondPopupFor(quickBar, view);
            }
        } else {
            // The reset runs 100 ms later on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new QuickBarTouchResetRunnable(QuickBarPressChangeListener.this), 100);
        }
    }
}
