/*
 * Popup showing event icons on swipeable pages of up to 15 cells, 3 rows of 5, where the first
 * cell of every page is a clear button and the rest show icons from a shared static list. init
 * works out the page count, then IconPagerAdapter asks createPage for each page. Clicks go to
 * IconClickListener or ClearClickListener, which call the listeners set here. Icon order follows
 * per-icon click counts in the icon_click_counts preferences: recordIconClick bumps them and, on
 * every second click of one icon or every tenth click overall, re-sorts the list with the
 * most-used icons first.
 */
package com.android.calendar.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.calendar.provider.EventLabels;
import com.android.calendar.widget.BasePopup;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class IconPicker extends BasePopup {
    /**
     * Shared by every picker and sorted in place by usage, so its order is the display order; the
     * page layout and the initial boost both index into it.
     */
    private static ArrayList<Integer> ICON_IDS = new ArrayList<Integer>(Arrays.asList(
            new Integer[] {R.drawable.ic_event_birthday_selector,
                    R.drawable.ic_event_car_selector,
                    R.drawable.ic_event_card_play_selector,
                    R.drawable.ic_event_credit_card_selector,
                    R.drawable.ic_event_gift_selector,
                    R.drawable.ic_event_hair_making_selector,
                    R.drawable.ic_event_market_selector,
                    R.drawable.ic_event_meal_selector,
                    R.drawable.ic_event_meeting_selector,
                    R.drawable.ic_event_music_selector,
                    R.drawable.ic_event_pill_selector,
                    R.drawable.ic_event_plane_selector,
                    R.drawable.ic_event_ring_selector,
                    R.drawable.ic_event_run_selector,
                    R.drawable.ic_event_shopping_selector,
                    R.drawable.ic_event_teeth_selector,
                    R.drawable.ic_event_trip_selector,
                    R.drawable.ic_event_coffee_selector,
                    R.drawable.ic_event_injection_selector,
                    R.drawable.ic_event_milk_selector,
                    R.drawable.ic_event_money_selector,
                    R.drawable.ic_event_ticket_selector,
                    R.drawable.ic_event_train_selector,
                    R.drawable.ic_event_umbrella_selector,
                    R.drawable.ic_event_book_selector,
                    R.drawable.ic_event_menstruation_selector,
                    R.drawable.ic_event_dog_selector,
                    R.drawable.ic_event_appointment_selector
                    }));
    /**
     * Created once per picker and shared by every cell of that kind across all pages.
     */
    private View.OnClickListener iconClickListener = new IconClickListener(this);
    private View.OnClickListener clearClickListener = new ClearClickListener(this);
    OnIconSelectedListener iconListener;
    OnClearListener clearListener;
    /**
     * Read only when clear cells are created, so setClearEnabled must be called before the pages
     * are built to take effect.
     */
    private boolean clearEnabled;
    /**
     * Total cell count across all pages, clear buttons included; set by computePageCount and read
     * by createPage.
     */
    private int iconCount;
    /**
     * Set by computePageCount and returned by IconPagerAdapter.getCount.
     */
    int pageCount;

    /**
     * Cells per page; the row and cell arithmetic below assumes 5 cells per row.
     */
    static final int PAGE_SIZE = 3 * 5;

    public IconPicker(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // Fills pageCount and iconCount, which the pager adapter and createPage read.
        computePageCount();
        loadInitialIconCounts();
    }

    /**
     * Gives the first 14 icons one click each the first time the picker is set up.
     */
    private void loadInitialIconCounts() {
        SharedPreferences bootPrefs = context.getSharedPreferences("icon_record_counts",
                Context.MODE_PRIVATE);
        // The flag lives in icon_record_counts, so the boost runs only while the flag is unset;
        // the counts go to icon_click_counts, the file IconComparator sorts by.
        boolean needToBoost = !bootPrefs.getBoolean("initial_icon", false);
        if (needToBoost) {
            SharedPreferences.Editor editor = context.getSharedPreferences("icon_click_counts",
                    Context.MODE_PRIVATE).edit();
            for (int i = 0; i < 14; i++) {
                String defaultLabel = EventLabels.getDefaultLabel(context, ICON_IDS.get(i));
                editor.putInt(defaultLabel, 1);
            }
            editor.commit();
            // The counts are committed before the flag is stored.
            bootPrefs.edit().putBoolean("initial_icon", true).commit();
        }
    }

    /**
     * Sorts the shared static list in place, so pages built afterwards show the new order; on
     * equal counts the given icon goes first.
     */
    private static void sortIconsByUsage(final Context context, final Integer IconIndex) {
        Collections.sort(ICON_IDS, new IconComparator(context, IconIndex));
    }

    /**
     * Adds one to the icon's lasting click count, then advances two cycle counters that decide
     * when to re-sort.
     */
    public static void recordIconClick(Context context, int iconId) {
        boolean reArrange = false;
        SharedPreferences prefs = context.getSharedPreferences(
                "icon_click_counts", Context.MODE_PRIVATE);
        String callbackLbl = EventLabels.getDefaultLabel(context, iconId);
        int counts = prefs.getInt(callbackLbl, 0);
        // The count used for sorting is committed before the cycle counters below are touched.
        prefs.edit().putInt(callbackLbl, counts + 1).commit();

        SharedPreferences prefsRecord = context.getSharedPreferences(
                "icon_record_counts", Context.MODE_PRIVATE);
        // Per-icon counter in a separate file, keyed by the same label, that cycles 0, 1 and
        // triggers a re-sort when it reaches 2.
        int click = prefsRecord.getInt(callbackLbl, 0);
        click++;
        if (click == 2) {
            reArrange = true;
            click = 0;
        }
        SharedPreferences.Editor editor = prefsRecord.edit();
        editor.putInt(callbackLbl, click);
        // Counter shared by all icons in that file; every tenth recorded click also triggers a
        // re-sort and resets it to 0.
        int selectAll = prefsRecord.getInt("all_select_count", 0);
        selectAll++;
        if (selectAll == 10) {
            reArrange = true;
            selectAll = 0;
        }
        editor.putInt("all_select_count", selectAll);
        editor.commit();
        if (reArrange) {
            // Passing the clicked icon makes it win ties against icons with the same count.
            sortIconsByUsage(context, iconId);
        }

    }

    public void setClearEnabled(boolean clearEnabled) {
        this.clearEnabled = clearEnabled;
    }

    /**
     * How many pages are needed for this many cells?
     *
     * @param icons number of cells
     * @return number of pages
     */
    private int pagesFor(int icons) {
        // Ceiling division: 28 cells need (28 + 14) / 15 = 2 pages, and 31 cells need 3.
        return (icons + (PAGE_SIZE - 1)) / PAGE_SIZE;
    }

    /**
     * Every page reserves one cell for the clear button, so the page count is
     * recomputed until the extra cells fit.
     */
    private void computePageCount() {
        // Each extra page adds a clear cell, which may itself need another page. With 28 icons,
        // pagesFor(28) = 2 and then pagesFor(30) = 2 stops the loop, giving pageCount 2 and
        // iconCount 30: two full pages of 15 cells.
        int result = pagesFor(ICON_IDS.size());
        int previous = 0;
        while (result > previous) {
            previous = result;
            result = pagesFor(ICON_IDS.size() + result);
        }
        pageCount = result;
        iconCount = previous + ICON_IDS.size();
    }

    private TableRow createIconRow(boolean isCleaButton) {
        TableRow row = new TableRow(context);
        final TableLayout.LayoutParams params =
                new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        params.topMargin = isCleaButton ?
                context.getResources().getDimensionPixelOffset(
                        R.dimen.icon_picker_first_top_padding) :
                context.getResources().getDimensionPixelOffset(
                        R.dimen.icon_picker_top_padding);
        row.setLayoutParams(params);
        return row;
    }

    private ImageView inflateIconCell(ViewGroup parent) {
        return (ImageView) inflater.inflate(R.layout.icon_picker_cell, parent, false);
    }

    private TableLayout inflatePage(ViewGroup parent) {
        TableLayout page =
                (TableLayout) inflater.inflate(R.layout.icon_picker_page, parent, false);
        page.setStretchAllColumns(true);
        return page;
    }

    View createPage(ViewGroup parent, int pageNumber) {
        LinearLayout page;
        int rows;
        // Cells left after earlier full pages, capped at 15; only a last partial page has fewer.
        int iconCountThisPage = iconCount - (pageNumber * PAGE_SIZE);
        if (iconCountThisPage >= PAGE_SIZE) {
            iconCountThisPage = PAGE_SIZE;
        }
        page = inflatePage(parent);

        // Ceiling division by 5 cells per row, so 12 cells give 3 rows.
        rows = (iconCountThisPage + 4) / 5;

        for (int rowNum = 0; rowNum < rows; rowNum++) {
            View iconRow = createRowOfCells(pageNumber, iconCountThisPage, rowNum);
            page.addView(iconRow);
        }
        return page;
    }

    private View createRowOfCells(int pageNumber, int iconCountThisPage, int rowNum) {
        TableRow currentRow;
        View view;
        // Cells left for this row, capped at 5.
        int cellsThisRow = (iconCountThisPage - rowNum * 5);
        if (cellsThisRow >= 5) {
            cellsThisRow = 5;
        }
        // Only the first row gets the first-row top margin.
        currentRow = createIconRow(rowNum == 0);
        currentRow.setWeightSum(5);
        for (int cellNum = 0; cellNum < cellsThisRow; cellNum++) {
            // The first cell of each page's first row is the clear button.
            if (cellNum == 0 && rowNum == 0) {
                view = createClearCell(currentRow);
            } else {
                // The index skips one clear cell per page up to and including this one. Page 0,
                // row 0, cell 1 maps to 0, and page 1, row 0, cell 1 maps to 15 + 1 - 2 = 14,
                // right after page 0's 14 icons.
                view = createIconCell(currentRow,
                        pageNumber * (PAGE_SIZE) +  rowNum * 5 + cellNum - (pageNumber + 1));
            }
            currentRow.addView(view);
        }
        return currentRow;
    }

    private ImageView createClearCell(ViewGroup parent) {
        ImageView cell = inflateIconCell(parent);
        cell.setImageResource(R.drawable.badge_clear_button);
        cell.setOnClickListener(clearClickListener);
        // Takes its enabled state from clearEnabled at the time the page is built.
        cell.setEnabled(clearEnabled);
        return cell;
    }

    private ImageView createIconCell(ViewGroup parent, int index) {
        ImageView cell = inflateIconCell(parent);
        int icon = ICON_IDS.get(index);
        cell.setImageResource(icon);
        // The tag carries the drawable resource id, which IconClickListener reads back and passes
        // to the listener.
        cell.setTag(icon);
        cell.setOnClickListener(iconClickListener);
        return cell;
    }

    public void setupIndicator(ViewPager viewpager, LinearLayout indicatorLayout) {
        // Inflates one indicator view into indicatorLayout per adapter page, so the adapter must
        // already be set, as createPickerView does.
        int count = viewpager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            inflater.inflate(R.layout.icon_picker_indicator_item,
                    indicatorLayout);
        }
        // Marks the current page's indicator; later page changes are handled by
        // IndicatorPageListener.
        indicatorLayout.getChildAt(viewpager.getCurrentItem()).setSelected(true);
        viewpager.setOnPageChangeListener(new IndicatorPageListener(this, indicatorLayout));
    }

    private ViewGroup createPickerView() {
        ViewGroup picker = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.icon_picker, null);

        ViewPager viewpager = (ViewPager) picker.findViewById(R.id.viewpager);
        picker.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter is set before setupIndicator, which reads its page count.
        viewpager.setAdapter(new IconPagerAdapter(this));
        LinearLayout indicatorLayout = (LinearLayout) picker.findViewById(R.id.indicator);
        setupIndicator(viewpager, indicatorLayout);
        return picker;
    }

    @Override
    protected ViewGroup createContentView() {
        return createPickerView();
    }

    @Override
    protected Drawable getBackground() {
        return context.getResources().getDrawable(R.drawable.badge_menu);
    }

    public void setOnIconSelectedListener(OnIconSelectedListener listener) {
        iconListener = listener;
    }

    public void setOnClearListener(OnClearListener listener) {
        clearListener = listener;
    }
}
