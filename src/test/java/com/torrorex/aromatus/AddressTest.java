/*
 * Robolectric tests of the address screens: the add-address forms opened from the cart or started
 * directly, and the manage-address fragment inside the main screen. A shadow Geocoder gives one
 * fixed place for every point and records the calling thread, so tests can assert that the lookup
 * ran off the main thread. A typical test logs a user in, fixes the device location, drags the map
 * pin, waits for the place to fill the fields, saves, and reads the stored address back from the
 * server.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.text;
import static com.torrorex.aromatus.Backend.type;
import static com.torrorex.aromatus.Backend.waitFor;
import static com.torrorex.aromatus.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torrorex.aromatus.menufragments.MangeAddress;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Registering the shadow makes every Geocoder in these tests answer from Places instead of the
 * platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressTest.Places.class)
public class AddressTest {

    /** Reverse geocoding: every spot is the same place; it notes the thread that asked. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * place is set in backend() before each test. asker is overwritten on each lookup, so it
         * holds the thread of the latest one.
         */
        static Address place;
        static Thread asker;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            asker = Thread.currentThread();
            // Ignores the coordinates and the max count and always returns a one-element list.
            return Collections.singletonList(place);
        }
    }

    private ShopServer server;
    private String uid;

    @Before
    public void backend() throws Exception {
        // The backend must be fresh before logIn. uid is the logged-in user's id, used to read
        // saved addresses back.
        server = Backend.fresh();
        uid = Backend.logIn("Mona", "mona@example.com");
        Address place = new Address(Locale.ENGLISH);
        // Each part of the place has a distinct value, so the tests can see which form field it
        // fills: feature name into block, locality into city, sub-locality into street, and the
        // first address line into the address field.
        place.setFeatureName("12");
        place.setLocality("Kuwait City");
        place.setSubLocality("Sharq");
        place.setAddressLine(0, "Gulf Road");
        Places.place = place;
    }

    @After
    public void replies() {
        Backend.waitForReplies();
    }

    private static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        // The map callback is posted to the main looper, and idle runs it so map[0] is set before
        // return. The one-element array lets the lambda write the result, and it stays null if the
        // map never becomes ready.
        view.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Lays the screen out and drags the pin, which the map centres on, by the given pixels. */
    private static void dragPin(Activity screen, MapView view, float dx) {
        // Measures and lays out the whole window at 480 by 800, so the map has a real size.
        // Without it the width and height are 0 and the touches would land at the corner.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // A down at the centre, a move halfway, then an up at the full offset, at 0, 10 and 20 ms.
        // A dx of 40 moves the pin 40 px to the right.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static String saved(String user, String field) {
        // Reads one field of the user_address object from the saved-address endpoint, so the reply
        // must contain that object.
        return Backend.post(StringConstants.SAVEDADDADDRESS_URL, "user_id", user).optJSONObject("user_address").optString(field);
    }

    private String saved() {
        return saved(uid, "address");
    }

    /** Waits for the dropped pin's place to fill the field, looked up off the main thread. */
    private static void waitForPlace(Activity screen, int field, String text) {
        // Polls until the field shows the expected text, then checks that the latest geocoder call
        // came from a thread other than the main one.
        waitFor(() -> text.equals(text(screen, field)));
        assertNotEquals(Looper.getMainLooper().getThread(), Places.asker);
    }

    private static void choose(PerfumeMain main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddAddressTwo openFromCart(PerfumeMain main) {
        choose(main, R.id.cart);
        // The cart fragment fills in asynchronously, so the address link is clicked only once it
        // exists.
        waitFor(() -> main.findViewById(R.id.txtaddress) != null);
        click(main, R.id.txtaddress);
        return Backend.next(main, AddAddressTwo.class);
    }

    @Test
    public void cartAddressLinkSavesTheDraggedPlaceAndTheCartDeliversThere() throws Exception {
        // The location is set before the screen is built, so the pin starts exactly at this point,
        // checked to 1e-9.
        Backend.locateAt(29.37, 47.98);
        org.robolectric.android.controller.ActivityController<PerfumeMain> controller = Robolectric.buildActivity(PerfumeMain.class).setup();
        PerfumeMain main = controller.get();
        AddAddressTwo form = openFromCart(main);
        MapView view = (MapView) ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        GoogleMap map = mapOf(view);
        LatLng pin = map.getMarkers().get(0).getPosition();
        assertEquals(29.37, pin.latitude, 1e-9);
        assertEquals(47.98, pin.longitude, 1e-9);

        dragPin(form, view, 40);
        // Dragging right moves the pin east, so its longitude grows past the start.
        assertTrue(map.getMarkers().get(0).getPosition().longitude > 47.98);
        waitForPlace(form, R.id.et_city, "Kuwait City");
        assertEquals("Sharq", text(form, R.id.et_street));
        assertEquals("12", text(form, R.id.et_block_no));

        click(form, R.id.btnsave);
        // Block, city and street came from the place, but the house number is still empty, so the
        // first save stops with a toast and sends nothing.
        assertEquals("Please enter the house number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_house_or_building_or_hospital_name, "Villa 3");
        type(form, R.id.et_extra_details, "Blue door");
        click(form, R.id.btnsave);
        waitForToast("Your address is saved");
        assertTrue(form.isFinishing());

        // Pausing and resuming the main screen makes the cart reload and show the new address. The
        // expected line is the comma-joined parts exactly as the cart builds them.
        controller.pause().resume();
        waitFor(() -> text(main, R.id.txtaddresstype).equals("Deliver to Home"));
        assertEquals("12,Kuwait City,Sharq,Sharq,Villa 3", text(main, R.id.address));
        assertEquals(View.VISIBLE, main.findViewById(R.id.addresslayout).getVisibility());
    }

    @Test
    public void addressTypesAskForTheirOwnFields() {
        Backend.locateAt(29.37, 47.98);
        AddAddressTwo form = Robolectric.setupActivity(AddAddressTwo.class);
        Backend.waitForReplies();
        type(form, R.id.et_street, "Sharq");
        type(form, R.id.et_house_or_building_or_hospital_name, "Tower 5");
        // Each type tab has its own required field. Building shows the extra row and asks for the
        // floor, hospital swaps the hint and asks for the wing, and home hides the row and asks
        // for extra details.
        click(form, R.id.buildingtitle);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_address).getVisibility());
        click(form, R.id.btnsave);
        assertEquals("Please enter the floor", ShadowToast.getTextOfLatestToast());

        click(form, R.id.hospitaltitle);
        assertEquals("Hospital name", ((EditText) form.findViewById(R.id.et_house_or_building_or_hospital_name)).getHint().toString());
        click(form, R.id.btnsave);
        assertEquals("Please enter the wing", ShadowToast.getTextOfLatestToast());

        click(form, R.id.hometitle);
        assertEquals(View.GONE, form.findViewById(R.id.ll_address).getVisibility());
        assertTrue(form.findViewById(R.id.et_house_or_building_or_hospital_name).isShown());
        click(form, R.id.btnsave);
        assertEquals("Please enter the extra details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressScreenClosesWithoutTheLocationPermission() {
        AddAddressTwo form = Robolectric.setupActivity(AddAddressTwo.class);
        // Calls the permission callback directly with a denied result, so no system dialog is
        // involved, and the form must finish.
        form.onRequestPermissionsResult(AddAddressTwo.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(form.isFinishing());
    }

    @Test
    public void manageAddressSavesForANewUserOnceLocationIsAllowed() {
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        // Takes the activity the main screen starts for a result on launch, so that the next one
        // read is the request made by choosing the menu item.
        shadowOf(main).getNextStartedActivityForResult();
        choose(main, R.id.madd);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Backend.locateAt(29.37, 47.98);
        // The location is fixed first, and the permission request is then answered as granted, so
        // the map opens at that point.
        Backend.allowLocation(main, request);
        MapView view = main.findViewById(R.id.map);
        GoogleMap map = mapOf(view);
        assertEquals(29.37, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        Backend.waitForReplies();

        dragPin(main, view, 40);
        waitForPlace(main, R.id.et_street, "Sharq");
        type(main, R.id.et_house_or_building_or_hospital_name, "Villa 3");
        type(main, R.id.et_extra_details, "Blue door");
        type(main, R.id.et_recpient_number, "5550100");
        click(main, R.id.btnsave);
        waitForToast("Your address is saved");
        assertEquals("12,Kuwait City,Sharq,Sharq,Villa 3", saved());
    }

    @Test
    public void manageAddressKeepsTheSavedTypeAndLeavesOutEmptyHospitalParts() {
        // Stores a Building-type address with empty flat number and landmark first. The manage
        // screen then opens with the building row visible.
        Backend.post(StringConstants.ADDADDRESS_URL, "user_id", uid, "name", "Mona", "address", "Block 3,Salmiya",
                "flatno", "", "landmark", "", "address_type", "Building", "phone_number", "5550100", "extra_details", "Gate 2");
        Backend.locateAt(29.37, 47.98);
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        choose(main, R.id.madd);
        waitFor(() -> main.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);

        click(main, R.id.hospitaltitle);
        type(main, R.id.et_house_or_building_or_hospital_name, "Al Amiri");
        type(main, R.id.et_floor_or_wing, "Wing B");
        type(main, R.id.et_apartment_or_room_no, "Room 7");
        type(main, R.id.et_extra_details, "Reception");
        type(main, R.id.et_recpient_number, "5550100");
        type(main, R.id.et_customer_name, "Mona");
        click(main, R.id.btnsave);
        waitForToast("Your address is saved");
        // After switching to hospital, the saved line is the stored address followed by the
        // hospital name, wing and room, with no empty segments from the blank earlier parts.
        assertEquals("Block 3,Salmiya,Al Amiri,Wing B,Room 7", saved());
    }

    @Test
    public void aNewUsersAddressIsSavedAsTheHomeTheRowsShow() {
        Backend.locateAt(29.37, 47.98);
        AddAddress add = Robolectric.setupActivity(AddAddress.class);
        Backend.waitForReplies();
        type(add, R.id.et_address, "Gulf Road");
        type(add, R.id.et_houseOrFlat, "12");
        type(add, R.id.et_landmark, "Sharq");
        click(add, R.id.btnsave);
        waitForToast("Your address is saved");
        // AddAddress saves without any type choice, and the stored type is Home.
        assertEquals("Home", saved(uid, "address_type"));

        // A second user with no saved address opens the manage fragment directly, and their
        // address is also stored as Home.
        String sara = Backend.logIn("Sara", "sara@example.com");
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        main.changeFragment(new MangeAddress());
        shadowOf(Looper.getMainLooper()).idle();
        Backend.waitForReplies();
        dragPin(main, main.findViewById(R.id.map), 40);
        waitForPlace(main, R.id.et_address, "Gulf Road");
        click(main, R.id.btnsave);
        waitForToast("Your address is saved");
        assertEquals("Home", saved(sara, "address_type"));
    }

    @Test
    public void aSavedTypeTheTabsDoNotShowIsNotTheOneSaved() {
        // The saved type is Building, but AddAddressTwo opens with the building row hidden and
        // saves as Home, so the earlier type is not carried over.
        Backend.post(StringConstants.ADDADDRESS_URL, "user_id", uid, "name", "Mona", "address", "Block 3,Salmiya",
                "flatno", "4", "landmark", "", "address_type", "Building", "phone_number", "5550100", "extra_details", "");
        Backend.locateAt(29.37, 47.98);
        AddAddressTwo form = Robolectric.setupActivity(AddAddressTwo.class);
        Backend.waitForReplies();
        assertEquals(View.GONE, form.findViewById(R.id.ll_address).getVisibility());
        type(form, R.id.et_street, "Sharq");
        type(form, R.id.et_house_or_building_or_hospital_name, "Villa 3");
        type(form, R.id.et_extra_details, "Blue door");
        click(form, R.id.btnsave);
        waitForToast("Your address is saved");
        assertEquals("Home", saved(uid, "address_type"));
    }

    @Test
    public void addressScreensThatNothingStartsStillOpen() {
        Backend.locateAt(29.37, 47.98);
        AddAddress add = Robolectric.setupActivity(AddAddress.class);
        // Both screens work when started with no extras: the add form shows its save button, and
        // the manage fragment sits in the content container.
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnsave).getVisibility());
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        main.changeFragment(new MangeAddress());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof MangeAddress);
    }
}
