/*
 * Lays out recipient chips and a trailing edit text in a wrapping flow, left to right with
 * 12-pixel gaps and rows of equal height. Typed text is split on comma, semicolon or space, and
 * each piece gets a name from AttendeeManager. Valid addresses become chips inserted just before
 * the last child, which is meant to be the edit text created by initEditText; invalid ones stay in
 * the field in the error color. In collapsed mode only one row is shown: onLayout moves
 * overflowing chips into hiddenChips and shows their count, and setCollapsed(false) puts them
 * back.
 */
package com.android.calendar.attendee;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RecipientView extends ViewGroup {

    /**
     * Chips that are currently selected; ChipClickListener adds and removes them, and
     * clearSelection empties the list.
     */
    ArrayList<View> selectedChips = new ArrayList<View>();
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\=]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");

    EditText editText;
    private TextView overflowCountView;
    /**
     * Height of one row: the tallest visible child plus 2 pixels. It is recomputed on each
     * measure, and onLayout uses it to step rows and center children.
     */
    private int lineHeight;
    private Context context;

    /**
     * Set in onMeasure when a chip other than the edit text starts a new row; onLayout hides chips
     * only when both this and collapsed are true.
     */
    private boolean wrapped;

    private boolean collapsed;

    OnChipClickListener chipClickListener;
    /**
     * Beans of the chips shown. addChip uses it to reject duplicates, and getBeans returns it as
     * is.
     */
    ArrayList beans;
    /**
     * Chips detached while collapsed, kept in order so that setCollapsed(false) can reinsert them.
     */
    private ArrayList<View> hiddenChips = new ArrayList<View>();
    OnTextCommittedListener textCommittedListener;
    OnSizeChangedListener sizeChangedListener;

    private Handler handler = new Handler();
    private ArrayList chipBuffer = new ArrayList();
    private boolean hasInvalidRecipient;
    ScrollView scrollView;

    public RecipientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.beans = new ArrayList();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width must be bounded, because the flow wrap needs a maximum row width.
        assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // An AT_MOST height is passed on to children as a limit; any other mode lets children pick
        // their own height.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec
                .makeMeasureSpec(height, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);

        lineHeight = 0;
        wrapped = false;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // We don't want to see a gone view
                continue;
            }
            int viewWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            child.measure(viewWidthSpec, childHeightSpec);

            int childWidth = child.getMeasuredWidth();

            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + 2);
            // With maxWidth 480, left padding 10 and widths 200, 200, 150, x goes 10, 222, 434.
            // Since 434 + 150 > 480, the third child starts a new row at x 10, and x then becomes
            // 172.
            if (x + childWidth > maxWidth) {
                x = getPaddingLeft();
                y += lineHeight;
                if (child != editText) {
                    wrapped = true;
                }
            }

            x += childWidth + 12;
        }

        // An unbounded height takes the content height; AT_MOST takes the content height only when
        // it is below the limit; EXACTLY keeps the given size less vertical padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = lineHeight + y;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                && lineHeight + y < height) {
            height = lineHeight + y;
        }
        // When collapsed, the view is one row tall once any child has been measured.
        if (collapsed && lineHeight != 0) {
            height = lineHeight;
        }
        // The measured width excludes horizontal padding.
        this.setMeasuredDimension(maxWidth, height);

        if (scrollView != null) {
            boolean resized = scrollView.getLayoutParams().height != height;
            // The scroll view is sized to the content and scrolled to its bottom.
            scrollView.getLayoutParams().height = height;
            scrollView.smoothScrollTo(0, height);
            // A layout asked for while the scroll view measures this view is lost with that pass,
            // so the new height is laid out in the next one.
            if (resized) {
                scrollView.post(scrollView::requestLayout);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        int x = getPaddingLeft();
        int y = getPaddingTop();

        int index = 0;
        for (; ; index++) {
            if (index >= getChildCount()) {
                // All children were placed, start over from the first one
                index = 0;
                break;
            }
            View child = getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                // We don't want to see a gone view
                continue;
            }

            int validWidth = child.getMeasuredWidth();
            int validHeight = child.getMeasuredHeight();

            // Collapsed and wrapped means one row only. A chip that would run into the space
            // reserved for the edit text's width stops the loop, leaving index at the first chip
            // to hide.
            if (collapsed && wrapped) {
                if (x + validWidth > width - editText.getMeasuredWidth()) {
                    if (child != editText) {
                        break;
                    }
                }
                int right0 = x + validWidth;
                // When an edit text exists, the last child is stretched to right so that it fills
                // the rest of its row.
                if ((index == getChildCount() - 1) && editText != null) {
                    right0 = right;
                }
                // Children are centered vertically in the row: a 40-pixel child in a 50-pixel row
                // gets top y + 5.
                child.layout(x, y + (lineHeight - validHeight) / 2, right0, y + validHeight
                        + (lineHeight - validHeight) / 2);
                x += validWidth + 12;
            } else {
                if (x + validWidth > width) {
                    x = getPaddingLeft();
                    y += lineHeight;
                }

                int right0 = x + validWidth;
                if ((index == getChildCount() - 1) && editText != null) {
                    right0 = right;
                }
                child.layout(x, y + (lineHeight - validHeight) / 2, right0, y + validHeight
                        + (lineHeight - validHeight) / 2);
                x += validWidth + 12;
            }

        }

        if (collapsed) {
            if (wrapped) {
                // Every child from index up to, but not including, the last one is hidden; the
                // last child is taken to be the edit text.
                for (; index < getChildCount() - 1; index++) {
                    View child = getChildAt(index);
                    hiddenChips.add(child);
                }
                // Removal waits until collection ends, so getChildAt above walks unchanged
                // indices.
                for (View view : hiddenChips) {
                    removeView(view);
                }
                if (editText != null) {
                    if (overflowCountView != null) {
                        int hiddenCount = hiddenChips.size();
                        int editTextWidth = editText.getMeasuredWidth();
                        int editTextHeight = editText.getMeasuredHeight();
                        // The edit text moves to the end of the shown chips and stretches to
                        // right.
                        editText.layout(x, y + (lineHeight - editTextHeight) / 2, right, y
                                + editTextHeight + (lineHeight - editTextHeight) / 2);
                        if (hiddenCount > 0) {
                            // Three hidden chips show " +3".
                            String countString = String.format(" +%d", hiddenCount);
                            overflowCountView.setText(countString);
                        } else if (!TextUtils.isEmpty(overflowCountView.getText())) {
                            overflowCountView.setText("");
                        }
                    }
                }
            } else {
                // When not wrapped, the count is cleared only if no chips remain hidden.
                if (overflowCountView != null && hiddenChips.isEmpty()
                        && !TextUtils.isEmpty(overflowCountView.getText())) {
                    overflowCountView.setText("");
                }
            }

        } else {
            if (overflowCountView != null && !TextUtils.isEmpty(overflowCountView.getText())) {
                overflowCountView.setText("");
            }
        }
    }

    public static boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public void initEditText() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This must run before chips are added. Chips go in at getChildCount() - 1, ahead of the
        // last child, which is meant to be this edit text, and addChip gives chips the selectable
        // background only once this exists.
        editText = (EditText) inflater.inflate(R.layout.recipient_edit, null);
        int height = this.getResources().getDimensionPixelOffset(R.dimen.recipient_edit_height);
        editText.setHeight(height);
        editText.setTextSize(this.getResources().getDimensionPixelOffset(
                R.dimen.recipient_view_edit_text_size));
        addView(editText);
        editText.setOnEditorActionListener(new AttendeeEntry(this));
        editText.setOnKeyListener(new WeatherCheckedListener(this));

        editText.requestFocus();
    }

    private void addChip(AttendBean bean, int postion) {
        String email = bean.getEmail();
        // Invalid addresses are dropped silently here; addRecipients is where invalid input is
        // reported.
        if (isValidEmail(email)) {
            // AttendBean's equals decides what counts as a duplicate; a repeat adds no chip.
            if (beans.contains(bean)) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView textView = (TextView) inflater.inflate(R.layout.recipient_chips_marquee, null,
                    false);
            if (editText != null) {
                textView.setBackgroundResource(R.drawable.recipient_chips_selector);
            }
            String name = bean.getName();
            String showText = formatChipText(name, email);
            textView.setText(showText);
            beans.add(bean);
            textView.setTag(bean);
            textView.setOnClickListener(new ChipClickListener(this));
            addView(textView, postion);
        }
    }

    public String lookupName(String address) {
        return AttendeeManager.getInstance(context).lookupName(address);
    }

    private String formatChipText(String name, String email) {
        if (!TextUtils.isEmpty(name)) {
            StringBuffer buffer = new StringBuffer(name);
            buffer.append("(").append(email).append(")");
            return buffer.toString();
        }
        return email;
    }

    public void setCollapsed(boolean collapsed) {
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            // Expanding reinserts hidden chips before the last child, in the order they were
            // hidden, and then posts a scroll to the end.
            if (!collapsed) {
                for (View chip : hiddenChips) {
                    this.addView(chip, getChildCount() - 1);
                }
                hiddenChips.clear();
                handler.post(new ScrollToEndRunnable(this));
            } else {
                // Collapsing only requests layout; onLayout does the hiding.
                requestLayout();
            }
        }
    }

    public String getText() {
        Editable editable = editText.getText();
        return editable == null ? null : editable.toString();
    }

    public void commitPendingText(boolean showError) {
        if (editText != null) {
            String text = editText.getText().toString();
            // Whitespace-only text is left untouched, and nothing is committed.
            if (text.trim().length() == 0) {
                return;
            }
            String[] strs = text.split("(,|;| )");
            List list = new ArrayList();
            for (String string : strs) {
                AttendBean bean = createBean(string);
                list.add(bean);
            }
            addRecipients(showError, true, (AttendBean[]) list.toArray(new AttendBean[0]));
        }
    }

    public void addRecipients(boolean showError, boolean moveCursorToEnd, AttendBean... bean) {
        if (bean != null) {
            StringBuilder invalidStringBuilder = new StringBuilder();
            int invalid = 0;
            int valid = 0;
            for (AttendBean attendBean : bean) {
                String address = attendBean.getEmail();
                if (isValidEmail(address)) {
                    // Chips are inserted before the last child, keeping the edit text at the end.
                    addChip(attendBean, getChildCount() - 1);
                    valid++;
                } else {
                    invalidStringBuilder.append(attendBean.getEmail()).append(";");
                    invalid++;
                }
            }
            String text = invalidStringBuilder.toString();
            if (invalid > 0) {
                // This drops the trailing separator: invalid entries x and y give x;y.
                text = text.substring(0, text.length() - 1);
            }
            if (editText != null) {
                if (invalid > 0) {
                    // The field is rewritten with only the invalid addresses when some were valid
                    // or when moveCursorToEnd is false; otherwise the typed text stays as is.
                    if (valid != 0 || moveCursorToEnd == false) {
                        editText.setText(text);
                    }
                    int cursorStart = editText.getText().length();
                    editText.setSelection(cursorStart);
                    // hasUncommittedInvalid reads this flag; only a later call in which every
                    // address is valid resets it.
                    setHasInvalid(true);
                    editText.setTextColor(getResources().getColor(R.color.recipient_edit_wrong_color));
                    if (showError) {
                        Toast.makeText(context, getResources().getString(R.string.recipient_wrong),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    setHasInvalid(false);
                    // When all addresses are valid, the field is cleared for the next entry.
                    editText.setText(null);
                }
            }
        }
    }

    private AttendBean createBean(String email) {
        String name = lookupName(email);
        AttendBean bean = new AttendBean();
        bean.setEmail(email);
        bean.setName(name);
        return bean;
    }

    public void addRecipient(AttendBean bean) {
        // An empty or null email adds nothing; otherwise addChip still applies its format and
        // duplicate checks.
        if (!TextUtils.isEmpty(bean.getEmail())) {
            addChip(bean, getChildCount() - 1);
        }
    }

    public ArrayList getBeans() {
        return beans;
    }

    public void clearSelection() {
        for (View chip : selectedChips) {
            chip.setSelected(false);
        }
        selectedChips.clear();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public EditText getEditText() {
        if (editText != null) {
            return editText;
        }
        return null;
    }

    public void setEditTextColor(int color) {
        if (editText != null) {
            editText.setTextColor(color);
        }
    }

    public void setEditText(CharSequence text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public Editable getEditableText() {
        if (editText != null) {
            return editText.getText();
        }
        return null;
    }

    public void addTextWatcher(TextWatcher watcher) {
        if (editText != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        if (editText != null) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is called after the view's own size handling, so it sees the new size.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged();
        }
    }

    private void setHasInvalid(boolean hasInvalid) {
        this.hasInvalidRecipient = hasInvalid;
    }

    public boolean hasUncommittedInvalid() {
        // True only while text remains in the field and the last addRecipients call found an
        // invalid address.
        return editText.getText().length() > 0 && hasInvalidRecipient;
    }
}
