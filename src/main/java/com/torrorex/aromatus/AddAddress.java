/*
 * Lets the user enter or pick a delivery address and send it to the server. On start it reads the
 * customer id from the session, sizes the map to a quarter of the screen height, and asks the
 * server for the saved address; when one comes back it fills the three fields and highlights its
 * type. The map shows a draggable pin at the last known location, and dropping the pin
 * reverse-geocodes that spot into the fields. The Home, Work and Other rows set str_saveas, which
 * is sent with the fields when Save passes its checks, and a true status closes the screen.
 */
package com.torrorex.aromatus;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrorex.aromatus.helperclasses.ReverseGeocodeTask;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own map-ready callback and marker drag listener, so both the map handle and the drop
 * position end up in this activity's fields.
 */
public class AddAddress extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    private ImageView imgback;
    private TextView txttitle;
    /**
     * typeface is the medium face used for the title and the Save button; typeface1 is the light
     * face used for labels and inputs.
     */
    private Typeface typeface, typeface1;
    /**
     * Screen size in pixels; only height is used, to size the map.
     */
    private int width, height;
    private SessionManagement sessionManagement;
    private Utils utils;

    private String user_id;

    private RelativeLayout maplayout;
    private GoogleMap mMap;
    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private EditText et_address, et_houseOrFlat, et_landmark;
    private Button btnsave;

    private LinearLayout homeaddr, workaddr, otheraddr;
    private TextView savedelivery_title, addresstitle, housetitle, landmarktitle, saveastitle, hometitle, worktitle, othertitle;

    /**
     * Values last read from the fields, the geocoder or the server; the background tasks read
     * these, not the views.
     */
    private String str_address, str_house, str_landmark;
    /**
     * Chosen address type, sent as address_type; onCreate sets it to Home so it matches the row
     * that starts highlighted.
     */
    private String str_saveas = "";
    /**
     * These labels are sent to the server as they are, and server values are compared to them
     * case-insensitively in updateAddressInUi.
     */
    private String HOME = "Home", WORK = "Work", OTHER = "Other";


    private LocationManager locationManager;
    /**
     * Provider states from the last fn_getlocation call.
     */
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    /**
     * Last position put on the map; updateMap overwrites it each time.
     */
    double latitude, longitude;
    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        getSupportActionBar().hide();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();
        str_saveas = HOME;
        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getUserDetails();
        user_id = user.get("customerid");

        maplayout = (RelativeLayout) findViewById(R.id.maplayout);
        // The map area gets a quarter of the screen height, so a 1920 px tall screen gives it 480
        // px.
        maplayout.getLayoutParams().height = height / 4;
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so mMap is null until then.
        mapFragment.getMapAsync(this);
        // With permission already granted the lookup runs now, but while mMap is still null
        // updateMap only stores the position, and onMapReady repeats the lookup to draw the pin.
        // Without permission this starts the request, and a grant is handled in
        // onRequestPermissionsResult.
        if (checkLocationPermission()) {
            fn_getlocation();
        }

        imgback = (ImageView) findViewById(R.id.back);
        txttitle = (TextView) findViewById(R.id.titlebuy);
        txttitle.setText(getResources().getString(R.string.address));
        txttitle.setTypeface(typeface);

        et_address = (EditText) findViewById(R.id.et_address);
        et_address.setTypeface(typeface1);
        et_houseOrFlat = (EditText) findViewById(R.id.et_houseOrFlat);
        et_houseOrFlat.setTypeface(typeface1);
        et_landmark = (EditText) findViewById(R.id.et_landmark);
        et_landmark.setTypeface(typeface1);


        homeaddr = (LinearLayout) findViewById(R.id.homeaddr);
        // Home starts highlighted to match str_saveas set above.
        homeaddr.setBackgroundColor(Color.parseColor("#FED85D"));
        workaddr = (LinearLayout) findViewById(R.id.workaddr);
        workaddr.setBackgroundColor(Color.WHITE);
        otheraddr = (LinearLayout) findViewById(R.id.otheraddr);
        otheraddr.setBackgroundColor(Color.WHITE);

        savedelivery_title = (TextView) findViewById(R.id.savedelivery_title);
        savedelivery_title.setTypeface(typeface1);
        addresstitle = (TextView) findViewById(R.id.addresstitle);
        addresstitle.setTypeface(typeface1);
        housetitle = (TextView) findViewById(R.id.housetitle);
        housetitle.setTypeface(typeface1);
        landmarktitle = (TextView) findViewById(R.id.landmarktitle);
        landmarktitle.setTypeface(typeface1);
        saveastitle = (TextView) findViewById(R.id.saveastitle);
        saveastitle.setTypeface(typeface1);
        hometitle = (TextView) findViewById(R.id.hometitle);
        hometitle.setTypeface(typeface1);
        worktitle = (TextView) findViewById(R.id.worktitle);
        worktitle.setTypeface(typeface1);
        othertitle = (TextView) findViewById(R.id.othertitle);
        othertitle.setTypeface(typeface1);


        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnsave = (Button) findViewById(R.id.btnsave);
        btnsave.setTypeface(typeface);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressServiceCall();
            }
        });

        // Each of the three rows sets the type and highlights only itself, so exactly one row
        // stays highlighted after a tap.
        homeaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = HOME;
                homeaddr.setBackgroundColor(Color.parseColor("#FED85D"));
                workaddr.setBackgroundColor(Color.WHITE);
                otheraddr.setBackgroundColor(Color.WHITE);
            }
        });

        workaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = WORK;
                homeaddr.setBackgroundColor(Color.WHITE);
                workaddr.setBackgroundColor(Color.parseColor("#FED85D"));
                otheraddr.setBackgroundColor(Color.WHITE);
            }
        });
        otheraddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = OTHER;
                homeaddr.setBackgroundColor(Color.WHITE);
                workaddr.setBackgroundColor(Color.WHITE);
                otheraddr.setBackgroundColor(Color.parseColor("#FED85D"));

            }
        });

        // Runs after all views are bound because its result writes straight into the fields and
        // rows.
        getSavedAddressServiceCall();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Clear the EditTexts
        et_address.setText("");
        et_houseOrFlat.setText("");
        et_landmark.setText("");
        str_address = "";
        str_landmark = "";
        str_house = "";

        // Getting the Marker's Position
        LatLng position = marker.getPosition();

        // Getting the Latitude and Longitude
        double lat = position.latitude;
        double lang = position.longitude;

        Geocoder geocoder;
        // The English locale keeps the returned address text in English whatever the device
        // language is.
        geocoder = new Geocoder(this, Locale.ENGLISH);
        // The lookup runs off the main thread and fills the fields when it comes back. Only the
        // first match is used. A failed lookup, for example with no geocoding backend or no
        // network, is logged and leaves every field empty.
        new ReverseGeocodeTask(geocoder) {
            @Override
            protected void onPostExecute(List<Address> addresses) {
                String subAddress = "", locality = "";
                if (addresses != null && addresses.size() > 0) {

                    Address returnedAddress = addresses.get(0);
                    subAddress = returnedAddress.getSubLocality();
                    locality = returnedAddress.getLocality();
                    str_address = returnedAddress.getAddressLine(0);
                    str_house = returnedAddress.getFeatureName();

                    // Both a null and the literal text "null" are skipped.
                    if (subAddress != null && !subAddress.equalsIgnoreCase("null")) {
                        str_landmark = subAddress;
                    }
                    if (locality != null && !locality.equalsIgnoreCase("null")) {
                        // For a sublocality "North" and a locality "Town" the landmark becomes
                        // "North Town"; with no sublocality, str_landmark is still the empty
                        // string set above, giving " Town" with a leading space.
                        str_landmark = str_landmark + " " + locality;
                    }

                    // A null part leaves its field as cleared above.
                    if (str_address != null) {
                        et_address.setText(str_address);
                    }
                    if (str_house != null) {
                        et_houseOrFlat.setText(str_house);
                    }
                    if (str_landmark != null) {
                        et_landmark.setText(str_landmark);
                    }

                    Log.e("address", "" + str_address);
                    Log.e("hose num or apt", "" + str_house);
                    Log.e("landmark", "" + str_landmark);

                }
            }
        }.execute(lat, lang);

    }

    /**
     * Stores the map handle, then repeats the location lookup so the pin can now be drawn.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        fn_getlocation();

    }

    /**
     * Reads the last known fix from the network provider, then from GPS. When both are enabled and
     * both have a fix, the GPS pin replaces the network one because updateMap clears the map. With
     * neither provider enabled, without permission, or with no stored fix, no pin is placed.
     */
    private void fn_getlocation() {

        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnable || isNetworkEnable) {
            if (isNetworkEnable) {
                location = null;
                // Either fine or coarse permission lets the lookup go ahead here.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (locationManager != null) {
                    // Only a cached fix is read; no new fix is requested, and null means the
                    // provider has none yet.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        updateMap(latitude, longitude);
                    }
                }
            }
            if (isGPSEnable) {
                Log.e("isGPSEnable block", "isGPSEnable block");
                location = null;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        Log.e("latitude", location.getLatitude() + "");
                        Log.e("longitude", location.getLongitude() + "");
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        updateMap(latitude, longitude);
                    }
                }
            }

        }


    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts the request,
     * going through an explanation dialog first when the system advises one, and returns false;
     * the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The permission request is made only after the user taps ok in this dialog.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.location_permission))
                        .setMessage(getResources().getString(R.string.location_permission_msg))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(AddAddress.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);

                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this screen's location request code is handled; other codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, fetch the current location
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        fn_getlocation();
                    }

                } else {
                    // permission denied, close the screen
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Stores the position and, once the map is ready, redraws it with a single draggable pin
     * there. Before the map is ready only latitude and longitude change.
     */
    public void updateMap(double lat, double lng) {

        latitude = lat;
        longitude = lng;

        MarkerOptions markerOptions = new MarkerOptions();
        //Place current location marker
        final LatLng latLng = new LatLng(latitude, longitude);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_icon));
        //put the marker to be draggable
        markerOptions.draggable(true);

        if (mMap != null) {
            // Clearing first keeps at most one pin on the map.
            mMap.clear();
            //adding a marker to the map
            Marker marker = mMap.addMarker(markerOptions);
            //setting tag to the marker
            marker.setTag(1);

            // The camera moves to the pin, then animates to zoom level 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            mMap.getUiSettings().setZoomControlsEnabled(true);
            //adding drag listener to marker
            mMap.setOnMarkerDragListener(this);
        }
    }

    /**
     * Short toast used for validation and network messages.
     */
    private void calltoast(String msg) {
        Toast.makeText(AddAddress.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the fields at tap time into str_address, str_house and str_landmark, so hand edits
     * made after geocoding are what gets sent. Checks run in order: network, address, house,
     * landmark; the first failure shows its toast and nothing is sent.
     */
    private void addAddressServiceCall() {
        str_address = et_address.getText().toString();
        str_house = et_houseOrFlat.getText().toString();
        str_landmark = et_landmark.getText().toString();

        if (Utils.isNetworkAvailable(AddAddress.this)) {
            // Blank-only input is rejected too: "   " trims to length 0 and shows the
            // enter-address toast.
            if (str_address != null && !str_address.equalsIgnoreCase("") && str_address.trim().length() != 0) {
                if (str_house != null && !str_house.equalsIgnoreCase("") && str_house.trim().length() != 0) {
                    if (str_landmark != null && !str_landmark.equalsIgnoreCase("") && str_landmark.trim().length() != 0) {
                        AddAddressTask mtask = new AddAddressTask();
                        mtask.execute();
                    } else {
                        calltoast(getResources().getString(R.string.enter_landmark));
                    }
                } else {
                    calltoast(getResources().getString(R.string.enter_house));
                }
            } else {
                calltoast(getResources().getString(R.string.enter_address));
            }
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Posts the new address with the customer id and the selected type, then closes the screen on
     * success.
     */
    private class AddAddressTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute dismisses it.
            utils.showProgressDialog(AddAddress.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> mapdata = new HashMap<String, String>();
            // The API key pair goes with every request, alongside the customer id and the three
            // address parts; address_type is the selected row's label.
            mapdata.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            mapdata.put("user_id", user_id);
            mapdata.put("address", str_address);
            mapdata.put("flatno", str_house);
            mapdata.put("landmark", str_landmark);
            mapdata.put("address_type", str_saveas);

            // A null result is reported in onPostExecute as the server not responding.
            JSONObject json = postreq.postData(mapdata, StringConstants.BASE_URL + StringConstants.ADDADDRESS_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();

            Log.e("Add Address response", "" + json);
            String status, message;
            if (json != null) {
                status = json.optString("status");
                // Language "0" selects the message field; any other value selects message_ar.
                if ( sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                } else {
                    message = json.optString("message_ar");
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                // Only a status of "true", in any case, closes the screen; otherwise it stays open
                // with the entries kept.
                if (status.equalsIgnoreCase("true")) {
                    finish();
                }
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }

    /**
     * Asks the server for the saved address if the network is up; otherwise only a toast is shown
     * and the fields stay empty.
     */
    private void getSavedAddressServiceCall() {
        if (Utils.isNetworkAvailable(AddAddress.this)) {
            GetSavedAddressTask mtask = new GetSavedAddressTask();
            mtask.execute();

        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Loads the customer's saved address and, when it is complete, shows it in the fields and
     * rows.
     */
    private class GetSavedAddressTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(AddAddress.this);

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> mapdata = new HashMap<String, String>();
            mapdata.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            // Only the API key and customer id are sent.
            mapdata.put("user_id", user_id);


            JSONObject json = postreq.postData(mapdata, StringConstants.BASE_URL + StringConstants.SAVEDADDADDRESS_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("saved Address response", "" + json);
            String status;
            JSONObject user_address;
            if (json != null) {
                status = json.optString("status");
                if (status.equalsIgnoreCase("true")) {
                    // optString gives an empty string for a missing key, so any absent part fails
                    // the non-blank check below.
                    user_address = json.optJSONObject("user_address");

                    str_address = user_address.optString("address");
                    str_landmark = user_address.optString("landmark");
                    str_house = user_address.optString("flatno");
                    // The server's type is what updateAddressInUi uses to choose the highlighted
                    // row.
                    str_saveas = user_address.optString("address_type");

                    // The saved address is shown only when all three parts are non-blank.
                    // Otherwise the fields still hold the server values, but the views are left
                    // unchanged and the type stays Home.
                    if (str_address.trim().length() > 0 && str_house.trim().length() > 0 && str_landmark.trim().length() > 0) {
                        updateAddressInUi();
                    } else {
                        // The saved address is not shown, so Home stays the type, as the row says.
                        str_saveas = HOME;
                    }

                } else {
                    // A false status clears the three address values; Home stays the type, as the
                    // row shown selected says.
                    str_address = str_landmark = str_house = "";
                    str_saveas = HOME;
                }

            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }

    /**
     * Writes the stored values into the fields and highlights the row matching str_saveas,
     * case-insensitively. A type matching none of the three leaves the highlights as they were,
     * while str_saveas keeps the server value and is sent as is on save.
     */
    private void updateAddressInUi() {
        et_address.setText(str_address);
        et_houseOrFlat.setText(str_house);
        et_landmark.setText(str_landmark);

        if (str_saveas.equalsIgnoreCase(HOME)) {
            homeaddr.setBackgroundColor(Color.parseColor("#FED85D"));
            workaddr.setBackgroundColor(Color.WHITE);
            otheraddr.setBackgroundColor(Color.WHITE);
        } else if (str_saveas.equalsIgnoreCase(WORK)) {
            homeaddr.setBackgroundColor(Color.WHITE);
            workaddr.setBackgroundColor(Color.parseColor("#FED85D"));
            otheraddr.setBackgroundColor(Color.WHITE);
        } else if (str_saveas.equalsIgnoreCase(OTHER)) {
            homeaddr.setBackgroundColor(Color.WHITE);
            workaddr.setBackgroundColor(Color.WHITE);
            otheraddr.setBackgroundColor(Color.parseColor("#FED85D"));
        }
    }
}
