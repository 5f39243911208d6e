/*
 * Lets the user turn the calendar's weather display on or off and pick the temperature unit. The
 * switch's listener is attached in onCreate, while onResume reads the enabled state and syncs the
 * switch with that listener detached so the sync doesn't fire it. When weather is enabled,
 * onResume either fades the unit rows in or sets their alpha directly, comparing against the state
 * recorded at the last pause. Tapping a unit row stores 1 or 2 in shared preferences and moves the
 * check mark. onPause also cancels any location dialog that is still showing.
 */
package com.android.calendar.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.smartisanwidget.SwitchEx;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

public class CalendarWeatherSettingActivity extends CalendarBaseActivity implements View.OnClickListener{

    SwitchEx showWeathersSwitch;
    private View unitCentigradeView, unitFahrenheitView, unitLabelView;
    private SharedPreferences prefs;
    AlertDialog locationDialog;
    /**
     * Set to true when an animation starts, after which animateUnitSelector returns at once; this
     * class never sets it back to false.
     */
    boolean animating = false;
    /**
     * Direction of the most recently started animation: true means showing, false means hiding.
     */
    boolean lastShowState = false;


    /**
     * Held in a field so onResume can detach it and reattach the same instance around setChecked.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new WeatherCheckListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_weather_setting_activity);


        // clickListener is a field initializer further down, and field initializers run before
        // onCreate, so it is already non-null here.
        TitleBarUtils.createTitleBar(this, getString(R.string.preferences_show_weather), clickListener);
        // Must be assigned before any save method runs, since both of them write through prefs.
        prefs = GeneralPreferences.getSharedPreferences(this);
        initViews();
    }

    private void initViews(){
        showWeathersSwitch = (SwitchEx) findViewById(R.id.show_weathers);
        unitLabelView = findViewById(R.id.unit_label);
        showWeathersSwitch.setOnCheckedChangeListener(checkedListener);

        unitCentigradeView = findViewById(R.id.unit_centigrade);
        // The top and bottom selector backgrounds make the two unit rows look like one grouped
        // block, and both rows send their taps to onClick.
        setupUnitOption(unitCentigradeView, R.string.weather_unit_centigrade,
                R.drawable.sub_item_back_top_selector);

        unitFahrenheitView = findViewById(R.id.unit_fahrenheit);
        setupUnitOption(unitFahrenheitView, R.string.weather_unit_fahrenheit,
                R.drawable.sub_item_back_bottom_selector);

        // unit 1 is centigrade, otherwise fahrenheit
        setMarkVisible(CalendarUtils.getTemperatureUnit(this) == 1 ? unitCentigradeView
                : unitFahrenheitView, View.VISIBLE);
    }

    //show/hide the unit selector options with animation
    final void animateUnitSelector(boolean show){
        // Drops a second request while one is in flight, so two animations never fight over the
        // same views' alpha and translationY.
        if(animating){
            return;
        }
        lastShowState = show;
        animating = true;

        AnimatorSet centigradeSet, fahrenheitSet;

        Animator labelAnimator;

        //move < 0 means move up, and  > 0 means move down
        int move1 = -unitLabelView.getHeight();
        // For example, a 40px label and a 60px centigrade row give move1 = -40 and move2 = -100,
        // so each row's offset tucks it up behind the views above it.
        int move2 = move1 - unitCentigradeView.getHeight();

        if (show) {
            // Showing fades each row from 0 to 1 over 200ms while sliding it down from its offset
            // to 0; hiding does the reverse in 100ms.
            centigradeSet = createFadeSlideAnimator(unitCentigradeView, 0, 1, move1, 0, 200, 200);
            fahrenheitSet = createFadeSlideAnimator(unitFahrenheitView, 0, 1, move2, 0, 200, 200);
            labelAnimator = createFadeAnimator(unitLabelView,0, 1, 200);
        } else {
            centigradeSet = createFadeSlideAnimator(unitCentigradeView, 1, 0, 0, move1, 200, 100);
            fahrenheitSet = createFadeSlideAnimator(unitFahrenheitView, 1, 0, 0, move2, 200, 100);
            labelAnimator = createFadeAnimator(unitLabelView, 1, 0, 100);
        }

        // Only the centigrade set gets the listener: in each branch all three animators share one
        // duration and start back to back, so this set finishes together with the others.
        centigradeSet.addListener(new WeatherSettingAnimatorListener(this));
        centigradeSet.start();
        fahrenheitSet.start();
        labelAnimator.start();
    }

    /**
     * Plays an alpha fade and a vertical slide together in one set. Only the slide decelerates;
     * the fade runs linearly. The delay argument is not read.
     */
    private AnimatorSet createFadeSlideAnimator(View view,float from, float to, int from_y, int to_y,
                                                           int delay, int duration) {
        AnimatorSet animation1 = new AnimatorSet();
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(view, "alpha", from, to)
                        .setDuration(duration);
        ValueAnimator animation2 = ObjectAnimator.ofFloat(view, "translationY", from_y, to_y)
                .setDuration(duration);
        animation2.setInterpolator(new DecelerateInterpolator());
        animation1.playTogether(animator, animation2);
        return animation1;
    }

    private Animator createFadeAnimator(View view, float from, float to, int duration) {
        Animator animator =
                ObjectAnimator.ofFloat(view, "alpha", from, to)
                        .setDuration(duration);
        return animator;
    }

    /**
     * Sets the final alpha on every view at once without animating, for cases where no transition
     * is wanted.
     */
    private void setViewsAlpha(boolean show, View... views){
        float alpha = show ? 1f : 0f;
        for(View v : views){
            v.setAlpha(alpha);
        }
    }

    /**
     * Fills the row's value_view with the unit name and sends the row's clicks to this activity's
     * onClick.
     */
    private void setupUnitOption(View holder, int titleId, int backId){
        ((TextView) holder.findViewById(R.id.value_view)).setText(getString(titleId));
        holder.setBackgroundResource(backId);
        holder.setOnClickListener(this);
    }

    final void showLocationDialog() {
        // A new dialog is built only when none is showing, so repeated requests never stack
        // dialogs.
        if (locationDialog == null || !locationDialog.isShowing()) {
            locationDialog = new AlertDialog.Builder(this)
                    .setNegativeButton(R.string.no, new WeatherSettingDialogCancelListener(this))
                    .setPositiveButton(R.string.yes, new WeatherSettingConfirmListener(this))
                    .setOnCancelListener(new WeatherSettingCancelListener(this))
                    .setTitle(R.string.location_server_unavailable)
                    .setMessage(R.string.whether_open_location_server).show();
        }
    }

    final void openLocationSettings() {
        // Opens the system location-source settings screen; onResume runs again when the user
        // comes back.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private final View.OnClickListener clickListener = new WeatherSettingBackListener(this);

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling rather than dismissing also fires the dialog's OnCancelListener.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.cancel();
        }
        // Recorded so onResume can tell whether weather became enabled while the activity was
        // away.
        weatherShownOnPause = CalendarUtils.isWeatherEnabled(this);
    }

    /**
     * Starts as true so the first onResume doesn't animate: it falls through to setViewsAlpha.
     */
    private boolean weatherShownOnPause = true;

    @Override
    protected void onResume() {
        super.onResume();
        boolean showWeathers = CalendarUtils.isWeatherEnabled(this);
        // Example: disabled at pause and enabled now gives an animated reveal. Enabled at both
        // times, or disabled now, sets alpha directly to 1 or 0.
        if (showWeathers && !weatherShownOnPause) {
            animateUnitSelector(true);
        } else {
            setViewsAlpha(showWeathers, unitCentigradeView, unitFahrenheitView, unitLabelView);
        }

        // Without detaching, setChecked would call checkedListener and treat this sync as if the
        // user had flipped the switch.
        showWeathersSwitch.setOnCheckedChangeListener(null);
        showWeathersSwitch.setChecked(showWeathers);
        showWeathersSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void saveShowWeathers(boolean checked) {
        // commit() writes synchronously, so the value is on disk before the method returns.
        prefs.edit().putBoolean("preferences_show_weathers", checked).commit();
    }

    protected void saveTemperatureUnit(int unit){
        // The values are 1 for centigrade and 2 for Fahrenheit, matching onClick and the check
        // against 1 in initViews.
        prefs.edit().putInt("preferences_weathers_temperature_unit", unit).commit();
    }

    private void setMarkVisible(View view, int visibility){
        view.findViewById(R.id.mark_view).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the two rows registered in setupUnitOption. Any other
        // view is ignored.
        if(v == unitCentigradeView){
            saveTemperatureUnit(1);
            setMarkVisible(unitCentigradeView, View.VISIBLE);
            setMarkVisible(unitFahrenheitView, View.INVISIBLE);
        }else if(v == unitFahrenheitView){
            saveTemperatureUnit(2);
            setMarkVisible(unitCentigradeView, View.INVISIBLE);
            setMarkVisible(unitFahrenheitView, View.VISIBLE);
        }
    }
}
