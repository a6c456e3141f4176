/*
 * Exercises PerfumeMain's navigation drawer: newsletter sign-up, language switching, log-out, and
 * the confirmation shown on back. Each test starts with a fresh backend and a logged-in user and
 * opens PerfumeMain. Drawer items are chosen through the NavigationView menu, then the main looper
 * is idled so the resulting screen or dialog exists before views are read. Switching language
 * starts a new PerfumeMain, so the test builds each next activity from the intent the previous one
 * started.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.text;
import static com.torrorex.aromatus.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private PerfumeMain main;

    @Before
    public void openShop() throws Exception {
        Backend.fresh();
        Backend.logIn("Mona", "mona@example.com");
        main = Robolectric.setupActivity(PerfumeMain.class);
    }

    @After
    public void replies() {
        Backend.waitForReplies();
    }

    private void choose(PerfumeMain activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Work posted to the main looper by the menu action runs here, so the chosen screen's
        // views exist before findViewById.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newsletterSubscribesAValidEmailOnce() {
        choose(main, R.id.news);
        EditText email = main.findViewById(R.id.et_email);
        // An address without a dot after the domain is rejected with a toast straight away, so the
        // latest toast can be read at once.
        email.setText("mona@example");
        click(main, R.id.subscribebtn);
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        email.setText("mona@example.com");
        click(main, R.id.subscribebtn);
        // A valid address gets its toast only after the backend replies, so waitForToast is used
        // instead of reading the latest toast.
        waitForToast("Subscribed to the newsletter");
        // The same address again: the backend now answers that it is already subscribed.
        email.setText("mona@example.com");
        click(main, R.id.subscribebtn);
        waitForToast("This email is already subscribed");
    }

    private PerfumeMain switchLanguage(PerfumeMain from, int button) {
        choose(from, R.id.changelanguage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(button)).setChecked(true);
        dialog.findViewById(R.id.btnapply).performClick();
        Intent reopened = shadowOf(from).getNextStartedActivity();
        assertEquals(PerfumeMain.class.getName(), reopened.getComponent().getClassName());
        // Built from the started intent, so it carries whatever extras the switch passed on.
        return Robolectric.buildActivity(PerfumeMain.class, reopened).setup().get();
    }

    private static String homeTitle(PerfumeMain activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.home).getTitle().toString();
    }

    private static void assertHeaderShowsMona(PerfumeMain activity) {
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Mona", text(header, R.id.profName));
        assertEquals("mona@example.com", text(header, R.id.profEmail));
    }

    @Test
    public void languageSwitchesToArabicAndBackKeepingTheDrawerHeader() {
        // Carries the username, usermail and userimage extras, so the header checks after each
        // switch show whether those values are kept across both restarts.
        Intent fromLaunch = new Intent(RuntimeEnvironment.getApplication(), PerfumeMain.class)
                .putExtra("username", "Mona").putExtra("usermail", "mona@example.com").putExtra("userimage", "");
        PerfumeMain arabic = switchLanguage(Robolectric.buildActivity(PerfumeMain.class, fromLaunch).setup().get(), R.id.arabicButton);
        // The session stores Arabic as "1" and English as "0", as the two checks show.
        assertEquals("1", new SessionManagement(arabic).getLanguage());
        assertEquals("الرئيسية", homeTitle(arabic));
        assertHeaderShowsMona(arabic);
        PerfumeMain english = switchLanguage(arabic, R.id.englishButton);
        assertEquals("0", new SessionManagement(english).getLanguage());
        assertEquals("Home", homeTitle(english));
        assertHeaderShowsMona(english);
    }

    @Test
    public void logOutClearsTheSessionButKeepsTheLanguage() {
        // The language is set before log-out, to show that log-out clears the user but keeps this
        // value.
        new SessionManagement(main).setLanguage("1");
        choose(main, R.id.out);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Log-out starts Login with CLEAR_TOP and finishes PerfumeMain.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        SessionManagement session = new SessionManagement(main);
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get("name"));
        assertEquals("1", session.getLanguage());
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() {
        // On the home screen, back does not close the app at once; it shows a confirmation dialog.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to leave the app?", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.btnapply).performClick();
        // Confirming starts an intent in the home category, which leaves the app.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
