/*
 * Lets the user pick a country from a sorted, sectioned list and returns it as the activity
 * result. onCreate builds the list from a string-array resource, sorts it and marks section
 * headers. It then wires the pinned-header list, the letter bar and the search field to listener
 * and task objects, which call back into the package-visible fields and methods here. Tapping the
 * search field runs enterSearchMode, which slides the content up and narrows the search box;
 * exitSearchMode reverses that, and both start their animator sets through handler posts. A pick,
 * the title back view, or back outside search mode ends in finishWithCountry.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.sync.LayoutRes;
import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Activity for choosing country code.
 */
public class ChooseCountryActivity extends Activity  {

    /**
     * Replaced by finishWithCountry just before the result is built, so the empty Country made in
     * onCreate is not what gets returned.
     */
    private Country selectedCountry;

    /**
     * One sorted list shared by the adapter, findSectionPosition and the search filters; onDestroy
     * empties it and sets it to null.
     */
    private List countries = new ArrayList();
    private View.OnClickListener clickListener = new ChooseCountryClickListener(this);
    /**
     * Bound to the looper of the thread that creates the activity; listeners and tasks use it to
     * defer animation starts and the search collapse.
     */
    Handler handler = new Handler();
    private AdapterView.OnItemClickListener itemClickListener = new CountryItemClickListener(this);
    private TextWatcher textWatcher = new CountrySearchWatcher(this);

    private TextView titleBackView;
    private TextView titleText;
    private Button titleButton;
    private ImageView titleIcon;
    private View titleBar;
    PinnedHeaderListView countryListView;
    private ListView searchResultListView;
    CountrySearchTask filterAdapter;
    LetterListView letterListView;
    private PinnedHeaderCountryAdapter countryAdapter;

    /**
     * Root content of the activity. Translated up while entering search mode.
     */
    RelativeLayout contentLayout;
    private RelativeLayout titleLayout;
    LinearLayout searchContainer;
    ImageView searchIcon;
    ImageView searchMask;
    TextView searchCancelView;
    EditText searchEdit;
    TextView clearSearchView;
    /**
     * Expand animation, created once and reused on each entry into search mode; exitSearchMode
     * builds a new set each time instead.
     */
    AnimatorSet transitionSet;
    /**
     * True from enterSearchMode until exitSearchMode or an item click; it blocks a second
     * expansion and decides what back does.
     */
    boolean searchMode;

    private int screenWidth;

    private CountryConfigReceiver countryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_country_activity);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        initAnimatorSet();
        initViews();

        selectedCountry = new Country();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        countryReceiver = new CountryConfigReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(countryReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearCountries();
        unregisterReceiver(countryReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While searching, back only collapses the search UI; otherwise it finishes with a null
        // country as a cancel.
        if (searchMode) {
            exitSearchMode();
        } else {
            finishWithCountry(null);
        }
    }

    /**
     * countries is null after this, so nothing may read it once onDestroy has run.
     */
    private void clearCountries() {
        if (countries != null) {
            countries.clear();
            countries = null;
        }
    }

    private void initAnimatorSet() {
        if (transitionSet == null) {
            transitionSet = new AnimatorSet();
        }
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        searchContainer = (LinearLayout) findViewById(R.id.search_container);

        titleBar = findViewById(R.id.title_bar);

        titleBackView = (TextView) titleBar.findViewById(R.id.title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(clickListener);

        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.choose_country_title));

        titleButton = (Button) titleBar.findViewById(R.id.title_button);
        titleButton.setVisibility(View.GONE);

        titleIcon = (ImageView) titleBar.findViewById(R.id.title_icon);
        titleIcon.setVisibility(View.GONE);

        countryListView = (PinnedHeaderListView) findViewById(R.id.country_list);

        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchIcon.setVisibility(View.GONE);
        searchMask = (ImageView) findViewById(R.id.search_mask);
        searchMask.setOnClickListener(clickListener);
        searchMask.setVisibility(View.GONE);

        // Each string in the array becomes one Country. Sorting by Country's natural order must
        // come before updateSectionHeaders, which compares each entry with the one before it.
        String[] countryCodes = getResources().getStringArray(LayoutRes.layoutId);
        for (int i = 0; i < countryCodes.length; i++) {
            Country country = new Country(countryCodes[i]);
            countries.add(country);
        }
        Collections.sort(countries);
        updateSectionHeaders(countries);

        // The adapter gets the same list object, so its rows, the sortIndex values and the search
        // filters all follow one ordering.
        countryAdapter = new PinnedHeaderCountryAdapter(countries, getLayoutInflater());
        letterListView = (LetterListView) findViewById(R.id.letter_list);
        letterListView.setOnLetterSelectedListener(new CountryQueryListener(this));
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnScrollListener(countryAdapter);
        countryListView.setOnItemClickListener(itemClickListener);
        // Inflated against the list only for its layout params, without attaching;
        // PinnedHeaderListView measures and draws it itself.
        countryListView.setPinnedHeader(getLayoutInflater().inflate(
                R.layout.pinned_header, countryListView, false));

        clearSearchView = (TextView) findViewById(R.id.clear_search);

        clearSearchView.setOnClickListener(clickListener);
        searchCancelView = (TextView) findViewById(R.id.search_cancel);
        searchCancelView.setOnClickListener(clickListener);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.clearFocus();
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnClickListener(clickListener);
        searchResultListView = (ListView) findViewById(R.id.search_result_list);
        // Both lists share one item listener, which finishes with the tapped country.
        searchResultListView.setOnItemClickListener(itemClickListener);
    }

    final void enterSearchMode() {
        if (!searchMode) {
            setSearchState(true);
            // Content grows by the title bar height and then slides up by that same height, so its
            // bottom edge stays at the screen bottom. Example: 1700 px content and a 150 px bar
            // give an 1850 px layout at translationY -150.
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentLayout.getHeight() + titleBar.getHeight()));
            ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout, "translationY", -titleBar.getHeight());
            oa.setDuration(200);
            ObjectAnimator objAnimSearchBkg = ObjectAnimator.ofFloat(searchMask, "alpha", 0.0f, 0.6f);
            objAnimSearchBkg.setDuration(200);
            // Search box width runs from screenWidth down by 60 dp; on a 1080 px screen where 60
            // dp converts to 180 px, it ends at 900 px.
            ValueAnimator anim = ValueAnimator.ofInt(screenWidth, screenWidth - CloudSyncUtil.dpToPx(this, 60.0f));
            anim.setDuration(200);
            anim.addUpdateListener(new ExpandWidthUpdateListener(this));
            // Interpolator, listener and play order are set only while the set has no listeners,
            // so the first call configures transitionSet and later calls restart the animators
            // attached then.
            if (transitionSet.getListeners() == null || transitionSet.getListeners().isEmpty()) {
                transitionSet.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
                transitionSet.addListener(new ExpandAnimatorListener(this));
                transitionSet.play(anim).with(oa).with(objAnimSearchBkg);
            }
            handler.post(new StartExpandAnimationTask(this));
            searchMode = true;
        }
    }

    /**
     * Switches the search field between an editable, focused state and an idle one. Leaving clears
     * the text, which also reaches the text watcher, and drops focus; the container is disabled
     * while searching.
     */
    private void setSearchState(boolean entering) {
        searchContainer.setEnabled(!entering);
        searchMask.setClickable(entering);
        searchEdit.setFocusable(entering);
        searchEdit.setFocusableInTouchMode(entering);
        if (!entering) {
            searchEdit.setText("");
            searchEdit.clearFocus();
        } else {
            searchEdit.requestFocus();
        }
        searchEdit.setCursorVisible(entering);
    }

    final void exitSearchMode() {
        setSearchState(false);
        ValueAnimator collapseSearchAnim = ValueAnimator.ofInt(searchContainer.getWidth(), screenWidth);
        collapseSearchAnim.setDuration(200);
        collapseSearchAnim.addUpdateListener(new CollapseWidthUpdateListener(this));
        // translationY 0 undoes the upward slide; CollapseAnimatorListener resets the enlarged
        // layout height once the animation ends.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout, "translationY", 0);
        oa.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
        set.addListener(new CollapseAnimatorListener(this));
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            ObjectAnimator objAnimSearchBkg = ObjectAnimator.ofFloat(searchMask, "alpha", 0.6f, 0.0f);
            objAnimSearchBkg.setDuration(200);
            set.play(collapseSearchAnim).with(oa).with(objAnimSearchBkg);
        } else {
            set.play(collapseSearchAnim).with(oa);
        }
        handler.post(new StartAnimatorSetTask(this, set));
        searchMode = false;
    }

    /**
     * Stores each country's list position as sortIndex and shows a header only where the initial
     * changes. Initials A, A, B give headers true, false, true; the first entry always gets one.
     */
    private void updateSectionHeaders(List countries) {
        int size = countries.size();
        for (int i = 0; i < size; i++) {
            ((Country)countries.get(i)).sortIndex = i;
            if (i == 0) {
                ((Country)countries.get(i)).showHeader = true;
            } else {
                if (((Country)countries.get(i)).initial.equals(((Country)countries.get(i - 1)).initial)) {
                    ((Country)countries.get(i)).showHeader = false;
                } else {
                    ((Country)countries.get(i)).showHeader = true;
                }
            }
        }
    }

    /**
     * Linear scan for the first country with the given initial. Its sortIndex equals its list
     * position after updateSectionHeaders; -1 means no country has that initial.
     */
    int findSectionPosition(String sectionName) {
        ListIterator li = countries.listIterator();
        while (li.hasNext()) {
            Country country = (Country)li.next();
            if (country.initial.equals(sectionName)) {
                return country.sortIndex;
            }
        }
        return -1;
    }

    /**
     * Called when a country was chosen. Constructs & finishes activity with
     * result set.
     *
     * @param country The country that was chosen. Null for cancel operation.
     */
    void finishWithCountry(Country country) {
        // Result code 1 is set for picks and cancels alike, so a cancel differs from a pick only
        // by a null "country" extra.
        selectedCountry = country;
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("country", selectedCountry);
        intent.putExtras(data);
        setResult(1, intent);
        this.finish();
    }

    void showSearchResults(List searchResults) {
        // A null list, which filterCountries returns for an empty query, leaves the current
        // adapter in place.
        if (searchResults != null) {
            CountryListAdapter adapter = new CountryListAdapter(this, getLayoutInflater(), searchResults);
            searchResultListView.setAdapter(adapter);
        }
    }

    /**
     * Returns null for an empty query. With a locale tag starting with zh, an all-uppercase A-Z
     * query searches initials and any other query is a substring match on name. Otherwise a
     * country matches if its upper-cased name contains the query or its pinyinAbbr starts with it,
     * so "CH" matches a name containing "ch" in any case. Results keep the sorted order.
     */
    List filterCountries(String query) {
        List searchResults = null;
        if (TextUtils.isEmpty(query)) {
            return searchResults;
        }
        searchResults = new ArrayList();
        if (CloudSyncUtil.getLocaleTag().startsWith("zh") && query.matches("[A-Z]*")) {
            searchResults = filterByInitials(query);
        } else if (CloudSyncUtil.getLocaleTag().startsWith("zh")) {
            ListIterator li = countries.listIterator();
            while (li.hasNext()) {
                Country country = (Country) li.next();
                if (country.name.contains(query)) {
                    searchResults.add(country);
                }
            }
        } else {
            ListIterator li = countries.listIterator();
            while (li.hasNext()) {
                Country country = (Country) li.next();
                if (country.name.toUpperCase().contains(query) || country.pinyinAbbr.startsWith(query)) {
                    searchResults.add(country);
                }
            }
        }
        return searchResults;
    }

    /**
     * Shows the clear button and results list and hides the mask, letter bar and country list;
     * showCountryList sets the opposite visibility on each of these five views.
     */
    final void showSearchList() {
        clearSearchView.setVisibility(View.VISIBLE);
        searchMask.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        countryListView.setVisibility(View.GONE);
        searchResultListView.setVisibility(View.VISIBLE);
    }

    final void showCountryList() {
        clearSearchView.setVisibility(View.GONE);
        searchMask.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);
        countryListView.setVisibility(View.VISIBLE);
        searchResultListView.setVisibility(View.GONE);
    }

    void showKeyboard(View view) {
        CloudSyncUtil.showSoftInput(this, view);
    }

    void hideKeyboard(View view) {
        CloudSyncUtil.hideSoftInput(this, view);
    }

    /**
     * Keeps, in list order, countries whose pinyinAbbr starts with the query or whose pinyin words
     * begin with consecutive pieces of it.
     */
    private List filterByInitials(String query) {
        List searchResults = new ArrayList();
        ListIterator li = countries.listIterator();
        while (li.hasNext()) {
            Country country = (Country) li.next();
            if (country.pinyinAbbr.startsWith(query) || matchesWordPrefixes(country, query)) {
                searchResults.add(country);
            }
        }
        return searchResults;
    }

    /**
     * Determines whether the given <code>prefix</code> matches the beginnings of
     * consecutive words in the pinyin of the <code>Country</code>.
     * Used when filter by the initials.
     *
     * @return whether the whole <code>prefix</code> was matched
     */
    public static boolean matchesWordPrefixes(Country country, String prefix) {
        char[][] pinyinToken = new char[country.pinyin.split(" ").length][10];
        String[] tokens = country.pinyin.split(" ");
        for (int i = 0; i < tokens.length; i++) {
            pinyinToken[i] = tokens[i].toCharArray();
        }
        final char[] prefixCharArray = prefix.toCharArray();

        // nextLetterOfPrefix counts matched prefix letters and nextLetterOfPinyinItem is the
        // position inside the current word. With words AB CD and prefix ACD: A matches A, C fails
        // against B, so the next word is tried and its C matches; then D matches D, and the result
        // is true.
        int nextLetterOfPrefix = 0, nextLetterOfPinyinItem = 0;
        final int TotalPinyinItem = pinyinToken.length;
        for (int nextPinyinItemIndex = 0;
             nextLetterOfPrefix < prefixCharArray.length && nextPinyinItemIndex < TotalPinyinItem; ) {
            if ((nextLetterOfPinyinItem < pinyinToken[nextPinyinItemIndex].length)
                && (prefixCharArray[nextLetterOfPrefix] == pinyinToken[nextPinyinItemIndex][nextLetterOfPinyinItem])) {
                ++nextLetterOfPrefix;
                ++nextLetterOfPinyinItem;
                continue;
            }

            if (nextPinyinItemIndex == TotalPinyinItem-1) {
                // if current char not match, and it is the last token, then break, otherwise try to find the next token's first char.
                break;
            } else {
                ++nextPinyinItemIndex;

                // The next word's first letter continues the prefix, so matching resumes at that
                // word's second letter.
                if (prefixCharArray[nextLetterOfPrefix] == pinyinToken[nextPinyinItemIndex][0]) {
                    ++nextLetterOfPrefix;
                    nextLetterOfPinyinItem = 1;
                } else {
                    // Otherwise look back through the matched part for the latest letter equal to
                    // this word's first letter and resume just after it. If there is none, restart
                    // at prefix 0 and skip one more word.
                    if (nextLetterOfPrefix > 0) {
                        int nextCharIndex = nextLetterOfPrefix - 1;
                        while (nextCharIndex >= 0 && prefixCharArray[nextCharIndex] != pinyinToken[nextPinyinItemIndex][0]) {
                            nextCharIndex--;
                        }
                        if (nextCharIndex < 0) {
                            nextLetterOfPrefix = 0;
                            nextLetterOfPinyinItem = 0;
                            ++nextPinyinItemIndex;
                        } else {
                            nextLetterOfPrefix = nextCharIndex + 1;
                            nextLetterOfPinyinItem = 1;
                        }
                    } else {
                        // Nothing matched yet, so the next pass compares from the start of this
                        // word before moving on.
                        nextLetterOfPinyinItem = 0;
                    }
                }
            }
        }

        // True only once every prefix letter has been consumed; an empty prefix returns true at
        // once.
        if (nextLetterOfPrefix == prefixCharArray.length) {
            return true;
        }

        return false;
    }
}
