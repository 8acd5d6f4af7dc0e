/*
 * Checks the splash screen: it loads the version and image URLs into UserMstr, shows the cover
 * image, and only after about one and a half seconds starts the main screen and finishes. When a
 * user is already signed in, a new launch goes from the splash to the main screen and on to the
 * login.
 */
package com.telvilio.nbreport2;

import android.os.Looper;
import android.widget.ImageView;

import com.telvilio.nbreport2.Common.UserMstr;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void splashKeepsTheFrontCoverShowsItAndOpensMainAfterOneAndAHalfSeconds() {
        // Cleared so that the wait below ends only when the splash has fetched a new value.
        UserMstr.VersionApk = null;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> UserMstr.VersionApk != null);
        assertEquals("1", UserMstr.VersionApk);
        assertEquals(UserMstr.WebUrl() + "/UploadFile/Image/shoe.png", UserMstr.Shoe);
        assertEquals(UserMstr.WebUrl() + "/UploadFile/Image/Cover.png", UserMstr.Default);
        // At 1400 ms no screen may have started yet; the wait below then allows the rest of the
        // delay, until the cover is drawn and the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(app).peekNextStartedActivity());
        ImageView cover = welcome.findViewById(R.id.welcome_activity_image);
        waitFor(() -> cover.getDrawable() != null && shadowOf(app).peekNextStartedActivity() != null);
        startNext(MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aLaunchAfterTheAppWasLeftStartsOverAtTheSplashThenTheLogin() {
        signInHeadOffice();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        startNext(MainActivity.class);
        // The main screen must in turn start the login screen.
        startNext(LoginActivity.class);
    }
}
