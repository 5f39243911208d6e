/*
 * Builds a text row with a title, an optional summary under it, a right-side subtitle, a right
 * arrow, an optional left icon and an optional badge. The icon and the badge are not child views:
 * onDraw paints them, and the title block's left margin is widened to leave room for the icon. The
 * constructor applies styled attributes for the icon, title, summary, subtitle, arrow,
 * clickability and one of four position backgrounds. setPressed pushes the press state into the
 * icon drawable. setIconResource and setBadgeVisibility change what onDraw paints and request a
 * redraw.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 只有一些文字信息，无对号的ItemText
 */
public class ItemText extends RelativeLayout {

    /**
     * Painted by onDraw at its intrinsic size. Null means no icon and no extra left margin.
     */
    private Drawable icon;

    private View titleSummaryLayout;    //主标题和副标题的容器

    private TextView title;             //主标题

    private TextView subTitle;          //右方标题

    private TextView summary;           //副标题

    private ImageView arrow;           //箭头

    private Drawable backgroundDrawable;

    /**
     * Last press state seen by setPressed; it lets repeated calls with the same value skip the
     * drawable update.
     */
    private boolean pressed;

    /**
     * The badge is drawn only while this is true. setBadgeVisibility loads badgeBitmap before it
     * can set this flag, so the bitmap is never null when drawn.
     */
    private boolean badgeVisible = false;

    private Bitmap badgeBitmap;

    public ItemText(Context context) {
        this(context, null);
    }

    public ItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.item_text_layout, this, true);

        titleSummaryLayout = findViewById(R.id.item_text_title_summary_layout);
        title = view.findViewById(R.id.item_text_title);
        subTitle = view.findViewById(R.id.item_text_subtitle);
        summary = view.findViewById(R.id.item_text_summary);
        arrow = view.findViewById(R.id.item_text_arrow);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemText,
                defStyle, 0);

        if (typedArray != null) {

            //图标
            int iconId = typedArray.getResourceId(R.styleable.ItemText_itemTextIcon, 0);

            if (iconId != 0) {

                icon = getResources().getDrawable(iconId);

                // Bounds sit at the origin because onDraw positions the icon by translating the
                // canvas.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

                int iconWidth = icon.getIntrinsicWidth();
                int leftMargin = getResources().getDimensionPixelOffset(
                        R.dimen.item_check_icon_left_margin);

                int defClickRightPadding = getResources().getDimensionPixelOffset(
                        R.dimen.item_check_icon_left_margin);

                LayoutParams lp = (RelativeLayout.LayoutParams) titleSummaryLayout.getLayoutParams();

                // Both margins read the same dimension, so the block starts at the icon width plus
                // twice that margin. A 40px icon and a 16px margin give 72px, with the icon drawn
                // at x=16 and 16px free on each side of it.
                lp.leftMargin = iconWidth + leftMargin + defClickRightPadding;

                titleSummaryLayout.setLayoutParams(lp);

            }

            //主标题
            title.setText(typedArray.getText(R.styleable.ItemText_itemTextTitle));

            int titleMaxWidth = typedArray.getDimensionPixelOffset(
                    R.styleable.ItemText_itemTextTitleMaxWidth, -1);

            // -1 means unset; only a positive width caps the title.
            if (titleMaxWidth > 0) {
                title.setMaxWidth(titleMaxWidth);
            }

            //副标题
            CharSequence summaryText = typedArray.getText(R.styleable.ItemText_itemTextSummary);
            if (summaryText != null) {
                summary.setText(summaryText);

                summary.setVisibility(View.VISIBLE);

                LayoutParams lp = (RelativeLayout.LayoutParams) titleSummaryLayout
                        .getLayoutParams();

                // While a summary is shown, the title block's right margin is dropped to 0.
                lp.rightMargin = 0;

                titleSummaryLayout.setLayoutParams(lp);
            }

            subTitle.setText(typedArray.getText(R.styleable.ItemText_itemTextSubTitle));

            //显示右侧箭头
            boolean isSHowArrow = typedArray.getBoolean(R.styleable.ItemText_itemTextShowArrow,
                    true);
            if (!isSHowArrow) {
                arrow.setVisibility(View.GONE);

                // Without an arrow the subtitle gets fresh rules: it is pinned to the right edge,
                // centered vertically and kept to the right of the title block. A right margin
                // keeps it from touching the edge.
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.item_text_title_summary_layout);
                lp.rightMargin = (int) getResources().getDimension(
                        R.dimen.item_check_icon_left_margin);

                subTitle.setLayoutParams(lp);
            }

            boolean clickable = typedArray.getBoolean(R.styleable.ItemText_itemTextClickable, true);
            // Only the title and subtitle are disabled; the row itself keeps its own clickable
            // state.
            if (!clickable) {
                title.setClickable(false);
                title.setEnabled(false);
                subTitle.setClickable(false);
                subTitle.setEnabled(false);
            }

            //背景
            int gravity = typedArray.getInt(R.styleable.ItemText_itemTextGravity, 3);

            // The default 3, and any value outside 0..2, picks the single background. 0, 1 and 2
            // give the top, middle and bottom pieces.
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
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Only a change in press state triggers a drawable update.
        if (this.pressed != pressed) {
            this.pressed = pressed;
            updateDrawableState();
        }
    }

    private void updateDrawableState() {
        if (icon != null) {
            // The icon is not a child view, so it gets no drawable state on its own. This line
            // keeps a stateful icon in step with the row.
            icon.setState(getDrawableState());
            icon.invalidateSelf();
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setState(getDrawableState());
            backgroundDrawable.invalidateSelf();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (icon != null) {
            canvas.save();

            if (icon != null) {

                int defClickRightPadding = getResources().getDimensionPixelOffset(
                        R.dimen.item_check_icon_left_margin);

                // The saved canvas is shifted to x = margin and centered vertically: on a 100px
                // row, a 40px icon starts at y=30. restore() undoes the shift for later drawing.
                canvas.translate(defClickRightPadding,
                        (getHeight() - icon.getIntrinsicHeight()) / 2);

                icon.draw(canvas);
            }

            canvas.restore();
        }

        if (badgeVisible) {
            canvas.save();

            int rightMargin = getResources().getDimensionPixelOffset(
                    R.dimen.item_text_right_arrow_margin);

            // The badge sits just left of the arrow. On a 1080px row with a 40px margin, a 24px
            // arrow and a 20px badge, startX = 1080 - 40 - 24 - 20 = 996.
            int startX = getWidth() - rightMargin - arrow.getWidth() - badgeBitmap.getWidth();

            // Paint 的参数为标志位，-1 表示全部开启
            canvas.drawBitmap(badgeBitmap, startX, (getHeight() - badgeBitmap.getHeight()) / 2,
                    new Paint(-1));

            canvas.restore();
        }
    }

    public void setIconResource(int resId) {

        // Replaces any earlier icon. The left margin below is worked out the same way as in the
        // constructor.
        icon = getResources().getDrawable(resId);

        if (icon != null) {

            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

            int iconWidth = icon.getIntrinsicWidth();

            int leftMargin = getResources().getDimensionPixelOffset(
                    R.dimen.item_check_icon_left_margin);

            int defClickRightPadding = getResources().getDimensionPixelOffset(
                    R.dimen.item_check_icon_left_margin);

            LayoutParams lp = (RelativeLayout.LayoutParams) titleSummaryLayout.getLayoutParams();

            lp.leftMargin = iconWidth + leftMargin + defClickRightPadding;

            titleSummaryLayout.setLayoutParams(lp);

        }

        // Redraws so that onDraw paints the new icon.
        invalidate();
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(int resId) {
        this.title.setText(resId);
    }

    public TextView getTitleView() {
        return title;
    }

    public TextView getSubTitleView() {
        return subTitle;
    }

    public TextView getSummaryView() {
        return summary;
    }

    public CharSequence getSubTitle() {
        return subTitle.getText();
    }

    public void setSubTitle(CharSequence text) {
        // Always shows the subtitle, even for empty text.
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(text);
    }

    public void setSubTitle(int resId) {
        setSubTitle(getResources().getString(resId));
    }

    public CharSequence getSummary() {
        return summary.getText();
    }

    public void setSummary(CharSequence text) {
        // Null or empty text hides the summary. Non-empty text shows it and zeroes the title
        // block's right margin, which is not put back when the summary is hidden later.
        if (!TextUtils.isEmpty(text)) {
            summary.setVisibility(View.VISIBLE);

            LayoutParams lp = (RelativeLayout.LayoutParams) titleSummaryLayout.getLayoutParams();

            lp.rightMargin = 0;

            titleSummaryLayout.setLayoutParams(lp);
        } else {
            summary.setVisibility(View.GONE);
        }

        summary.setText(text);
    }

    public void setArrowVisible(boolean visible) {
        // INVISIBLE keeps the arrow's width, so the badge position worked out in onDraw does not
        // move.
        arrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemEnable(boolean enable) {
        // Only the row's own enabled state changes; its children keep theirs.
        setEnabled(enable);
    }

    public void setBadgeVisibility(boolean visibility) {
        // The bitmap is loaded once and then reused. It must exist before badgeVisible can become
        // true.
        if (badgeBitmap == null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(
                    R.drawable.badge_bg);
            badgeBitmap = bitmapDrawable.getBitmap();
        }
        badgeVisible = visibility;
        invalidate();
    }
}
