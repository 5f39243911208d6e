/*
 * Builds a list row with an optional icon, a title, an optional summary and a switch, all from an
 * inflated layout. The constructor reads styled attributes for the icon, the text sizes, the title
 * text and color, the summary text and the initial switch state. It then attaches a listener
 * object built around this item. Callers register their own callback through
 * setOnCheckedChangeListener. Checked and enabled state go straight to the switch, and setEnabled
 * also carries the enabled state to the title and summary.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.smartisanwidget.SwitchEx;

/**
 * 带开关的ItemSwitch
 */
public class ItemSwitch extends LinearLayout {

    protected SwitchEx mSwitch;

    protected TextView mTitle;

    protected TextView mSummary;

    /**
     * Package-private, so code in this package can read the stored callback. Null until a caller
     * registers one.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public ItemSwitch(Context context) {
        this(context, null);
    }

    public ItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View rootView = LayoutInflater.from(context).inflate(R.layout.item_switch_layout, this,
                true);

        ImageView icon = (ImageView) rootView.findViewById(R.id.item_switch_icon);
        mTitle = (TextView) rootView.findViewById(R.id.item_switch_title);
        mSummary = (TextView) rootView.findViewById(R.id.item_switch_summary);
        mSwitch = (SwitchEx) rootView.findViewById(R.id.item_switch);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSwitch,
                defStyle, 0);

        // 图标
        Drawable leftDrawable = typedArray.getDrawable(R.styleable.ItemSwitch_itemSwitchIcon);
        // Without an icon attribute the icon view is removed from layout rather than left empty.
        if (leftDrawable == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(leftDrawable);
        }

        // title文字size
        int titleSize = typedArray.getDimensionPixelSize(
                R.styleable.ItemSwitch_itemSwitchTitleSize, -1);
        // -1 means unset. Only positive pixel sizes override the layout's title and summary sizes,
        // and they are applied in pixels to avoid rescaling.
        if (titleSize > 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        // summary文字size
        int summarySize = typedArray.getDimensionPixelSize(
                R.styleable.ItemSwitch_itemSwitchSummarySize, -1);
        if (summarySize > 0) {
            mSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
        }

        // title内容
        mTitle.setText(typedArray.getText(R.styleable.ItemSwitch_itemSwitchTitle));

        ColorStateList textColor = typedArray
                .getColorStateList(R.styleable.ItemSwitch_itemSwitchTitleColor);
        if (textColor != null) {
            mTitle.setTextColor(textColor);
        }

        // summary 有内容时显示
        CharSequence summary = typedArray.getText(R.styleable.ItemSwitch_itemSwitchSummary);
        // Visibility is only ever raised here; when the attribute is absent, the layout's own
        // default decides it. An attribute holding empty text still shows the summary.
        if (summary != null) {
            mSummary.setVisibility(View.VISIBLE);
            mSummary.setText(summary);
        }

        // switch 是否开启
        boolean isToggled = typedArray.getBoolean(R.styleable.ItemSwitch_itemSwitchIsEnable, false);
        // Set before the listener is attached below, so the initial state from XML is applied
        // without passing through it.
        mSwitch.setChecked(isToggled);

        typedArray.recycle();

        // The switch's listener receives this item. setOnCheckedChangeListener only stores the
        // callback in mCheckedChangeListener and never touches the switch itself.
        mSwitch.setOnCheckedChangeListener(new ItemSwitchCheckedListener(this));
    }

    /**
     * 设置switch背景样式
     *
     */
    public void setButtonDrawable(int resId) {
        mSwitch.setButtonDrawable(resId);
    }

    public void setSummary(CharSequence text) {
        // Both overloads show the summary whatever the text, even when it is empty.
        mSummary.setVisibility(View.VISIBLE);
        mSummary.setText(text);
    }

    public void setSummary(int resId) {
        mSummary.setVisibility(View.VISIBLE);
        mSummary.setText(resId);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        mCheckedChangeListener = l;
    }

    public void setChecked(boolean checked) {
        // Unlike the constructor's initial call, this runs with the item's listener already
        // attached to the switch.
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public SwitchEx getSwitch() {
        return mSwitch;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are updated explicitly because a layout's enabled state is not passed on to its
        // children. The null checks cover calls made before the constructor has looked the
        // children up.
        super.setEnabled(enabled);
        if (mSummary != null) {
            mSummary.setEnabled(enabled);
        }
        if (mSwitch != null) {
            mSwitch.setEnabled(enabled);
        }
        if (mTitle != null) {
            mTitle.setEnabled(enabled);
        }
    }

}
