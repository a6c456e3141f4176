/*
 * Shows a map and a form for entering a delivery address as a Home, Building or Hospital type,
 * loads the customer's saved address from the server, and posts a new one. onCreateView wires the
 * views, starts the MapView, asks for location permission and reads the last known location;
 * updateMap then places a single draggable pin. When a drag ends, onMarkerDragEnd reverse-geocodes
 * the pin into str_address and fills some fields. The three tabs set str_saveas, which controls
 * the hints, whether ll_address is shown, which fields Save requires and how complite_address is
 * built before AddAddressTask sends it. GetSavedAddressTask overwrites the shared str_ fields and
 * str_saveas, then restyles the tabs.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class MangeAddressTwo extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener{

    /**
     * Rebuilt by the Save handler on every press and read by AddAddressTask as the "address"
     * parameter, so Save must build it before the task starts.
     */
    String complite_address;
    private Button  btnsave;
    private GoogleMap mMap;
    private MapView mMapView;
    /**
     * Position last passed to updateMap, set from the last known location. A pin drag does not
     * update it.
     */
    double latitude, longitude;
    private EditText et_customer_name, et_block_no, et_street, et_avenue, et_house_or_building_or_hospital_name, et_floor_or_wing, et_city, et_extra_details, et_apartment_or_room_no, et_recpient_number, et_country_code;
    /**
     * str_address is the prefix of every built address. It starts empty, is replaced by the
     * server's saved address, and is cleared and rebuilt after each pin drag. str_saveas holds the
     * selected type and is compared against HOME, BUILDING and HOSPITAL.
     */
    private String str_address = "", str_name, str_city, str_building_or_house, str_avenue, str_block_no, str_street, str_saveas, str_extra_details;
    private PerfumeMain mainActivity;
    private Utils utils;
    private String user_id;
    private String str_phone = "";
    private RelativeLayout maplayout;
    private int width, height;
    private Typeface typeface, typeface1;
    private SessionManagement sessionManagement;

    private LinearLayout homeaddr,otheraddr,workaddr,ll_address;
    private TextView hometitle,buildingtitle,hospitaltitle,savedelivery_title,txttitle;

    /**
     * Provider state and result of the latest fn_getlocation call. Both flags are refreshed on
     * every call.
     */
    Location location;
    private LocationManager locationManager;
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * These strings do two jobs: they are the tab identities in str_saveas and the address_type
     * value sent to the server. Server values are compared to them case-insensitively.
     */
    private String HOME="Home",BUILDING="Building",HOSPITAL="Hospital";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Every view lookup below depends on this layout, and the listeners and tasks use the
        // fields it fills, so nothing else in the fragment works before this method has run.
        View view = inflater.inflate(R.layout.activity_add_addressone, container, false);
        // The cast assumes the host activity is PerfumeMain. With any other host it throws
        // ClassCastException.
        mainActivity = (PerfumeMain) getActivity();

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // The medium face is used only for the Save button. The light face is used for all the
        // inputs and tab titles.
        typeface = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();

        // Home is the default until a tab is tapped or the saved-address response arrives.
        str_saveas = HOME;
        sessionManagement = new SessionManagement(mainActivity);
        // The customer id from the session goes with both server requests as user_id.
        user_id = sessionManagement.getUserDetails().get("customerid");

        maplayout = (RelativeLayout) view.findViewById(R.id.maplayout);
        // The map takes a quarter of the screen height. For example, 1920 px tall gives 480 px.
        maplayout.getLayoutParams().height = height / 4;

        mMapView = (MapView) view.findViewById(R.id.map);

        // MapView needs the host lifecycle forwarded to it. onCreate gets the saved state,
        // onResume lets it draw now, and getMapAsync later calls onMapReady with the GoogleMap.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        // True only when fine location is already granted. Otherwise a request starts and a grant
        // later reaches fn_getlocation through onRequestPermissionsResult. If the map is not ready
        // yet, updateMap only stores the coordinates, and onMapReady repeats the lookup.
        if (checkLocationPermission()){
            fn_getlocation();
        }

        ll_address = (LinearLayout)view. findViewById(R.id.ll_address);
        et_customer_name = (EditText) view.findViewById(R.id.et_customer_name);
        et_customer_name.setTypeface(typeface1);
        et_city = (EditText) view. findViewById(R.id.et_city);
        et_city.setTypeface(typeface1);
        et_block_no = (EditText)view. findViewById(R.id.et_block_no);
        et_block_no.setTypeface(typeface1);
        et_street = (EditText) view.findViewById(R.id.et_street);
        et_street.setTypeface(typeface1);
        et_avenue = (EditText) view.findViewById(R.id.et_avenue);
        et_avenue.setTypeface(typeface1);
        et_extra_details = (EditText) view.findViewById(R.id.et_extra_details);
        et_extra_details.setTypeface(typeface1);
        et_country_code = (EditText) view.findViewById(R.id.et_country_code);
        et_country_code.setTypeface(typeface1);

        et_house_or_building_or_hospital_name = (EditText) view. findViewById(R.id.et_house_or_building_or_hospital_name);
        et_house_or_building_or_hospital_name.setTypeface(typeface1);
        et_floor_or_wing = (EditText) view. findViewById(R.id.et_floor_or_wing);
        et_floor_or_wing.setTypeface(typeface1);
        et_apartment_or_room_no = (EditText) view. findViewById(R.id.et_apartment_or_room_no);
        et_apartment_or_room_no.setTypeface(typeface1);

        et_recpient_number = (EditText)view. findViewById(R.id.et_recpient_number);
        et_recpient_number.setTypeface(typeface1);
        // Name and phone are prefilled from the session's user details, so the customer can save
        // without typing them.
        et_recpient_number.setText(sessionManagement.getUserDetails().get("mobilenum"));

        et_customer_name.setText(sessionManagement.getUserDetails().get("name"));

        savedelivery_title = (TextView)view. findViewById(R.id.savedelivery_title);
        savedelivery_title.setTypeface(typeface1);
        hometitle = (TextView) view.findViewById(R.id.hometitle);
        hometitle.setTypeface(typeface1);
        buildingtitle = (TextView)view. findViewById(R.id.buildingtitle);
        buildingtitle.setTypeface(typeface1);
        hospitaltitle = (TextView)view. findViewById(R.id.hospitaltitle);
        hospitaltitle.setTypeface(typeface1);

        // These colours match the Home default: the selected tab is black with white text, and the
        // others are the reverse.
        hometitle.setBackgroundColor(Color.BLACK);
        hometitle.setTextColor(Color.WHITE);
        buildingtitle.setTextColor(Color.BLACK);
        hospitaltitle.setTextColor(Color.BLACK);
        buildingtitle.setBackgroundColor(Color.WHITE);
        hospitaltitle.setBackgroundColor(Color.WHITE);

        // This compares references, which holds here because str_saveas was assigned the HOME
        // field itself above. The Home type hides the extra section.
        if (str_saveas==HOME){
            ll_address.setVisibility(View.GONE);
        }


        btnsave = (Button) view.findViewById(R.id.btnsave);
        btnsave.setTypeface(typeface);
        // On every press Save builds complite_address for the current type, then checks the
        // required fields in order and shows a toast for the first empty one. It calls the service
        // only when all of them are filled.
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Each field is read once per press, so the address built and the checks made use
                // the same snapshot of the text.
                final String Street = et_street.getText().toString();
                final String avenue = et_avenue.getText().toString();
                final String houseno = et_house_or_building_or_hospital_name.getText().toString();
                final String floor = et_floor_or_wing.getText().toString();
                final String apparmentno = et_apartment_or_room_no.getText().toString();


                // One branch per address type, matched case-insensitively. If str_saveas holds
                // none of the three names, pressing Save does nothing until a tab is tapped.
                if (str_saveas.equalsIgnoreCase(HOME)) {
                    if (avenue.isEmpty()){
                        // complite_address is rebuilt from the current field text on every press,
                        // before validation, so the background task always sends the latest text.
                        // If neither a saved address nor a marker drag has set str_address, the
                        // first segment is empty.
                        complite_address = str_address +","+ Street +","+ houseno ;
                        Log.e("Apparnmt1", ""+complite_address);

                    }else {
                        complite_address = str_address +","+ Street +","+ avenue +","+ houseno ;
                        Log.e("Apparnmt1", ""+complite_address);
                    }
                    // Home requires street, house number, extra details and phone. The name and
                    // avenue fields are not checked.
                    if (Street.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_street, Toast.LENGTH_SHORT).show();
                    } else if (houseno.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_house, Toast.LENGTH_SHORT).show();
                    } else if (et_extra_details.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_extra_details, Toast.LENGTH_SHORT).show();
                    }else if (et_recpient_number.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_phone_no, Toast.LENGTH_SHORT).show();
                    } else {
                            addAddressServiceCall();
                    }
                }
                else if (str_saveas.equalsIgnoreCase(BUILDING)) {

                    // A Building address adds floor and apartment after the house or building
                    // name. For example, str_address "P", street "S", avenue empty, building "B",
                    // floor "3", apartment "12" gives "P,S,B,3,12".
                    if (avenue.isEmpty()){
                        complite_address = str_address +","+ Street +","+ houseno +","+ floor +","+ apparmentno;
                        Log.e("Apparnmt2",""+ complite_address);

                    }else {
                        complite_address = str_address +","+ Street +","+ avenue +","+ houseno +","+ floor +","+ apparmentno;
                        Log.e("Apparnmt2",""+ complite_address);
                    }

                    // Building requires street, building name, floor, apartment, extra details and
                    // phone, in that order. A missing name is not reported.
                    if (Street.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_street, Toast.LENGTH_SHORT).show();
                    } else if (houseno.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_buliding_name, Toast.LENGTH_SHORT).show();
                    } else if (floor.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_floor, Toast.LENGTH_SHORT).show();
                    } else if (apparmentno.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_apartment_no, Toast.LENGTH_SHORT).show();
                    }else if (et_extra_details.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_extra_details, Toast.LENGTH_SHORT).show();
                    }else if (et_recpient_number.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_phone_no, Toast.LENGTH_SHORT).show();
                    }
                    else {
                            addAddressServiceCall();
                    }

                }
                else if (str_saveas.equalsIgnoreCase(HOSPITAL)) {

                    // The four branches drop whichever of street and avenue is empty. For example,
                    // str_address "P", street empty, avenue "A", hospital "H", wing "2", room "5"
                    // takes the second branch and gives "P,A,H,2,5".
                    if (avenue.isEmpty() && Street.isEmpty()){
                        complite_address = str_address +","+ houseno +","+ floor +","+ apparmentno;
                        Log.e("Apparnmt3",""+ complite_address);
                    }else if (Street.isEmpty()){
                        complite_address = str_address +","+ avenue +","+ houseno +","+ floor +","+ apparmentno;
                        Log.e("Apparnmt3",""+ complite_address);
                    }else if (avenue.isEmpty()){
                        complite_address = str_address +","+ Street +","+ houseno +","+ floor +","+ apparmentno;
                        Log.e("Apparnmt3",""+ complite_address);
                    }else {
                        complite_address = str_address +","+ Street +","+ avenue +","+ houseno +","+ floor +","+ apparmentno;
                        Log.e("Apparnmt3",""+ complite_address);
                    }

                     // Street is not required for Hospital, matching its optional hints. The
                     // customer name is required only for this type.
                     if (houseno.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_hospital_name, Toast.LENGTH_SHORT).show();
                    } else if (floor.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_wing, Toast.LENGTH_SHORT).show();
                    } else if (apparmentno.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_room_no, Toast.LENGTH_SHORT).show();
                    } else if (et_extra_details.getText().toString().isEmpty()) {
                         Toast.makeText(getActivity(), R.string.empty_extra_details, Toast.LENGTH_SHORT).show();
                     } else if (et_recpient_number.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_phone_no, Toast.LENGTH_SHORT).show();
                    } else if (et_customer_name.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_name, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        addAddressServiceCall();
                    }

                }

            }
        });

        // The Home tab sets the type, restyles the tabs, hides ll_address and restores the Home
        // hints. Text already in the floor and apartment fields stays, but Home addresses never
        // include it.
        hometitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_saveas = HOME;
                hometitle.setBackgroundColor(Color.BLACK);
                hometitle.setTextColor(Color.WHITE);
                buildingtitle.setTextColor(Color.BLACK);
                hospitaltitle.setTextColor(Color.BLACK);
                buildingtitle.setBackgroundColor(Color.WHITE);
                hospitaltitle.setBackgroundColor(Color.WHITE);
                ll_address.setVisibility(View.GONE);
                et_block_no.setHint(R.string.block);
                et_street.setHint(R.string.street);
                et_house_or_building_or_hospital_name.setHint(R.string.house_no);

            }
        });
        // The Building tab shows ll_address and switches the hints to building, floor and
        // apartment wording.
        buildingtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_saveas = BUILDING;
                hometitle.setBackgroundColor(Color.WHITE);
                buildingtitle.setBackgroundColor(Color.BLACK);
                buildingtitle.setTextColor(Color.WHITE);
                hometitle.setTextColor(Color.BLACK);
                hospitaltitle.setTextColor(Color.BLACK);
                hospitaltitle.setBackgroundColor(Color.WHITE);
                ll_address.setVisibility(View.VISIBLE);
                et_house_or_building_or_hospital_name.setHint(R.string.building_no_or_name);
                et_floor_or_wing.setHint(R.string.floor);
                et_block_no.setHint(R.string.block);
                et_street.setHint(R.string.street);
                et_apartment_or_room_no.setHint(R.string.apartment_number);
            }
        });
        hospitaltitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check below is always true right after this assignment, so the Hospital tab
                // always clears the block field.
                str_saveas = HOSPITAL;

                if (str_saveas.equalsIgnoreCase(HOSPITAL)) {
                    et_block_no.setText("");
                }

                hometitle.setBackgroundColor(Color.WHITE);
                buildingtitle.setBackgroundColor(Color.WHITE);
                hospitaltitle.setBackgroundColor(Color.BLACK);
                hospitaltitle.setTextColor(Color.WHITE);
                hometitle.setTextColor(Color.BLACK);
                buildingtitle.setTextColor(Color.BLACK);
                ll_address.setVisibility(View.VISIBLE);
                // The block and street hints switch to their optional variants. The Hospital
                // validation above does not require street.
                et_block_no.setHint(R.string.block_op);
                et_street.setHint(R.string.street_op);
                et_house_or_building_or_hospital_name.setHint(R.string.hospital_name);
                et_floor_or_wing.setHint(R.string.wing);
                et_apartment_or_room_no.setHint(R.string.room_no);

            }
        });

        // The saved address is requested only after every view and listener is set up, because
        // onPostExecute restyles the tab views.
        getSavedAddressServiceCall();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is resumed after the fragment, paused before it, and destroyed before it, so
        // the map never outlives the fragment's own state.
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
        // Passes low-memory notice to the MapView so it can drop cached tiles.
        mMapView.onLowMemory();
    }


    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * When a drag ends, the pin position is reverse-geocoded and str_address is rebuilt from the
     * result plus current field text. This replaces any saved address prefix.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {

        // This compares references: it is true when str_saveas holds the HOME field itself, as set
        // by default, by the Home tab or after a non-true saved-address response.
        if (str_saveas == HOME){
            ll_address.setVisibility(View.GONE);
        }

        // These resets make the rebuilt str_address start from nothing, and keep a previous
        // feature name from carrying over when the new lookup has none.
        et_block_no.setText("");
        et_extra_details.setText("");
        str_address="";
        str_building_or_house="";
        str_extra_details="";
        LatLng latLng = marker.getPosition();
        double lat = latLng.latitude;
        double lang = latLng.longitude;
        Geocoder geocoder;
        // Locale.ENGLISH makes the returned locality and feature names English whatever the device
        // language is. getFromLocation blocks its thread until the lookup finishes, so it runs off
        // the main thread and the fields are filled when it comes back.
        geocoder = new Geocoder(getActivity(),Locale.ENGLISH);
        // The task gets the coordinates through execute and hands its address list to
        // onPostExecute on the main thread, where the views can be changed.
        new ReverseGeocodeTask(geocoder) {
            @Override
            protected void onPostExecute(List<Address> addresses) {
                // Only the first result is used. A null or empty list leaves the fields and
                // str_address cleared.
                if(addresses != null && addresses.size() > 0 ){
                    Address address = addresses.get(0);
                    String city = address.getSubLocality();
                    String state = address.getLocality();
                    // The feature name becomes the leading part of str_address with no comma
                    // before it. Locality fills the city field and sub-locality fills the street
                    // field.
                    str_building_or_house = address.getFeatureName();
                    str_city = address.getLocality();
                    str_street = address.getSubLocality();


                    // For example, feature "12", locality "C", sub-locality "D", house field "T",
                    // floor and room empty gives "12,C,D,T". With no feature name, the block field
                    // was emptied above, so it adds only text typed while the lookup ran.
                    if (str_building_or_house!=null) {
                        str_address=str_address+str_building_or_house;
                    } else {
                        if (!et_block_no.getText().toString().equals(""))
                            str_address=str_address+","+et_block_no.getText().toString();
                    }

                    if (str_city!=null) {
                        str_address=str_address+","+str_city;
                        et_city.setText(str_city);
                    }
                    else
                        str_address=str_address+","+et_city.getText().toString();

                    if (str_street!=null){
                        str_address=str_address+","+str_street;
                        et_street.setText(str_street);
                    } else {
                        if (!et_street.getText().toString().matches(""))
                            str_address=str_address+","+et_street.getText().toString();
                    }


                    // User-typed house, floor and room text is appended after the geocoded parts,
                    // each one only when it is non-empty.
                    if (!et_house_or_building_or_hospital_name.getText().toString().matches("")) {
                        str_address=str_address+","+et_house_or_building_or_hospital_name.getText().toString();
                    }

                    if (!et_floor_or_wing.getText().toString().matches("")) {
                        str_address=str_address+","+et_floor_or_wing.getText().toString();
                    }
                    if (!et_apartment_or_room_no.getText().toString().matches("")) {
                        str_address=str_address+","+et_apartment_or_room_no.getText().toString();
                    }

                    // Copies the geocoded feature name into the block field so the customer can
                    // see and edit it.
                    if (str_address!=null && str_building_or_house!=null)
                        et_block_no.setText(str_building_or_house);


                    Log.e("address",""+str_address);

                    Log.e("hose num or apt",""+str_building_or_house);

                    Log.e("avenue",""+str_avenue);

                }
            }
        }.execute(lat, lang);
    }

    private void calltoast(String msg) {
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the map so updateMap can draw on it, then repeats the location lookup, since the
     * first one may have run before the map existed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        fn_getlocation();

    }

    /**
     * Uses only last known locations, with no live updates. The network fix is applied first, then
     * a GPS fix, if present, calls updateMap again and wins. With neither provider enabled, or
     * with no cached fix, the map is left unchanged.
     */
    private void fn_getlocation() {

        locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);

        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnable || isNetworkEnable) {

            if (isNetworkEnable) {
                location = null;
                // Returning here without either location permission also skips the GPS branch
                // below.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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

            if (isGPSEnable) {

                Log.e("isGPSEnable block", "isGPSEnable block");

                location = null;
                // Without either permission the empty branch skips the GPS lookup quietly.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                } else {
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
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request,
     * first showing an explanation dialog when Android asks for one, and returns false. The grant
     * result then arrives asynchronously.
     */
    public boolean checkLocationPermission() {
        boolean returnvalue = false;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            //Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                //Prompt the user once explanation has been shown

                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.location_permission))
                        .setMessage(getResources().getString(R.string.location_permission_msg))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The fragment's own requestPermissions is used so the result
                                // comes back to this fragment's onRequestPermissionsResult.
                                // Dismissing the dialog without "ok" never sends the request.
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);

                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            returnvalue = true;
        }


        return returnvalue;
    }

    /**
     * A grant reloads the location. A denial or a cancelled request, which gives empty arrays,
     * closes the screen through the activity's back handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, load the current location
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        fn_getlocation();

                    }

                } else {
                    // permission denied, leave this screen
                    mainActivity.onBackPressed();

                }
            }

        }
    }



    /**
     * Always stores the coordinates. It draws only when the map is ready: clear removes the
     * previous pin so just one remains, the camera centres on the point and then animates to zoom
     * 15, and the drag listener is registered so pin moves reach onMarkerDragEnd.
     */
    public void updateMap(double lat , double lng) {

        latitude = lat;
        longitude = lng;

        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(latitude, longitude);
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_icon));
        options.draggable(true);
        if (mMap!=null){
            mMap.clear();
            Marker m;
            m = mMap.addMarker(options);
            // The tag is set to 1 on each new pin and is not read in this class.
            m.setTag(1);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setOnMarkerDragListener(this);
        }

    }

    /**
     * Starts the upload only when Utils reports a connection. Otherwise a toast is shown and
     * nothing is sent.
     */
    private void addAddressServiceCall() {

        if (Utils.isNetworkAvailable(mainActivity)) {
            new AddAddressTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Checks connectivity the same way before the saved-address request.
     */
    private void getSavedAddressServiceCall() {
        if (Utils.isNetworkAvailable(mainActivity)) {
            new GetSavedAddressTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Fetches the customer's saved address. A progress dialog is shown before the request and
     * dismissed on every result, including null.
     */
    private class GetSavedAddressTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> postDataParams = new HashMap<>();
            final String key = StringConstants.APIKEY;
            postDataParams.put(key, StringConstants.APIVALUE);
            postDataParams.put("user_id", user_id);
            // The request posts the API key pair and user_id. A null result is treated as no
            // response in onPostExecute.
            JSONObject jsonObject = postreq.postData(postDataParams, StringConstants.BASE_URL + StringConstants.SAVEDADDADDRESS_URL);
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            utils.dismissDialog();
            Log.e("saved Address response", "" + jsonObject);
            if (jsonObject != null) {
                // The status is compared as the text "true", ignoring case. optString gives an
                // empty string for a missing key, so absent fields become empty and not null.
                if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                    JSONObject resultObject = jsonObject.optJSONObject("user_address");
                    str_address = resultObject.optString("address");
                    str_name = resultObject.optString("name");
                    str_avenue = resultObject.optString("landmark");
                    str_building_or_house = resultObject.optString("flatno");
                    // The type comes from the server as given. If it matches none of the three
                    // names, no tab is highlighted and Save ignores presses until a tab is tapped.
                    str_saveas = resultObject.optString("address_type");
                    str_phone = resultObject.optString("phone_number");
                    str_extra_details = resultObject.optString("extra_details");

                    // Only a non-blank saved address restyles the tabs. The field text itself is
                    // not filled, and str_address becomes the prefix of the next saved address.
                    if (str_address.trim().length() > 0) {
                        updateAddressInUi();
                    }
                } else {
                    // After a non-true status, Home stays the type, as the tab shown selected says.
                    str_address = str_building_or_house = str_phone = str_extra_details = "";
                    str_saveas = HOME;
                }

            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }
        }
    }

    /**
     * Applies the styling, ll_address visibility and hints for the current str_saveas, matching
     * what the tab listeners do. It changes no field text except clearing the block field for
     * Hospital.
     */
    private void updateAddressInUi() {

        if (str_saveas.equalsIgnoreCase(HOME)) {
            hometitle.setBackgroundColor(Color.BLACK);
            hometitle.setTextColor(Color.WHITE);
            buildingtitle.setBackgroundColor(Color.WHITE);
            buildingtitle.setTextColor(Color.BLACK);
            hospitaltitle.setTextColor(Color.BLACK);
            hospitaltitle.setBackgroundColor(Color.WHITE);
            ll_address.setVisibility(View.GONE);
            et_house_or_building_or_hospital_name.setHint(R.string.house_no);
        }
        else if (str_saveas.equalsIgnoreCase(BUILDING)) {
            hometitle.setBackgroundColor(Color.WHITE);
            buildingtitle.setBackgroundColor(Color.BLACK);
            hometitle.setTextColor(Color.BLACK);
            hospitaltitle.setTextColor(Color.BLACK);
            buildingtitle.setTextColor(Color.WHITE);
            hospitaltitle.setBackgroundColor(Color.WHITE);
            ll_address.setVisibility(View.VISIBLE);
            et_house_or_building_or_hospital_name.setHint(R.string.building_no_or_name);
            et_floor_or_wing.setHint(R.string.floor);
            et_apartment_or_room_no.setHint(R.string.apartment_number);

        }
        else if (str_saveas.equalsIgnoreCase(HOSPITAL)) {

            if (str_saveas.equalsIgnoreCase(HOSPITAL)) {
                et_block_no.setText("");
            }

            hometitle.setBackgroundColor(Color.WHITE);
            buildingtitle.setBackgroundColor(Color.WHITE);
            hospitaltitle.setBackgroundColor(Color.BLACK);
            hospitaltitle.setTextColor(Color.WHITE);
            hometitle.setTextColor(Color.BLACK);
            buildingtitle.setTextColor(Color.BLACK);
            ll_address.setVisibility(View.VISIBLE);
            et_house_or_building_or_hospital_name.setHint(R.string.hospital_name);
            et_floor_or_wing.setHint(R.string.wing);
            et_apartment_or_room_no.setHint(R.string.room_no);


        }


    }

    /**
     * Posts the address built by the Save handler. The request and its progress dialog follow the
     * same pattern as GetSavedAddressTask.
     */
    private class AddAddressTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> postDataParams = new HashMap<>();
            final String key = StringConstants.APIKEY;
            postDataParams.put(key, StringConstants.APIVALUE);
            postDataParams.put("user_id", user_id);
            postDataParams.put("name", et_customer_name.getText().toString());
            postDataParams.put("address", complite_address);
            // flatno and landmark come from the str_ fields set by the server response or the
            // geocoder, not from the current house and avenue input.
            postDataParams.put("flatno", str_building_or_house);
            postDataParams.put("landmark", str_avenue);
            postDataParams.put("address_type", str_saveas);
            // Country code and number are joined with one space. For example, "+1" and "5550100"
            // give "+1 5550100".
            postDataParams.put("phone_number", et_country_code.getText().toString() + " " + et_recpient_number.getText().toString());

            postDataParams.put("extra_details", ""+ et_extra_details.getText().toString());

            JSONObject jsonObject = postreq.postData(postDataParams, StringConstants.BASE_URL + StringConstants.ADDADDRESS_URL);
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            utils.dismissDialog();
            Log.e("Add Address response", "" + jsonObject);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");

                String msg;
                // Language "0" shows the "message" text. Any other value shows "message_ar".
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")){
                     msg = jsonObject.optString("message");
                }else {
                     msg = jsonObject.optString("message_ar");
                }
                // The server message is shown whatever the status, and the form stays open after
                // the upload.
                Toast.makeText(mainActivity,msg,Toast.LENGTH_LONG).show();

            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }
        }
    }

}
