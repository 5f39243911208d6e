/*
 * Maps touch-position changes from the RQuickBar's surname grid to the bar's touching view. A
 * valid pressed cell becomes that view, tagged with its surname. An invalid position clears it 100
 * ms later on the main thread.
 */
package mitara.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

class RQuickBarPressChangeListener implements SurnameGridView.OnPressChangeListener {

    final RQuickBar rQuickBar;

    RQuickBarPressChangeListener(RQuickBar rQuickBar) {
        this.rQuickBar = rQuickBar;
    }

    @Override
    public void onTouched(int position) {
        if (position != AdapterView.INVALID_POSITION) {
            // Visible children are indexed from the first visible position, so position 10 with
            // first visible 8 is child 2.
            View view = rQuickBar.surnameGrid.getChildAt(position - rQuickBar.surnameGrid.getFirstVisiblePosition());
            if (view != null) {
                String surname = (String) rQuickBar.surnameGrid.getAdapter().getItem(position);
                view.setTag(surname);
                // 获取到选中的姓氏项
                rQuickBar.setTouchingView(view);
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new RQuickBarTouchResetRunnable(RQuickBarPressChangeListener.this), 100);
        }
    }
}
