/*
 * Checks where SplashScreenActivity sends the user. Without a stored city it opens CityActivity,
 * which saves mc and then opens StartActivity; with a user signed in it opens HomeActivity.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.common.AppPreferences;

import com.daldavik.carlo_customer.views.CarloUser.CityActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 and J2: the splash routes a first run through the city choice, and a signed-in user home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunChoosesACityThenGoesToStart() {
        launch(new Intent(TestApp.context(), SplashScreenActivity.class));
        Intent city = nextStarted();
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());

        CityActivity activity = launch(city);
        // Continue is disabled until a city is picked.
        assertFalse("continue waits for a city", activity.findViewById(R.id.button).isEnabled());
        // Picking this image selects mc, as the stored city checked below shows, and enables
        // continue.
        activity.findViewById(R.id.iv_monaco).performClick();
        activity.findViewById(R.id.button).performClick();

        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("mc", AppPreferences.from(TestApp.context()).getCity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesHome() {
        // signIn stores the city and user before the splash starts, so it goes straight home.
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        launch(new Intent(TestApp.context(), SplashScreenActivity.class));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
