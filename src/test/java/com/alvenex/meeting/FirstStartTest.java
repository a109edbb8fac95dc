/*
 * Robolectric tests of the first-run flow. Until the user agrees, the splash screen finishes
 * itself and starts the privacy screen; after that it starts the device ID screen. Agreeing starts
 * the device ID screen and finishes the privacy screen. Declining only finishes it and leaves no
 * is_first key in the config preferences.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvenex.meeting.activity.ShowDeviceIdActivity;
import com.alvenex.meeting.activity.ShowProvicyActivity;
import com.alvenex.meeting.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Builds a new splash screen, checks that it finished itself, and returns the screen it
     * started.
     */
    private Intent nextAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshStartShowsPrivacyThenAgreeingGoesOn() {
        assertEquals(ShowProvicyActivity.class.getName(), nextAfterSplash().getComponent().getClassName());

        ShowProvicyActivity privacy = Robolectric.buildActivity(ShowProvicyActivity.class).setup().get();
        privacy.findViewById(R.id.btAgree).performClick();
        assertEquals(ShowDeviceIdActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        // Preferences persist within one test, so a second splash screen sees the agreement.
        assertEquals(ShowDeviceIdActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void decliningStoresNothing() {
        ShowProvicyActivity privacy = Robolectric.buildActivity(ShowProvicyActivity.class).setup().get();
        privacy.findViewById(R.id.btDisagree).performClick();
        assertTrue(privacy.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).contains("is_first"));
        assertEquals(ShowProvicyActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }
}
