/*
 * Tests the weather settings screen and the user-experience screen, each launched with a plain
 * intent. The weather switch, tapped with GPS off, shows a dialog; its negative button leaves
 * weather off and the switch unchecked. With GPS on, a tap turns weather on with unit 1, and the
 * Fahrenheit row makes the unit 2. The user-experience switch goes from off to on, and both plan
 * web views block network loads.
 */
package com.android.calendar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.TestHost;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screens that write their preferences themselves, as the settings rows open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Before
    public void setUp() {
        TestHost.registerStandIns();
    }

    /**
     * Sets only the GPS provider's enabled state, through the shadow LocationManager of this
     * context.
     */
    private static void locationOn(Context context, boolean on) {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void weatherAndItsUnitAreWhatCalendarUtilsReads() {
        Intent intent = new Intent();
        CalendarWeatherSettingActivity refused = TestHost.launch(CalendarWeatherSettingActivity.class, intent);
        // GPS off before the tap is the case in which the dialog is shown.
        locationOn(refused, false);
        refused.showWeathersSwitch.performClick();
        // Sixty frames are drawn over the switch so that work tied to drawing runs before the
        // checks.
        TestHost.drawFrames(refused.showWeathersSwitch, 60);
        AlertDialog dialog = (AlertDialog) TestHost.shownDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CalendarUtils.isWeatherEnabled(refused));
        assertFalse(refused.showWeathersSwitch.isChecked());

        CalendarWeatherSettingActivity activity = TestHost.launch(CalendarWeatherSettingActivity.class, intent);
        locationOn(activity, true);
        activity.showWeathersSwitch.performClick();
        TestHost.drawFrames(activity.showWeathersSwitch, 60);
        assertTrue(CalendarUtils.isWeatherEnabled(activity));
        // Turning weather on leaves the unit at 1, the value read before any unit is chosen.
        assertEquals(1, CalendarUtils.getTemperatureUnit(activity));
        activity.findViewById(R.id.unit_fahrenheit).performClick();
        // The Fahrenheit row sets unit 2.
        assertEquals(2, CalendarUtils.getTemperatureUnit(activity));
    }

    @Test
    public void theUserExperienceSwitchIsWhatCalendarUtilsReadsAndThePlanPageLoadsNoNetwork() {
        UserExperienceActivity activity = TestHost.launch(UserExperienceActivity.class, new Intent());
        assertFalse(CalendarUtils.isUserExperienceEnabled(activity));
        activity.findViewById(R.id.user_experience_switch).performClick();
        TestHost.drawFrames(activity.findViewById(R.id.user_experience_switch), 60);
        assertTrue(CalendarUtils.isUserExperienceEnabled(activity));
        WebView page = (WebView) activity.findViewById(R.id.experience_plan_info);
        assertTrue(page.getSettings().getBlockNetworkLoads());

        ExperiencePlanContentActivity plan = TestHost.launch(ExperiencePlanContentActivity.class,
                new Intent().putExtra("IS_FROM_DIALOG", true));
        WebView content = (WebView) plan.findViewById(R.id.experience_plan_info);
        assertTrue(content.getSettings().getBlockNetworkLoads());
        plan.findViewById(R.id.action_done).performClick();
        assertTrue(plan.isFinishing());
    }
}
