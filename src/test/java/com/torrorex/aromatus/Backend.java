package com.torrorex.aromatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.StringConstants;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Test helpers: the shop stand-in at the address the build sets, and waiting for the app. */
final class Backend {

    private static ShopServer server;

    private Backend() {
    }

    /** The stand-in with its seed data only. */
    static ShopServer fresh() throws Exception {
        if (server == null) {
            server = new ShopServer(URI.create(StringConstants.BASE_URL).getPort());
            server.start();
        } else {
            server.reset();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("waited in vain; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Registers a user through the app's own request class and gives the new user's id. */
    static String register(String name, String email) {
        Map<String, String> params = new HashMap<>();
        params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
        params.put("name", name);
        params.put("email", email);
        params.put("mobile", "5550100");
        params.put("password", "secret1");
        return new PostAndGetRequestClass().postData(params, StringConstants.BASE_URL + StringConstants.SIGNUP_URL)
                .optJSONObject("user_data").optString("uid");
    }

    /** Registers a user and saves the session that logging in would save. */
    static String logIn(String name, String email) {
        String uid = register(name, email);
        new SessionManagement(RuntimeEnvironment.getApplication())
                .createLoginSession(uid, name, email, "secret1", "5550100", "0", "0", "");
        return uid;
    }

    /** Opens the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
