/*
 * Checks where the splash screen goes after its delay: to Login when no session is saved, or to
 * PerfumeMain, showing the saved name and email, when one is. Each test builds LaunchActivity,
 * advances the main looper four seconds, and reads the next started activity.
 */
package com.torrorex.aromatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;



import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent afterSplash() {
        LaunchActivity splash = Robolectric.setupActivity(LaunchActivity.class);
        // Advances simulated main-looper time, so a start the splash has posted with a delay runs
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSessionSplashOpensLogin() {
        assertEquals(Login.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void withSessionSplashOpensMainWithSavedUser() {
        // The session is saved before the splash is built, so the splash sees a logged-in user.
        new SessionManagement(RuntimeEnvironment.getApplication())
                .createLoginSession("7", "Mona", "mona@example.com", "secret1", "5550100", "0", "0", "");
        Intent next = afterSplash();
        assertEquals(PerfumeMain.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so PerfumeMain reads whatever extras the splash put on
        // it.
        PerfumeMain main = Robolectric.buildActivity(PerfumeMain.class, next).setup().get();
        assertEquals("Mona", ((TextView) main.findViewById(R.id.profName)).getText().toString());
        assertEquals("mona@example.com", ((TextView) main.findViewById(R.id.profEmail)).getText().toString());
    }
}
