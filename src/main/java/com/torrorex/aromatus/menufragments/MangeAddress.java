/*
 * Lets the user pick a delivery address on a map and save it to the server. onCreateView reads the
 * customer id from the session and sets up the MapView. It asks for location permission and starts
 * a background POST that loads any saved address into the form. Once the map is ready or
 * permission is granted, fn_getlocation reads a last-known position and updateMap drops a
 * draggable pin there. Dropping the pin reverse-geocodes that spot into the three text fields. The
 * Home/Work/Other rows set str_saveas, which AddAddressTask posts with the edited fields when Save
 * is pressed. The str_* fields are written by the geocode result, the saved-address load and the
 * save, so whichever runs last decides their values.
 */
package com.torrorex.aromatus.menufragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrorex.aromatus.PerfumeMain;
import com.torrorex.aromatus.R;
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
 * The same instance is handed to getMapAsync and to setOnMarkerDragListener, so map readiness and
 * pin drops both come back to this class.
 */
public class MangeAddress extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {
    private PerfumeMain mainActivity;
    private Typeface typeface, typeface1;
    private MapView mMapView;
    private GoogleMap mMap;
    private int width, height;
    /**
     * str_saveas is the value sent as address_type; onCreateView sets it to Home before any row is
     * tapped. The other three strings hold the form values shared by the geocode callback, the
     * saved-address load and the save.
     */
    private String str_saveas = "", user_id, str_address, str_house, str_landmark;
    private TextView savedelivery_title, addresstitle, housetitle, landmarktitle, saveastitle, hometitle, worktitle, othertitle;
    private Button btnsave;
    private Utils utils;
    private LinearLayout homeaddr, workaddr, otheraddr;
    private RelativeLayout maplayout;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Last position given to updateMap, whether or not a map existed to draw it on.
     */
    double latitude, longitude;
    private LocationManager locationManager;
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    Location location;
    private SessionManagement sessionManagement;
    private EditText et_address, et_houseOrFlat, et_landmark;
    /**
     * Labels compared case-insensitively in updateAddressInUi and posted as address_type.
     */
    private String HOME = "Home", WORK = "Work", OTHER = "Other";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_addressone, container, false);
        mainActivity = (PerfumeMain) getActivity();
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        typeface = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();
        str_saveas = HOME;
        sessionManagement = new SessionManagement(mainActivity);
        HashMap<String, String> categoriesItem = sessionManagement.getUserDetails();
        // HashMap.get gives null when the session has no "customerid" entry; both tasks post this
        // value as user_id.
        user_id = categoriesItem.get("customerid");
        maplayout = (RelativeLayout) view.findViewById(R.id.maplayout);
        // The map area takes a quarter of the screen height, so a 1920 px tall display gives 480
        // px.
        maplayout.getLayoutParams().height = height / 4;
        mMapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its host's lifecycle calls forwarded, so onCreate must come before
        // getMapAsync; onResume here lets the map start drawing at once.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);
        // If permission is already held, a location is read now. mMap may still be null at this
        // point, in which case updateMap only stores the coordinates and onMapReady repeats the
        // lookup.
        if (checkLocationPermission()) {
            fn_getlocation();
        }
        et_address = view.findViewById(R.id.et_address);
        et_address.setTypeface(typeface1);
        et_houseOrFlat = view.findViewById(R.id.et_houseOrFlat);
        et_houseOrFlat.setTypeface(typeface1);
        et_landmark = view.findViewById(R.id.et_landmark);
        et_landmark.setTypeface(typeface1);
        homeaddr = view.findViewById(R.id.homeaddr);
        // Home starts highlighted, matching str_saveas = HOME set above.
        homeaddr.setBackgroundColor(Color.parseColor("#FED85D"));
        workaddr = view.findViewById(R.id.workaddr);
        workaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
        otheraddr = view.findViewById(R.id.otheraddr);
        otheraddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
        savedelivery_title = (TextView) view.findViewById(R.id.savedelivery_title);
        savedelivery_title.setTypeface(typeface1);
        addresstitle = (TextView) view.findViewById(R.id.addresstitle);
        addresstitle.setTypeface(typeface1);
        housetitle = (TextView) view.findViewById(R.id.housetitle);
        housetitle.setTypeface(typeface1);
        landmarktitle = (TextView) view.findViewById(R.id.landmarktitle);
        landmarktitle.setTypeface(typeface1);
        saveastitle = (TextView) view.findViewById(R.id.saveastitle);
        saveastitle.setTypeface(typeface1);
        hometitle = (TextView) view.findViewById(R.id.hometitle);
        hometitle.setTypeface(typeface1);
        worktitle = (TextView) view.findViewById(R.id.worktitle);
        worktitle.setTypeface(typeface1);
        othertitle = (TextView) view.findViewById(R.id.othertitle);
        othertitle.setTypeface(typeface1);

        btnsave = (Button) view.findViewById(R.id.btnsave);
        btnsave.setTypeface(typeface);
        // Saving validates the current text of the fields, not the geocoded values, so the user's
        // edits are what get posted.
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAddressServiceCall();

            }
        });
        // Each of the three rows sets the address type and highlights only itself.
        homeaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = HOME;
                homeaddr.setBackgroundColor(Color.parseColor("#FED85D"));
                workaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                otheraddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });
        workaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = WORK;
                homeaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                workaddr.setBackgroundColor(Color.parseColor("#FED85D"));
                otheraddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });
        otheraddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = OTHER;
                homeaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                workaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                otheraddr.setBackgroundColor(Color.parseColor("#FED85D"));

            }
        });
        // Started last because its result writes into the views bound above.
        getSavedAddressServiceCall();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map lifecycle calls mirror the fragment's: resume after super, pause and destroy before
        // super.
        mMapView.onResume();

    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Only the end of a drag is acted on; start and move are ignored.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Fields are cleared first, so an empty or failed lookup leaves them blank instead
        // of showing the previous address.
        et_address.setText("");
        et_houseOrFlat.setText("");
        et_landmark.setText("");
        str_address = "";
        str_landmark = "";
        str_house = "";
        LatLng pos = marker.getPosition();
        double latitude1 = pos.latitude;
        double longitude1 = pos.longitude;
        // Locale.ENGLISH makes the geocoder return address text in English whatever the device
        // language.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
        // The lookup runs off the main thread and fills the fields when it comes back. Only one
        // result is asked for, and only the first entry is used.
        new ReverseGeocodeTask(geocoder) {
            @Override
            protected void onPostExecute(List<Address> addresses) {
                if (addresses != null && addresses.size() > 0) {
                    Address returnedAddress = addresses.get(0);
                    String subLocality = returnedAddress.getSubLocality();
                    String locality = returnedAddress.getLocality();
                    str_address = returnedAddress.getAddressLine(0);
                    str_house = returnedAddress.getFeatureName();

                    // The landmark is the sub-locality followed by the locality, skipping nulls
                    // and the literal text "null". "A" and "B" give "A B"; with no sub-locality,
                    // str_landmark is still "" from the reset, so the result is " B".
                    if (subLocality != null && !subLocality.equalsIgnoreCase("null"))
                        str_landmark = subLocality;
                    if (locality != null && !locality.equalsIgnoreCase("null"))
                        str_landmark = str_landmark + " " + locality;
                    // The address line or feature name may be null, and then that field stays
                    // empty from the reset.
                    if (str_address != null)
                        et_address.setText(str_address);
                    if (str_house != null)
                        et_houseOrFlat.setText(str_house);
                    if (str_landmark != null)
                        et_landmark.setText(str_landmark);

                    Log.e("address", "" + str_address);
                    Log.e("hose num or apt", "" + str_house);
                    Log.e("landmark", "" + str_landmark);
                }
            }
        }.execute(latitude1, longitude1);
    }

    /**
     * Keeps the map and re-runs the location lookup, so the pin appears even when the earlier
     * lookup in onCreateView ran before the map existed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        fn_getlocation();


    }

    /**
     * Uses only cached fixes from getLastKnownLocation and starts no live updates, so a device
     * with no cached fix gets no pin. The network provider is read first and GPS second; when both
     * have a fix, the GPS one is placed last and wins. With both providers off, nothing happens.
     */
    private void fn_getlocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnable || isNetworkEnable) {

            if (isNetworkEnable) {
                location = null;
                // Returns early unless fine or coarse location is granted; this return also skips
                // the GPS block below.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        updateMap(latitude, longitude);
                    }

                }
            }
            // Runs after the network block, so a GPS fix replaces the network pin.
            if (isGPSEnable) {
                Log.e("isGPSEnable block", "isGPSEnable block");
                location = null;
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        Log.e("latitude", "" + location.getLatitude());
                        Log.e("longitude", "" + location.getLongitude());
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        updateMap(latitude, longitude);
                    }

                }
            }

        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a permission
     * request, after a rationale dialog if the system asks for one, and returns false; the answer
     * arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        boolean ispermission = false;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.location_permission));
                builder.setMessage(getResources().getString(R.string.location_permission_msg));
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requesting through the Fragment routes the answer to this fragment's
                        // onRequestPermissionsResult.
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                });
                builder.create().show();

            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }

        } else {
            ispermission = true;
        }
        return ispermission;
    }

    /**
     * A grant leads to a location lookup. A denial, or an empty result such as a cancelled dialog,
     * leaves the screen through onBackPressed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_LOCATION: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        fn_getlocation();

                    }

                } else {
                    mainActivity.onBackPressed();
                }
                return;
            }


        }
    }

    /**
     * Stores the coordinates, replaces every marker on the map with one draggable pin, and centres
     * on it at zoom 15. If the map is not ready yet, only the stored coordinates change.
     */
    public void updateMap(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(this.latitude, this.longitude);
        // Position the marker on the map
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_icon));
        markerOptions.draggable(true);
        // Clears the previously placed marker
        if (mMap != null) {
            mMap.clear();
            Marker marker = mMap.addMarker(markerOptions);
            marker.setTag(1);
            // The camera moves first without animation, then animates to zoom 15, so the pin ends
            // centred at that zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            mMap.getUiSettings().setZoomControlsEnabled(true);
            // Set on every update; each finished drag goes to onMarkerDragEnd.
            mMap.setOnMarkerDragListener(this);

        }
    }

    private void calltoast(String str_message) {

        Toast.makeText(mainActivity, str_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the fields fresh each time, so typed edits override geocoded text. Network is checked
     * first, then address, house and landmark in that order; only the first missing one gets a
     * toast, and the task runs only when all three are filled.
     */
    private void addAddressServiceCall() {
        str_address = et_address.getText().toString();
        str_house = et_houseOrFlat.getText().toString();
        str_landmark = et_landmark.getText().toString();
        if (Utils.isNetworkAvailable(mainActivity)) {


            // Blank means empty or whitespace only, so "   " is rejected.
            if (str_address == null || str_address.equalsIgnoreCase("") || str_address.trim().length() == 0) {

                calltoast(getResources().getString(R.string.enter_address));
            } else if (str_house == null || str_house.equalsIgnoreCase("") || str_house.trim().length() == 0) {
                calltoast(getResources().getString(R.string.enter_house));
            } else if (str_landmark == null || str_landmark.equalsIgnoreCase("") || str_landmark.trim().length() == 0) {
                calltoast(getResources().getString(R.string.enter_landmark));
            } else {
                new AddAddressTask().execute();
            }



        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    private void getSavedAddressServiceCall() {
        if (Utils.isNetworkAvailable(mainActivity)) {

            new GetSavedAddressTask().execute();


        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Posts the form to the add-address endpoint behind a progress dialog and shows the server's
     * reply.
     */
    private class AddAddressTask extends AsyncTask<String, String, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            // Runs off the main thread and reads the str_* fields that addAddressServiceCall just
            // filled.
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> postparam = new HashMap<String, String>();
            postparam.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            postparam.put("user_id", user_id);
            postparam.put("address", str_address);
            postparam.put("flatno", str_house);
            postparam.put("landmark", str_landmark);
            // Home, Work or Other from the rows, or whatever type the saved-address load last
            // stored.
            postparam.put("address_type", str_saveas);

            JSONObject json = postreq.postData(postparam, StringConstants.BASE_URL + StringConstants.ADDADDRESS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Add Address response", "" + json);
            // The server message is shown whatever the status; a null response gives the
            // not-responding toast.
            if (json != null) {
                String str_status = json.optString("status");
                String str_message = json.optString("message");

                Toast.makeText(mainActivity, str_message, Toast.LENGTH_LONG).show();
            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }

        }
    }

    /**
     * Loads the user's saved address. On status "true" it copies user_address into the fields and
     * type. On any other status it empties them and keeps Home as the type.
     */
    private class GetSavedAddressTask extends AsyncTask<String, String, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> postparam = new HashMap<String, String>();
            postparam.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            postparam.put("user_id", user_id);


            // Sends only the API key and user_id to the saved-address endpoint.
            JSONObject json = postreq.postData(postparam, StringConstants.BASE_URL + StringConstants.SAVEDADDADDRESS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("saved Address response", "" + json);
            if (json != null) {
                String str_status = json.optString("status");
                // Only the status text "true", in any letter case, counts as a saved address.
                if (str_status.equalsIgnoreCase("true")) {
                    JSONObject user_address = json.optJSONObject("user_address");
                    str_address = user_address.optString("address");
                    str_landmark = user_address.optString("landmark");
                    str_house = user_address.optString("flatno");
                    // The server's type decides which row updateAddressInUi highlights.
                    str_saveas = user_address.optString("address_type");
                    // With a blank saved address the form keeps what it shows, although the str_*
                    // fields already hold the server's values.
                    if (str_address.trim().length()>0) {
                        updateAddressInUi();
                    }
                } else {
                    // Home stays the type, as the row shown selected says.
                    str_address = str_landmark = str_house = "";
                    str_saveas = HOME;
                }
            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }

        }
    }
    /**
     * Writes the str_* values into the form and highlights the row whose label matches str_saveas,
     * ignoring case. A type matching none of the three leaves the row colours unchanged.
     */
    private void updateAddressInUi(){
        et_address.setText(str_address);
        et_houseOrFlat.setText(str_house);
        et_landmark.setText(str_landmark);
        if(str_saveas.equalsIgnoreCase(HOME)){
            homeaddr.setBackgroundColor(Color.parseColor("#FED85D"));
            workaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
            otheraddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else if(str_saveas.equalsIgnoreCase(WORK)){

            homeaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
            workaddr.setBackgroundColor(Color.parseColor("#FED85D"));
            otheraddr.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }else if(str_saveas.equalsIgnoreCase(OTHER)){
            homeaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
            workaddr.setBackgroundColor(Color.parseColor("#FFFFFF"));
            otheraddr.setBackgroundColor(Color.parseColor("#FED85D"));
        }
    }
}
