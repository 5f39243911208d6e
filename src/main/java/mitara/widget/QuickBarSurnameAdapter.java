/*
 * Feeds a list of surnames to the QuickBar's surname grid, one TextView cell per entry, sized from
 * the QuickBar's item width and height. A null list counts as empty. Each cell's background is
 * chosen from its column in an 8-wide row and from whether it is the last entry.
 */
package mitara.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

final class QuickBarSurnameAdapter extends BaseAdapter {

    final QuickBar quickBar;

    public QuickBarSurnameAdapter(QuickBar quickBar, Context context, List list) {
        super();
        this.quickBar = quickBar;
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : (String) list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Only new cells get layout params here; a recycled cell keeps the ones it was given
            // when created.
            view = LayoutInflater.from(context).inflate(R.layout.surname_popup_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(quickBar.itemWidth, quickBar.itemHeight));
        }
        int index = position % 8;   // 每行 8 项
        // With 17 entries, position 16 is column 0 and last, so it gets the special background;
        // position 8 gets right; position 15, or the last entry of a shorter row, gets left; all
        // others get middle.
        if (index == 0 && position == getCount() - 1) {
            view.setBackgroundResource(R.drawable.surname_popup_item_special);
        } else if (index == 0) {
            view.setBackgroundResource(R.drawable.surname_popup_item_right);
        } else if (index == 7 || position == getCount() - 1) {
            view.setBackgroundResource(R.drawable.surname_popup_item_left);
        } else {
            view.setBackgroundResource(R.drawable.surname_popup_item_middle);
        }
        ((TextView) view).setText(String.valueOf(list.get(position)));
        return view;
    }

    private List list;
    private Context context;
}
