/*
 * Time zone picker with inline search. It builds zone maps from two resource arrays, sorts them by
 * each zone's GMT offset at the event start time, and lists them in a done fragment beside a
 * second fragment for search results. Typing slides the title bar away and filters zones by label
 * with a regex built from the query. switchFragment keeps one of the two fragments visible and
 * remembers the previous one. The transitioning flag makes show or hide calls return early once it
 * is set. eventTimezone, updated through setEventTimezone, is returned with RESULT_OK from
 * search_finish or back.
 */
package com.android.calendar.setting;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZonePickerActivity extends CalendarBaseActivity implements View.OnClickListener {

    /**
     * Holds the done fragment then the results fragment; switchFragment hides every member except
     * its target.
     */
    ZonePickerFragment[] fragments;
    /**
     * hideSearch switches back to this fragment when search closes while the results fragment is
     * current.
     */
    ZonePickerFragment previousFragment;
    ZonePickerFragment currentFragment;
    ZonePickerFragment doneFragment;
    ZonePickerFragment searchResultsFragment;

    /**
     * Zone id taken from and returned under the eventtimezone extra; it also picks the highlighted
     * row in both lists.
     */
    String eventTimezone;
    /**
     * Instant at which each zone's offset and GMT label are computed; it defaults to the current
     * time if the intent lacks it.
     */
    long eventStartTime;
    /**
     * Raw list of HashMaps with keys id, name, gmt and offset, sorted by offset.
     */
    List timeZoneList;
    /**
     * Position of eventTimezone in timeZoneList, or -1 if it is not listed.
     */
    private int timeZoneIndex;

    // search animation
    ViewGroup searchBar;
    View rootView;
    private RelativeLayout titleBar;
    private View clearTextView;
    TextView cancelSearchView;
    /**
     * Its visibility is one of the three conditions isSearching checks.
     */
    View maskView;

    // search behavior
    private boolean searchWasActive;
    public EditText searchEditText;
    private TextWatcher searchTextWatcher = new ZonePickerSearchWatcher(this);
    /**
     * Set at the start of a show or hide animation; while true, showSearch and hideSearch return
     * early.
     */
    boolean transitioning;
    /**
     * Set at the very start of showSearch, before the transitioning check, so it is true even when
     * the animation is skipped.
     */
    public boolean searchActive;
    /**
     * Attached to every mask fade-out started by hideMask.
     */
    private Animation.AnimationListener maskAnimationListener = new ZonePickerOverlayHideListener(this);

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // this activity has a custom title bar with intrinsic actions
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timezone_activity);

        // We need both root and title bar references due to the sliding effect
        titleBar = (RelativeLayout) findViewById(R.id.search_title_bar);
        rootView = findViewById(R.id.root);

        searchBar = (ViewGroup) findViewById(R.id.search_bar);

        searchEditText = (EditText) searchBar.findViewById(R.id.edittext_search);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnClickListener(new ZonePickerFocusListener(this));

        cancelSearchView = (TextView) searchBar.findViewById(R.id.cancel_search);
        cancelSearchView.setOnClickListener(new ZonePickerCloseListener(this));

        // The cancel button sits off the right edge by its own width, so showSearch can slide it
        // in by that amount.
        int cancelWidth = getCancelWidth();
        // now move the cancel view out of place
        ((RelativeLayout.LayoutParams) cancelSearchView.getLayoutParams()).rightMargin =
                -cancelWidth;

        clearTextView = searchBar.findViewById(R.id.clear_text);
        clearTextView.setOnClickListener(new ZonePickerClearSearchListener(this));

        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(new ZonePickerConditionalCloseListener(this));

        ZonePickerActivity activity = ZonePickerActivity.this;
        findViewById(R.id.search_finish).setOnClickListener(activity);

        eventTimezone = getIntent().getStringExtra("eventtimezone");
        eventStartTime = getIntent().getLongExtra("eventstarttime",
                Calendar.getInstance().getTimeInMillis());

        // eventStartTime must already be read, because buildTimeZoneList computes each offset at
        // that instant.
        timeZoneList = loadSortedTimeZones(activity, false);
        // TimeZone.getTimeZone returns GMT for an unknown id, so an unrecognised zone selects the
        // GMT row if one is listed, else -1.
        timeZoneIndex = findTimeZoneIndex(timeZoneList, TimeZone.getTimeZone(eventTimezone));

        TimeZoneAdapter adapter = new TimeZoneAdapter(
                activity, timeZoneList, timeZoneIndex);
        setupFragments(adapter, timeZoneIndex);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Empties the search field after state is restored, so a restored query is not kept.
        searchEditText.setText("");
    }

    /**
     * Linear scan for the first map whose id equals the zone's id. It returns -1 when nothing
     * matches or the list is empty; for example, ids [Europe/London, Asia/Tokyo] with Asia/Tokyo
     * give 1.
     */
    public static int findTimeZoneIndex(List timeZones, TimeZone tz) {
        String bestIDMatch = tz.getID();
        int bestMatch = -1;

        final int timeZoneSize = timeZones.size();
        for (int i = 0; i < timeZoneSize; i++) {
            HashMap map = (HashMap) timeZones.get(i);
            String id = (String) map.get("id");
            // first match wins
            if (bestIDMatch.equals(id)) {
                bestMatch = i;
                break;
            }
        }
        return bestMatch;
    }

    /**
     * Sorts by the offset key, or by the label key when forRecentTimeZones is true.
     * Collections.sort is stable, so zones with equal offsets keep their resource order.
     */
    @SuppressWarnings("unchecked")
    public List loadSortedTimeZones(Context context, boolean forRecentTimeZones) {
        final String sortingKey = forRecentTimeZones ? "name" : "offset";

        MapKeyComparator comparator = new MapKeyComparator(sortingKey);

        List timeZones = buildTimeZoneList(context);
        Collections.sort(timeZones, comparator);
        return timeZones;
    }


    /**
     * Pairs the timezone_values and timezone_labels arrays by index. A length mismatch is only
     * logged, and the loop still runs over the ids length.
     */
    private List buildTimeZoneList(Context context) {
        List result = new ArrayList();
        String[] ids = context.getResources().getStringArray(R.array.timezone_values);
        String[] labels = context.getResources().getStringArray(R.array.timezone_labels);
        final int numTimeZones = ids.length;
        if (ids.length != labels.length) {
            Log.wtf("ZonePickerActivity", "ids length (" + ids.length + ") and labels length(" +
                    labels.length + ") should be equal but aren't.");
        }
        for (int i = 0; i < numTimeZones; i++) {
            addTimeZone(result, ids[i], labels[i], eventStartTime);
        }
        return result;
    }

    /**
     * Each map holds the id, the label as name, a formatted GMT string and the raw offset in
     * milliseconds at date, including any daylight saving in force then. For example, UTC+5:30
     * with no daylight saving stores 19800000.
     */
    private void addTimeZone(
            List timeZones, String id, String label, long date) {
        HashMap map = new HashMap();
        map.put("id", id);
        map.put("name", label);
        TimeZone actualTimeZone = TimeZone.getTimeZone(id);
        String gmtOffset = CalendarUtils.formatGmtOffset(actualTimeZone, date);
        map.put("gmt", gmtOffset);

        // The offset from GMT of the TimeZone at the given date.
        map.put("offset", actualTimeZone.getOffset(date));
        timeZones.add(map);
    }

    /**
     * Springboard into search state and animate the views
     */
    final void showSearch() {
        // anticipate onBackPressed(), update states
        searchActive = true;

        // prevent repeated clicks mucking up animations
        if (transitioning) {
            // searchActive was already set, so a call during a running animation still records the
            // search as active.
            return;
        }
        transitioning = true;

        // now spring the top up
        int top = titleBar.getBottom();
        // Slides the whole root up by the title bar's height over 300 ms; a title bar ending at
        // 120 px moves top from 0 to -120.
        ObjectAnimator anim = ObjectAnimator.ofInt(rootView, "top", new int[]{0, -top})
                .setDuration(300);
        anim.addListener(new ZonePickerSearchBarShowListener(this, top));
        // The fragment's bottom is captured before the slide starts and handed to the per-frame
        // update listener.
        int currentBottom = currentFragment.getView().getBottom();
        // and recalculate the bottom
        anim.addUpdateListener(new ZonePickerListUpdateListener(this, currentBottom));
        anim.start();

        // now grow the edit text
        int extraPadding = (int) getResources().getDimension(R.dimen.search_bar_left_offset);
        int cancelWidth = getCancelWidth();
        // The edit text and the cancel button both move left by this amount; a 100 px cancel width
        // with 16 px padding gives 116 px.
        int offset = cancelWidth + extraPadding;
        ObjectAnimator rightMargin = ObjectAnimator.ofInt(
                searchEditText,
                "right", new int[]{searchEditText.getRight(), searchEditText.getRight()
                - offset}).setDuration(300);
        rightMargin.start();

        // move the nav buttons in
        PropertyValuesHolder left = PropertyValuesHolder.ofInt(
                "left", cancelSearchView.getLeft(), cancelSearchView.getLeft() - offset);
        PropertyValuesHolder right = PropertyValuesHolder.ofInt(
                "right",
                cancelSearchView.getRight(), cancelSearchView.getRight() - offset);
        // Animating left and right together keeps the button's width. Afterwards the right margin
        // is set back to -cancelWidth as in onCreate, so the layout still places the button off
        // screen.
        ObjectAnimator navButtonAnim = ObjectAnimator
                .ofPropertyValuesHolder(cancelSearchView, left, right).setDuration(300);
        ((RelativeLayout.LayoutParams) cancelSearchView.getLayoutParams()).rightMargin =
                -cancelWidth;

        // clean up once it's over
        navButtonAnim.addListener(new ZonePickerShowAnimListener(this, extraPadding));

        navButtonAnim.start();
        // show the keyboard....
        searchEditText.setFocusableInTouchMode(true);
        // Focus must be allowed in touch mode first, or requestFocus fails while the device is in
        // touch mode.
        searchEditText.requestFocus();
        // and restore the cursor next frame as the animations compete with this
        // state
        searchEditText.post(new ZonePickerShowKeyboardTask(this));
        // The mask covers the list until the first non-empty query switches to the results
        // fragment.
        showMask();
        searchWasActive = true;
    }

    /** Dismiss search, restore result list */
    final void closeSearch() {
        // Uses the standard 300 ms; onStop calls hideSearch directly with 0 instead.
        hideSearch(300);
    }

    private void hideSearch(int duration) {
        clearTextView.setVisibility(View.GONE);

        // prevent repeated clicks mucking up animations
        if (transitioning) {
            // The clear button is already hidden, but searchActive and searchWasActive are left as
            // they were when a running animation blocks this call.
            return;
        }
        searchWasActive = false;
        searchActive = false;
        transitioning = true;

        // cancel may just hide the results
        if (isSearching() && !isShowingSearchResults()) {
            // The condition reduces to the results fragment being current, since that alone makes
            // isSearching true. In that case the view returns to the previous fragment; otherwise
            // the mask fades out.
            switchFragment(previousFragment);
        } else {
            hideMask(duration);
        }

        // top is negative after showSearch and animates back to 0 over the given duration.
        int top = rootView.getTop();
        ObjectAnimator anim = ObjectAnimator.ofInt(rootView, "top",
                new int[]{top, 0}).setDuration(duration);

        int currentBottom = currentFragment.getView().getBottom();

        // clean up once it's over
        anim.addListener(new ZonePickerSearchBarResetListener(this));
        // and recalculate the bottom
        anim.addUpdateListener(new ZonePickerPanelUpdateListener(this, currentBottom, top));
        anim.start();

        // now shrink the edit text
        int extraPadding = (int) getResources().getDimension(R.dimen.search_bar_left_offset);
        // The same offset as in showSearch, now added, reverses that shift as long as the cancel
        // width has not changed.
        int offset = getCancelWidth() + extraPadding;
        ObjectAnimator rightMargin = ObjectAnimator.ofInt(
                searchEditText, "right", new int[]{searchEditText.getRight(), searchEditText.getRight()
                + offset});
        rightMargin.setDuration(duration).start();

        // move the nav buttons out
        PropertyValuesHolder left = PropertyValuesHolder.ofInt(
                "left", cancelSearchView.getLeft(), cancelSearchView.getLeft() + offset);
        PropertyValuesHolder right = PropertyValuesHolder.ofInt(
                "right",
                cancelSearchView.getRight(), cancelSearchView.getRight() + offset);
        ObjectAnimator navButtonAnim = ObjectAnimator
                .ofPropertyValuesHolder(cancelSearchView, left, right).setDuration(duration);
        navButtonAnim.addListener(new ZonePickerHideAnimListener(this, offset, extraPadding));
        navButtonAnim.start();

        // clear and hide the keybord
        searchEditText.setText("");
        // The setText above fires the text watcher before focus is removed and the keyboard is
        // hidden through the edit text's window token.
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Any one of the three conditions is enough, so a focused field, the results list or a visible
     * mask each count as searching.
     */
    final boolean isSearching() {
        return searchEditText.isFocused() || currentFragment == searchResultsFragment
                || maskView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen that restarts in a search state is marked active again, so the next onStop
        // closes that search.
        if (isSearching()) {
            searchWasActive = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing with zero duration resets the views at once before the activity is hidden.
        if (searchWasActive) {
            hideSearch(0);
        }
    }

    /**
     * True only while searching with a fragment other than the results fragment current, for
     * example a focused field over the done list.
     */
    final boolean isShowingSearchResults() {
        return isSearching() && currentFragment != searchResultsFragment;
    }

    /**
     * The mask is made visible first, then faded in over 300 ms, overriding the resource's own
     * duration.
     */
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.mask_fade_in);
        fadeIn.setDuration(300);
        maskView.startAnimation(fadeIn);
    }

    private void hideMaskDefault() {
        hideMask(300);
    }

    /**
     * Visibility is not changed here; the mask stays VISIBLE and only the fade-out listener is
     * attached for its end.
     */
    private void hideMask(int duration) {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.mask_fade_out);
        fadeOut.setDuration(duration);
        maskView.startAnimation(fadeOut);
        fadeOut.setAnimationListener(maskAnimationListener);
    }

    /**
     * A button not yet laid out is measured with an unspecified spec to get its natural width. The
     * result subtracts the shrink offset, so 120 px measured with a 20 px offset gives 100 px.
     */
    private int getCancelWidth() {
        if (cancelSearchView.getWidth() <= 0) {
            // measure to get actual value
            int measSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            cancelSearchView.measure(measSpec, measSpec);
        }
        // allow some leeway for it to grow
        return cancelSearchView.getMeasuredWidth() - getResources()
                .getDimensionPixelSize(R.dimen.search_bar_shrink_offset);
    }

    /**
     * Non-empty text filters and shows the results fragment. Empty text while results are showing
     * returns to the done fragment and brings the mask back.
     */
    final void onSearchTextChanged(CharSequence s) {
        if ((s != null) && (s.length() > 0)) {
            clearTextView.setVisibility(View.VISIBLE);

            // easter-egg
            if ("TARDIS".equalsIgnoreCase(s.toString())) {
                CalendarUtils.triggerEasterEgg();
            }

            // if we're showing the mask for typing with no results, we're
            // already looking at search results
            filterTimeZones(s.toString());
            // The switch and mask fade happen only on the change that leaves the results fragment
            // not current; later keystrokes only refresh its adapter.
            if (currentFragment != searchResultsFragment) {
                hideMaskDefault();
                switchFragment(searchResultsFragment);
            }
        } else {
            // the mask will have disappeared when results came in
            clearTextView.setVisibility(View.GONE);
            // Empty text while the done fragment is current only hides the clear button.
            if (currentFragment == searchResultsFragment) {
                // only in this case, for revert
                switchFragment(doneFragment);
                showMask();
            }
        }
    }

    private void filterTimeZones(String searchQuery) {
        // Opens search first when none of the searching conditions hold, as when text arrives
        // without the field focused.
        if (!isSearching() && !isShowingSearchResults()) {
            showSearch();
        }

        List filteredSet = new ArrayList();

        // sanitize query
        String sanitizedQuery = searchQuery.replaceAll("[\\\\\\^\\$\\*\\+\\?\\|\\{\\}\\[\\].]", "");
        // Regex metacharacters other than parentheses are stripped, and each parenthesis becomes a
        // one-character class so it matches literally; "GMT+5 (India" becomes "GMT5 [(]India".
        sanitizedQuery = sanitizedQuery.replaceAll("\\(", "[(]").replaceAll("\\)", "[)]");

        // A query made only of stripped characters, such as "+.", leaves the results fragment with
        // no adapter.
        if (TextUtils.isEmpty(sanitizedQuery)) {
            searchResultsFragment.setAdapter(null);
            return;
        }

        // The match is case-sensitive and can occur anywhere in the label.
        Pattern pattern = Pattern.compile(sanitizedQuery);
        for (int i = 0; i < timeZoneList.size(); i++) {
            HashMap tz = (HashMap) timeZoneList.get(i);
            Matcher match = pattern.matcher((String) tz.get("name"));
            if (match.find()) {
                filteredSet.add(tz);
            }
        }

        // The highlighted row is the event zone's position in the filtered list, or -1 if the
        // filter removed it.
        int index = findTimeZoneIndex(filteredSet, TimeZone.getTimeZone(eventTimezone));
        TimeZoneAdapter searchAdapter = new TimeZoneAdapter(this, filteredSet, index);
        searchResultsFragment.setAdapter(searchAdapter);
    }

    /** Helper to switch between the done panel and the search results */
    private void switchFragment(ZonePickerFragment next) {
        // Switching to the fragment already current does nothing and leaves previousFragment
        // unchanged.
        if (currentFragment == next) {
            return;
        }

        FragmentTransaction xact = getFragmentManager().beginTransaction();

        // Shows the target and hides every other visible member of fragments, so only the target
        // stays visible after commit.
        if (next.isHidden()) {
            xact.show(next);
        }
        for (ZonePickerFragment fragment : fragments) {
            if (fragment != next && !fragment.isHidden()) {
                xact.hide(fragment);
            }
        }

        if (!xact.isEmpty()) {
            // Commits only when something changed; commitAllowingStateLoss lets it run after state
            // is saved, as when hideSearch runs from onStop.
            xact.commitAllowingStateLoss();
        }

        // previousFragment is updated even when the transaction had nothing to commit.
        previousFragment = currentFragment;
        currentFragment = next;
    }

    private void setupFragments(TimeZoneAdapter adapter, int timeZoneIndex) {
        FragmentManager fm = getFragmentManager();

        // Setup two fragments that can be switch between.
        doneFragment = new ZonePickerFragment(this, adapter, timeZoneIndex);
        // The results fragment starts with no adapter; filterTimeZones supplies one for each
        // query.
        searchResultsFragment = new ZonePickerFragment(this, null, 0);
        fragments = new ZonePickerFragment[] {doneFragment, searchResultsFragment};

        // cleanup any old fragments (from rotation, etc)
        FragmentTransaction ft = fm.beginTransaction();

        String[] tags = {"done", "searchResults"};
        // Old fragments are removed and the new ones added in one transaction, so each tag ends up
        // with exactly one fragment.
        for (String tag : tags) {
            Fragment frag = fm.findFragmentByTag(tag);
            if (frag != null) {
                ft.remove(frag);
            }
        }

        ft.add(R.id.agenda_fragments, doneFragment, "done");
        ft.add(R.id.agenda_fragments, searchResultsFragment, "searchResults");
        // commit is asynchronous, so switchFragment below queues its hide of the results fragment
        // after this transaction. currentFragment is still null then, so previousFragment becomes
        // null.
        ft.commit();

        // immediately work with the new set of fragments
        switchFragment(doneFragment);
    }
    /**
     * Only updates the field; the value leaves the activity when returnSelectedTimeZone runs.
     */
    public void setEventTimezone(String timezone) {
        eventTimezone = timezone;
    }

    /**
     * If no zone was set, the id passed in at launch is returned unchanged.
     */
    public void returnSelectedTimeZone() {
        Intent intent = new Intent();
        intent.putExtra("eventtimezone", eventTimezone);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only search_finish is handled, and onCreate registers this activity as click listener on
        // that view alone.
        switch (v.getId()) {
            case R.id.search_finish:
                returnSelectedTimeZone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; otherwise it returns the zone with RESULT_OK before
        // the default back handling runs.
        if (isSearching()) {
            closeSearch();
        } else {
            returnSelectedTimeZone();
            super.onBackPressed();
        }
    }
}
