/*
 * Robolectric tests of sign-up, mobile verification, login and password reset, run through the
 * real screens against the test backend that Backend.fresh sets up before each test. After each
 * test, the runner waits for any replies still outstanding. The helpers type into fields and click
 * views by id. A check then either reads the latest toast at once, when the screen answers without
 * the server, or waits for a toast, when the answer comes from a server reply.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.type;
import static com.torrorex.aromatus.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void backend() throws Exception {
        Backend.fresh();
    }

    @After
    public void replies() {
        Backend.waitForReplies();
    }

    /**
     * Returns the latest toast straight away, so it suits only local validation. Checks that
     * depend on a reply use waitForToast.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Puts one digit in each of the four boxes in order, so "1234" fills ed1 to ed4 with 1, 2, 3
     * and 4. A string shorter than four characters throws.
     */
    private static void code(OTP otp, String digits) {
        type(otp, R.id.ed1, digits.substring(0, 1));
        type(otp, R.id.ed2, digits.substring(1, 2));
        type(otp, R.id.ed3, digits.substring(2, 3));
        type(otp, R.id.ed4, digits.substring(3, 4));
    }

    @Test
    public void signUpVerifiesTheMobileAndOpensTheShop() {
        Signup signup = Robolectric.setupActivity(Signup.class);
        type(signup, R.id.et_name, "Mona");
        type(signup, R.id.et_email, "mona+shop@my-example.com");
        type(signup, R.id.et_password, "secret1");
        type(signup, R.id.et_mobile, "5550100");
        click(signup, R.id.create);
        Backend.waitForStart(signup);
        OTP otp = Backend.next(signup, OTP.class);
        assertEquals("5550100", ((TextView) otp.findViewById(R.id.mobile_number)).getText().toString());

        // A wrong code keeps the user on the screen. A resend toast names the mobile number, and
        // the accepted code opens the main screen with a verified toast.
        code(otp, "1111");
        waitForToast("The code is wrong");
        click(otp, R.id.resendcode);
        waitForToast("A code has been sent to 5550100");
        code(otp, "1234");
        Backend.waitForStart(otp);
        assertEquals("Your mobile number is verified", toast());
        Backend.next(otp, PerfumeMain.class);
    }

    @Test
    public void signUpRefusesEmptyAndInvalidFields() {
        Signup signup = Robolectric.setupActivity(Signup.class);
        // Sign-up checks fields in this order: name, email format, password length, mobile. Each
        // tap stops at the first field that fails. "mona@example" fails the format check, "12345"
        // is one character short of six, and "123456" passes.
        click(signup, R.id.create);
        assertEquals("Please enter your name", toast());
        type(signup, R.id.et_name, "Mona");
        type(signup, R.id.et_email, "mona@example");
        click(signup, R.id.create);
        assertEquals("Please enter a valid email", toast());
        type(signup, R.id.et_email, "mona@example.com");
        type(signup, R.id.et_password, "12345");
        click(signup, R.id.create);
        assertEquals("The password must have at least 6 characters", toast());
        type(signup, R.id.et_password, "123456");
        click(signup, R.id.create);
        assertEquals("Please enter your mobile number", toast());
    }

    @Test
    public void logInOpensTheShopWithTheUserInTheDrawer() {
        Backend.register("Mona", "mona@example.com");
        Login login = Robolectric.setupActivity(Login.class);
        // The blank checks run in the same order as Login.checkvalidity and give their toasts
        // without a request. The wrong password reaches the server, and its toast comes from the
        // reply.
        click(login, R.id.btnlogin);
        assertEquals("Please enter your email", toast());
        type(login, R.id.et_email, "mona@example.com");
        click(login, R.id.btnlogin);
        assertEquals("Please enter your password", toast());
        type(login, R.id.et_password, "wrong12");
        click(login, R.id.btnlogin);
        waitForToast("Wrong email or password");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btnlogin);
        Backend.waitForStart(login);
        PerfumeMain main = Backend.next(login, PerfumeMain.class);
        // The drawer shows the name and email that Login passed in the intent, and the session
        // reports the user as logged in.
        assertEquals("Mona", ((TextView) main.findViewById(R.id.profName)).getText().toString());
        assertEquals("mona@example.com", ((TextView) main.findViewById(R.id.profEmail)).getText().toString());
        assertTrue(new SessionManagement(main).isLoggedIn());
    }

    @Test
    public void forgotPasswordClosesOnlyForARegisteredEmail() {
        Backend.register("Mona", "mona@example.com");
        ForgotPwd forgot = Robolectric.setupActivity(ForgotPwd.class);
        type(forgot, R.id.loginemailid, "nobody@example.com");
        click(forgot, R.id.bfpwd);
        waitForToast("This email is not registered");
        // The screen stays open after an unregistered email and finishes only after a registered
        // one.
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.loginemailid, "mona@example.com");
        click(forgot, R.id.bfpwd);
        waitForToast("A link to reset your password has been sent to your email");
        assertTrue(forgot.isFinishing());
    }
}
