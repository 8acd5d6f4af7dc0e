/*
 * Runs the app under Robolectric and prints each screen it reaches. main starts ReportServer, runs
 * this class's single test through JUnitCore, prints failure traces and exits with 0 or 1. The
 * test builds WelcomeActivity, then for 20 seconds advances the main looper in 100 ms steps.
 * Whenever the app has started an activity, it builds that activity from the same intent. show
 * prints each new screen's visible texts.
 */
package com.telvilio.nbreport2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import reportserver.ReportServer;

/**
 * The README's start command: Robolectric as the app's host. Starts the report-server stand-in, launches the
 * MAIN/LAUNCHER activity, runs the UI thread for a bounded time, starts each activity the app asks for and
 * prints every screen it reaches. Surefire skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public static void main(String[] args) {
        ReportServer.start();
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity screen = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // Measured in real time, not simulated time, so background server replies have time to
        // arrive.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the simulated clock and runs due main-thread tasks, including callbacks
            // that worker threads have posted.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
            // An intent with no component is only printed, and the current screen stays.
            if (next != null && next.getComponent() == null) {
                System.out.println("Asks the system: " + next.getAction());
            } else if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The earlier activity is left as it is, and only the newest one is followed.
                screen = show(Robolectric.buildActivity(type, next).setup().get());
            }
            Thread.sleep(50);
        }
    }

    private static Activity show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.findViewById(android.R.id.content), texts);
        System.out.println("Screen: " + activity.getClass().getName() + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) return;
        // Empty texts are skipped, giving lines such as "Screen: <class> | text | text".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
