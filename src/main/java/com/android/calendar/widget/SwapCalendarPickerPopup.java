/*
 * Shows a calendar picker popup beside a row of either a StickyHeaderListView or a LinearLayout
 * whose third child is a FrameLayout wrapping a ListView. setAnchor records the row's position and
 * derives the vertical bounds for that kind of anchor. createContentView loads writable calendars
 * grouped by account and sets the popup height from the adapter, capped at maxHeight. showPopup
 * scrolls the anchor's list by computeScrollOffset, builds the popup and places it at computeX,
 * while getBackground paints an arrow aimed at the row's middle. initDimensions must run before
 * setAnchor, as the constructor does, because setAnchor reads the offsets it loads.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.calendar.StickyHeaderListView;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarNameFormatter;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SwapCalendarPickerPopup extends BasePopup {
    /**
     * Anchor bottom in window coordinates plus shadowLength; computeX keeps the popup's bottom
     * edge at or above it.
     */
    int anchorBottom;
    /**
     * Upper limit for the popup's y in computeX.
     */
    int anchorTop;
    ViewParent anchor;
    int agendaDayLayoutHeight;
    /**
     * Current calendar: loadEntries selects its row, and the item click listener does not report
     * it again.
     */
    long calendarId;
    List entries;
    int heightOffsetInAllInOne;
    int heightOffsetInSearch;
    OnCalendarSelectedListener listener;
    int minTopInAllInOne;
    int shadowLength;
    int topShadowHeight;
    int width;
    private int anchorWidth;
    /**
     * Row position and extent as given to setAnchor. They are compared with the vertical bounds
     * minY, anchorTop and anchorBottom, and computeX turns them into the popup's y.
     */
    private int anchorX;
    private float density;
    /**
     * Popup height from the adapter, never above maxHeight; 0 until createContentView runs.
     */
    private int height;
    private ListView listView;
    private int maxHeight;
    /**
     * A row whose top is above this value makes computeScrollOffset return a negative scroll.
     */
    private int minY;
    int leftOffset;
    int arrowWidth;
    int arrowHeight;
    /**
     * Flat index of the row whose id equals calendarId; keeps its previous value when none
     * matches.
     */
    private int selectedPosition;

    public SwapCalendarPickerPopup(Context c, ViewParent v, int x, long id, int width) {
        super(c);
        this.entries = new ArrayList();
        initDimensions(c);
        setAnchor(v, x, id, width);
    }

    public void initDimensions(Context c) {
        this.width = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_width);
        this.leftOffset = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_left_offset);
        this.arrowWidth = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_arrow_width);
        this.arrowHeight = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_arrow_height);
        this.topShadowHeight = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_bg_top_shadow_height);
        this.minTopInAllInOne = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_min_top_in_allinone);
        this.heightOffsetInAllInOne = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_height_offset_in_allinone);
        this.heightOffsetInSearch = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_height_offset_in_search);
        this.shadowLength = c.getResources().getDimensionPixelSize(R.dimen.swap_calendar_picker_bg_shadow_length);
        this.agendaDayLayoutHeight = c.getResources().getDimensionPixelSize(R.dimen.agendaday_layout_height);
        this.density = c.getResources().getDisplayMetrics().density;
    }

    public void setAnchor(ViewParent v, int x, long id, int width) {
        this.anchor = v;
        this.calendarId = id;
        this.anchorX = x;
        this.anchorWidth = width;
        int[] anchorLocationOnScreen = new int[2];
        ((View) this.anchor).getLocationInWindow(anchorLocationOnScreen);
        // Search list anchor: bounds come from the list's own window position and height. A row
        // whose top is above the list top plus agendaDayLayoutHeight counts as out of view.
        if (this.anchor instanceof StickyHeaderListView) {
            this.anchorTop = anchorLocationOnScreen[1];
            this.maxHeight = this.heightOffsetInSearch + ((View) this.anchor).getHeight();
            this.anchorBottom = (((View) this.anchor).getHeight() + anchorLocationOnScreen[1]) + this.shadowLength;
            this.minY = anchorLocationOnScreen[1] + this.agendaDayLayoutHeight;
            return;
        }
        // Any other anchor must be a LinearLayout with a third child. That child's top within the
        // layout plus minTopInAllInOne gives anchorTop, and its height plus heightOffsetInAllInOne
        // gives maxHeight.
        LinearLayout anchorLayout = (LinearLayout) v;
        View contentView = anchorLayout.getChildAt(2);
        anchorLocationOnScreen = new int[2];
        ((View) this.anchor).getLocationInWindow(anchorLocationOnScreen);
        this.anchorTop = contentView.getTop() + this.minTopInAllInOne;
        this.maxHeight = this.heightOffsetInAllInOne + contentView.getHeight();
        this.anchorBottom = (((View) this.anchor).getHeight() + anchorLocationOnScreen[1]) + this.shadowLength;
        // Here minY reaches shadowLength above the layout's top.
        this.minY = anchorLocationOnScreen[1] - this.shadowLength;
    }

    private void loadEntries() {
        this.entries.clear();
        Cursor cursor = CalendarInfo.queryWritableCalendars(this.context);
        Map<String, List<CalendarInfo>> map = new TreeMap<>();
        try {
            while (cursor.moveToNext()) {
                CalendarInfo info = new CalendarInfo(this.context, cursor);
                // Unlike CalendarPickerPopup, the second part of the group label comes from
                // getSubtitle.
                String prettyAccountName = CalendarNameFormatter.getSubtitle(info.accountType, info.accountName, info.ownerAccount);
                if (TextUtils.isEmpty(prettyAccountName)) {
                    prettyAccountName = "";
                } else {
                    prettyAccountName = " : " + prettyAccountName;
                }
                prettyAccountName = CalendarNameFormatter.getAccountLabel(this.context, info.accountType, info.accountName) + prettyAccountName;
                List<CalendarInfo> calendars = map.get(prettyAccountName);
                if (calendars == null) {
                    calendars = new ArrayList<>();
                    map.put(prettyAccountName, calendars);
                }
                calendars.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Group headers and calendars share one flat list index.
        int index = -1;
        for (Map.Entry<String, List<CalendarInfo>> e : map.entrySet()) {
            this.entries.add(new Pair(e.getKey(), null));
            index++;
            for (CalendarInfo info : e.getValue()) {
                index++;
                this.entries.add(new Pair(null, info));
                if (info.id == this.calendarId) {
                    this.selectedPosition = index;
                }
            }
        }
    }

    @Override
    protected ViewGroup createContentView() {
        LinearLayout listViewLayout = new LinearLayout(this.context);
        this.listView = (ListView) this.inflater.inflate(R.layout.calendar_info_swap, listViewLayout, false);
        listViewLayout.addView(this.listView);
        this.listView.setDivider(this.context.getResources().getDrawable(R.drawable.cal_accoount_line));
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setFadingEdgeLength(this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_picker_listview_fading_lentgh));
        loadEntries();
        SwapCalendarInfoAdapter adapter = new SwapCalendarInfoAdapter(this.context, this.entries, this.selectedPosition);
        this.listView.setAdapter(adapter);
        // maxHeight caps the height: the swap adapter returns maxHeight once the rows outgrow it,
        // and otherwise the total height of all rows.
        this.height = adapter.getOffsetForPosition(this.maxHeight);
        adapter.setOnItemClickListener(new SwapCalendarPickerItemClickListener(this));
        return listViewLayout;
    }

    // How far the anchor's list must scroll to bring the anchor fully into view.
    public int computeScrollOffset() {
        int tmpOffset = 0;
        // Example: minY 200 and anchorX 150 give -50. With anchorBottom 1000, shadowLength 10,
        // anchorX 950 and anchorWidth 80, the row bottom 1030 passes 990, giving 1030 + 10 - 1000
        // = 40. A row inside both bounds gives 0.
        if (this.anchorX < this.minY) {
            tmpOffset = this.anchorX - this.minY;
        } else if (this.anchorX + this.anchorWidth > this.anchorBottom - this.shadowLength) {
            tmpOffset = ((this.anchorX + this.anchorWidth) + this.shadowLength) - this.anchorBottom;
        }
        return tmpOffset;
    }

    @Override
    protected Drawable getBackground() {
        // Bitmap.createBitmap rejects a zero size, so this relies on createContentView having set
        // a positive height.
        Bitmap overlayBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Drawable dd = this.context.getResources().getDrawable(R.drawable.account_popup_arrow);
        // Arrow top relative to the popup is the row's middle minus the popup's y and the top
        // shadow. For example, anchorX 500, anchorWidth 80, computeX 400 and topShadowHeight 6
        // give 134.
        int arrowOffset = ((this.anchorX + (this.anchorWidth / 2)) - computeX()) - this.topShadowHeight;
        // The arrow is shifted by the same scroll offset that showPopup applies to the anchor's
        // list.
        dd.setBounds(0, arrowOffset - computeScrollOffset(), this.arrowWidth, (this.arrowHeight + arrowOffset) - computeScrollOffset());
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        Drawable bd = this.context.getResources().getDrawable(R.drawable.account_popup_bg);
        // The background is drawn first so the arrow sits on top; above density 2, it starts one
        // pixel in from the left.
        bd.setBounds(this.density > 2.0f ? 1 : 0, 0, this.width, this.height);
        bd.draw(overlayCanvas);
        dd.draw(overlayCanvas);
        return new BitmapDrawable(overlayBitmap);
    }

    public int computeX() {
        // Example: anchorX 500, anchorWidth 80 and height 300 center the popup at 390. With
        // anchorTop 100 and a height below maxHeight, it stays there; with anchorBottom 600, its
        // bottom at 690 is too low, so 300 is returned.
        int x = (this.anchorX - (this.height / 2)) + (this.anchorWidth / 2);
        // A popup at full maxHeight is pinned to anchorTop; a smaller one moves to anchorTop only
        // when it would start above it.
        if (x < this.anchorTop || (x > this.anchorTop && this.height == this.maxHeight)) {
            x = this.anchorTop;
        }
        // The bottom check runs last, so it wins over anchorTop when both limits cannot be met.
        if (this.height + x > this.anchorBottom) {
            return this.anchorBottom - this.height;
        }
        return x;
    }

    @Override
    protected void configurePopup(PopupWindow popup) {
        popup.setHeight(this.height);
        popup.setWidth(this.width);
        // 0 for both specs makes the window use the sizes from setWidth and setHeight.
        popup.setWindowLayoutMode(0, 0);
    }

    public void showPopup() {
        // Starts a 200 ms scroll of the anchor's list. computeScrollOffset and computeX read only
        // values stored by setAnchor and createContentView, so they give the same results before
        // and after the scroll.
        if (this.anchor instanceof StickyHeaderListView) {
            ((StickyHeaderListView) this.anchor).getListView().smoothScrollBy(computeScrollOffset(), 200);
        } else {
            ((ListView) ((FrameLayout) ((LinearLayout) this.anchor).getChildAt(2)).getChildAt(0)).smoothScrollBy(computeScrollOffset(), 200);
        }
        buildPopup();
        this.popup.setAnimationStyle(R.style.gradual);
        // Gravity 0 places the window at leftOffset and the computeX result in the anchor's window
        // coordinates.
        this.popup.showAtLocation((View) this.anchor, 0, this.leftOffset, computeX());
    }

    public void setOnSwapCalendarSelectedListener(OnCalendarSelectedListener l) {
        this.listener = l;
    }
}
