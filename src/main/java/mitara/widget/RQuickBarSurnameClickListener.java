/*
 * Passes a tapped surname to the RQuickBar's surname listener, then closes the letter grid.
 */
package mitara.widget;

import android.view.View;
import android.widget.AdapterView;

// 单击响应事件
class RQuickBarSurnameClickListener implements AdapterView.OnItemClickListener {

    final RQuickBar rQuickBar;

    RQuickBarSurnameClickListener(RQuickBar rQuickBar) {
        this.rQuickBar = rQuickBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String surname = (String) parent.getItemAtPosition(position);
        // There is no null check here, so surnameListener must be set before any tap arrives.
        rQuickBar.surnameListener.onSurnameClicked(surname);
        rQuickBar.hideLetterGrid();   // 选择后关闭小字母表弹窗
    }
}
