/*
 * Starts SplashActivity with and without a stored user and checks where it leads, through
 * AppTest's started helper, which gives the class name of the activity launched, or null.
 */
package com.velraren;

import android.view.View;

import com.velraren.utils.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 1: the splash routes a new user to the tutorial and a stored user to the dashboard. */
public class StartTest extends AppTest {

    @Test
    public void newUserSeesTutorialThenLogin() {
        SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> splash.findViewById(R.id.rlTutorial).getVisibility() == View.VISIBLE);
        // Nothing is launched while the tutorial shows; only btFinish moves on.
        assertNull(started(splash));
        splash.findViewById(R.id.btFinish).performClick();
        assertEquals(LoginActivity.class.getName(), started(splash));
    }

    @Test
    public void storedUserGoesToDashboard() throws Exception {
        signIn();
        SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> started(splash) != null);
        assertEquals(Dashboard.class.getName(), started(splash));
    }

    @Test
    @Config(qualifiers = "fr")
    public void screensTakeEnglishOnAnotherLanguage() {
        // With the device set to French, both screens still run in English.
        assertEquals("en", start(SplashActivity.class).getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", start(UpdateVerse.class).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void firstRunClearsStoredUser() throws Exception {
        signIn();
        Utils.setIsLoginClearedForServerUpdate(ctx, false);
        SplashActivity splash = start(SplashActivity.class);
        // Checked right after start returns, before any waiting, and the tutorial then shows as
        // for a new user.
        assertNull(Utils.getUser(ctx));
        waitFor(() -> splash.findViewById(R.id.rlTutorial).getVisibility() == View.VISIBLE);
    }
}
