/*
 * Builds a list row from an inflated layout holding a left icon, a title, an optional summary and
 * a check mark. The constructor finds the child views and then applies the styled title size and
 * title text. It also reads a position value that picks one of four backgrounds. Checked state
 * lives only in the check mark's visibility: setChecked writes it and isChecked reads it back. An
 * icon set through setIcon is remembered, so each later layout pass shifts the text block right by
 * the icon width plus a margin.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带打勾的ItemCheck
 */
public class ItemCheck extends LinearLayout {

    private ImageView leftIcon;        //左侧Icon

    private TextView title;            //主标题

    private TextView summary;          //副标题

    private ImageView checkIcon;       //对号Icon

    /**
     * Moved sideways in onLayout by translation, not re-laid-out, once an icon is set.
     */
    private View textLayout;         //内容部分

    /**
     * Null until setIcon runs; while it is null, onLayout leaves the text block where the layout
     * put it.
     */
    private Drawable iconDrawable;     //左侧Icon对应的Drawable

    public ItemCheck(Context context) {
        this(context, null);
    }

    public ItemCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = LayoutInflater.from(context).inflate(R.layout.item_check_layout, this,
                true);
        textLayout = findViewById(R.id.item_check_text_layout);
        title = (TextView) rootView.findViewById(R.id.item_check_title);
        summary = (TextView) rootView.findViewById(R.id.item_check_summary);
        checkIcon = (ImageView) rootView.findViewById(R.id.item_check_icon);
        leftIcon = (ImageView) rootView.findViewById(R.id.item_check_left_icon);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemCheck,
                defStyleAttr, 0);

        if (typedArray != null) {
            // -1 marks the size as unset. Only a positive pixel size overrides the layout's title
            // size, and it is applied in pixels so it is not scaled a second time.
            int gap = typedArray
                    .getDimensionPixelSize(R.styleable.ItemCheck_itemCheckTitleSize, -1);

            if (gap > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, gap);
            }

            title.setText(typedArray.getText(R.styleable.ItemCheck_itemCheckTitle));

            // The default 3, and any value outside 0..2, falls to the single background. 0, 1 and
            // 2 give the top, middle and bottom pieces of a grouped list.
            int gravity = typedArray.getInt(R.styleable.ItemCheck_itemCheckGravity, 3);

            switch (gravity) {
                case 0:
                    //TOP
                    setBackgroundResource(R.drawable.selector_item_check_bg_top);
                    break;
                case 1:
                    //MIDDLE
                    setBackgroundResource(R.drawable.selector_item_check_bg_middle);
                    break;
                case 2:
                    //BOTTOM
                    setBackgroundResource(R.drawable.selector_item_check_bg_bottom);
                    break;
                default:
                    setBackgroundResource(R.drawable.selector_item_check_bg_single);
                    break;
            }

            typedArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //考虑传入icon时，textLayout的translationX
        if (iconDrawable != null) {
            int iconWidth = iconDrawable.getIntrinsicWidth();
            int margin = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);

            // Translation moves only the drawing, so the text block keeps its measured bounds.
            // With a 48px icon and a 16px margin it is drawn 64px to the right. This is recomputed
            // on every layout pass.
            textLayout.setTranslationX(iconWidth + margin);
        }
    }

    public ImageView getIcon() {
        return leftIcon;
    }

    public void setIcon(int resId) {
        leftIcon.setImageResource(resId);
        // Read back from the view so that onLayout uses the intrinsic width of the drawable
        // actually shown.
        iconDrawable = leftIcon.getDrawable();
    }

    public TextView getTitleView() {
        return title;
    }

    public void setTitle(CharSequence titleText) {
        title.setText(titleText);
    }

    public TextView getSummaryView() {
        return summary;
    }

    public void setSummary(CharSequence summaryText) {
        summary.setText(summaryText);

        // Null or empty text removes the summary from layout, so no blank line follows the title.
        summary.setVisibility(TextUtils.isEmpty(summaryText) ? View.GONE : View.VISIBLE);
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the check mark's space, so the row does not shift when
        // toggled.
        checkIcon.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isChecked() {
        // Any visibility other than VISIBLE, including GONE set from outside, reads as unchecked.
        return checkIcon.getVisibility() == View.VISIBLE;
    }

    public void setCheckedIconLight(boolean isLight) {
        // Only swaps the image; the checked state stays as it was.
        if (isLight) {
            checkIcon.setImageResource(R.drawable.selector_item_check_icon_light);
        } else {
            checkIcon.setImageResource(R.drawable.selector_item_check_icon);

        }
    }

}
