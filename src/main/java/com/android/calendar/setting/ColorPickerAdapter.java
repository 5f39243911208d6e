/*
 * Feeds a list view with color rows built from two parallel resource-id arrays, one of drawables
 * and one of names, both indexed by color index rather than by list position. positionToColor maps
 * each row position to that index, so rows appear in a fixed order that differs from array order,
 * and getView and ColorItemClickListener both go through it. The selected field holds a color
 * index, is shared with the click listener, and decides which row shows its check mark.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.calendar.R;

public class ColorPickerAdapter extends BaseAdapter {

    /**
     * Name string resources indexed by color index; its length also sets the row count.
     */
    private int[] colorNames;
    /**
     * Drawable resources indexed by color index, so it must be at least as long as any index
     * positionToColor returns for a shown row.
     */
    private int[] colorDrawables;
    private LayoutInflater inflater;
    /**
     * Set through setListener and read directly by ColorItemClickListener; while null, taps are
     * ignored.
     */
    ColorSelectListener listener;
    /**
     * A color index, not a list position, compared with positionToColor results in getView.
     */
    int selected;

    public ColorPickerAdapter(Context context, int[] colorDrawables,
            int[] colorNames, int selected) {
        this.colorDrawables = colorDrawables;
        this.colorNames = colorNames;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return colorNames.length;
    }

    @Override
    public Object getItem(int position) {
        return colorNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.calendar_color_item, null);
        }
        // A new listener on each bind, because a recycled view may now stand for another position.
        view.setOnClickListener(new ColorItemClickListener(this, position));

        int colorId = positionToColor(position);

        ImageView colorImageView = (ImageView) view.findViewById(R.id.color_image);
        colorImageView.setBackgroundResource(colorDrawables[colorId]);
        TextView colorNameView = (TextView) view.findViewById(R.id.color_name);
        colorNameView.setText(colorNames[colorId]);
        // The first row gets the top background, the last the bottom one, the rest the middle;
        // with a single row, position 0 matches first and gets the top one.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.sub_item_back_top_selector);
        } else if (position == colorNames.length - 1) {
            view.setBackgroundResource(R.drawable.sub_item_back_bottom_selector);
        } else {
            view.setBackgroundResource(R.drawable.sub_item_back_middle_selector);
        }
        View markView = view.findViewById(R.id.mark_view);
        // Example: with selected 4, only position 0 shows the mark, since positionToColor(0) is 4.
        markView.setVisibility(selected == colorId ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Fixed map from row position to color index: 0→4, 1→7, 2→5, 3→1, 4→6, 5→0, 6→3, 7→2; any
     * other position, negative or above 7, also gives 0.
     */
    int positionToColor(int pos) {
        int id = 0;
        switch (pos) {
            case 0:
                id = 4;
                break;
            case 1:
                id = 7;
                break;
            case 2:
                id = 5;
                break;
            case 3:
                id = 1;
                break;
            case 4:
                id = 6;
                break;
            case 6:
                id = 3;
                break;
            case 7:
                id = 2;
                break;
            case 5:
            default:
                id = 0;
                break;
        }
        return id;
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
