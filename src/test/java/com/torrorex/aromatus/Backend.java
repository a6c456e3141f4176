package com.torrorex.aromatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.StringConstants;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /** Waits until the activity starts another screen (a permission request is not one). */
    static void waitForStart(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null);
    }

    /** Waits until no spinner is left on screen: every request the screen made has come back. */
    static void waitForReplies() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays the list out and gives the row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's last known place, and leave to use it. */
    static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Answers the location permission request as a user who allows it. */
    static void allowLocation(Activity activity, Intent request) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** Opens the drawer item's screen and, before its reply is handled, the newsletter instead. */
    static void openAndLeave(PerfumeMain main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        main.getFragmentManager().executePendingTransactions();
        menu.performIdentifierAction(R.id.news, 0);
        main.getFragmentManager().executePendingTransactions();
        waitForReplies();
    }

    /** Opens a vendor's page and waits for it to load. */
    static PerfumeDetails openVendor(String vid, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfumeDetails.class).putExtra("vendorid", vid).putExtra("title", title);
        PerfumeDetails page = Robolectric.buildActivity(PerfumeDetails.class, intent).setup().get();
        waitForReplies();
        return page;
    }

    /** Posts to the stand-in through the app's own request class: the endpoint, then names and values. */
    static JSONObject post(String endpoint, String... fields) {
        Map<String, String> params = new HashMap<>();
        params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        return new PostAndGetRequestClass().postData(params, StringConstants.BASE_URL + endpoint);
    }

    /** Registers a user and gives the new user's id. */
    static String register(String name, String email) {
        return post(StringConstants.SIGNUP_URL, "name", name, "email", email, "mobile", "5550100", "password", "secret1")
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
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + intent + " " + (intent == null ? "" : intent.getExtras()));
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
