/*
 * Lets a signed-in customer drop a pin on a map and save one delivery address of type Home,
 * Building or Hospital to the server. On start it asks for fine location, puts a draggable pin at
 * the last known network or GPS fix, and fetches the customer's saved address so the type tabs can
 * match it. Dropping the pin reverse-geocodes the point into str_address and prefills city, street
 * and block. Saving checks the fields the selected type needs, joins str_address with the typed
 * parts into complite_address and posts it; a true status closes the screen. str_saveas,
 * str_address and str_house are shared by the tabs, the geocoder callback, both network tasks and
 * the save button, so whichever writes last wins.
 */
package com.torrorex.aromatus;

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
import com.google.android.gms.maps.UiSettings;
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
 * Implements the map-ready callback and the marker drag listener itself, so updateMap can register
 * this activity and receive onMarkerDragEnd for the pin it places.
 */
public class AddAddressTwo extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    private ImageView imgback ;
    private EditText et_city;
    private EditText et_block_no;
    private EditText et_street;
    private EditText et_avenue;
    private EditText et_extra_details;
    private EditText et_country_code;
    private EditText et_house_or_building_or_hospital_name;
    private EditText et_floor_or_wing;
    private EditText et_apartment_or_room_no;
    private EditText et_customer_name;
    private EditText et_recpient_number;
    private LinearLayout ll_address;
    private TextView txttitle;
    /**
     * typeface (medium) is used for the title and the save button, typeface1 (light) for the input
     * fields and the type tabs.
     */
    private Typeface typeface,typeface1;
    private RelativeLayout maplayout;
    private TextView savedelivery_title,hometitle,buildingtitle,hospitaltitle;
    private GoogleMap mMap;
    /**
     * Screen size in pixels, read once in onCreate; only height is used, to size the map area.
     */
    private int width,height;
    private SessionManagement sessionManagement;
    private String user_id;
    /**
     * Selected address type: HOME, BUILDING or HOSPITAL from the tabs, or the server's
     * address_type after loading. It picks the validation branch on save and is sent as
     * address_type.
     */
    private String str_saveas;
    private Button btnsave;
    /**
     * Only str_address and str_phone start with a value. The other strings stay null until the
     * saved-address request or a marker drag sets them.
     */
    private String str_address="",str_house,str_landmark,str_name,str_phone="";
    /**
     * HOME, BUILDING and HOSPITAL are the type labels compared case-insensitively on save and in
     * updateAddressInUi. str_city and str_street hold the locality and sub-locality from the last
     * reverse geocode. str_extra_details is cleared by a drag and set from the saved address.
     */
    private String HOME = "Home", BUILDING = "Building",HOSPITAL = "Hospital",str_city,str_block_no,str_street,str_extra_details;
    private Utils utils;
    /**
     * Full address text that the save button builds before its checks, and that AddAddressTask
     * reads as the address parameter.
     */
    String complite_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_addresstwo);
        getSupportActionBar().hide();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Both fonts are loaded from the app assets once and reused for every styled view below.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();
        str_saveas = HOME;
        sessionManagement = new SessionManagement(AddAddressTwo.this);
        HashMap<String, String> user = sessionManagement.getUserDetails();
        // customerid from the session is sent as user_id in both requests; HashMap.get returns
        // null if the key is absent.
        user_id = user.get("customerid");

        maplayout = (RelativeLayout) findViewById(R.id.maplayout);
        // The map area gets a quarter of the screen height, e.g. a 1920 px tall screen gives 480
        // px.
        maplayout.getLayoutParams().height = height / 4;


        SupportMapFragment mapFragment =   (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
         // The map loads asynchronously; until onMapReady sets mMap, updateMap only records
         // coordinates and draws nothing.
         mapFragment.getMapAsync(this);

        // Reads the last fix now only if fine location is already granted; otherwise the answer to
        // the request arrives in onRequestPermissionsResult. If the map is not ready yet, this
        // call places no pin and onMapReady repeats it.
        if (checkLocationPermission())
        {
            fn_getlocation();
        }


        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        imgback = (ImageView) findViewById(R.id.back);
        txttitle = (TextView) findViewById(R.id.titlebuy);

        txttitle.setText(getResources().getString(R.string.address));
        txttitle.setTypeface(typeface);

        et_customer_name = (EditText) findViewById(R.id.et_customer_name);
        et_customer_name.setTypeface(typeface1);

        et_city = (EditText) findViewById(R.id.et_city);
        et_city.setTypeface(typeface1);

        et_block_no = (EditText) findViewById(R.id.et_block_no);
        et_block_no.setTypeface(typeface1);

        et_street = (EditText) findViewById(R.id.et_street);
        et_street.setTypeface(typeface1);

        et_avenue = (EditText) findViewById(R.id.et_avenue);
        et_avenue.setTypeface(typeface1);

        et_extra_details = (EditText) findViewById(R.id.et_extra_details);
        et_extra_details.setTypeface(typeface1);

        et_country_code = (EditText) findViewById(R.id.et_country_code);
        et_country_code.setTypeface(typeface1);

        et_house_or_building_or_hospital_name = (EditText) findViewById(R.id.et_house_or_building_or_hospital_name);
        et_house_or_building_or_hospital_name.setTypeface(typeface1);

        et_floor_or_wing = (EditText) findViewById(R.id.et_floor_or_wing);
        et_floor_or_wing.setTypeface(typeface1);

        et_apartment_or_room_no = (EditText) findViewById(R.id.et_apartment_or_room_no);
        et_apartment_or_room_no.setTypeface(typeface1);

        et_recpient_number = (EditText) findViewById(R.id.et_recpient_number);
        et_recpient_number.setTypeface(typeface1);
        // Recipient phone and name are prefilled from the stored session details and stay editable
        // before saving.
        et_recpient_number.setText(sessionManagement.getUserDetails().get("mobilenum"));
        et_customer_name.setText(sessionManagement.getUserDetails().get("name"));


        savedelivery_title = (TextView) findViewById(R.id.savedelivery_title);
        savedelivery_title.setTypeface(typeface1);
        hometitle = (TextView) findViewById(R.id.hometitle);
        hometitle.setTypeface(typeface1);
        buildingtitle  = (TextView) findViewById(R.id.buildingtitle);
        buildingtitle.setTypeface(typeface1);
        hospitaltitle = (TextView) findViewById(R.id.hospitaltitle);
        hospitaltitle.setTypeface(typeface1);

        // Home is the starting tab, so it is drawn white on black and the other two black on
        // white, matching str_saveas set above.
        hometitle.setBackgroundColor(Color.BLACK);
        hometitle.setTextColor(Color.WHITE);
        buildingtitle.setTextColor(Color.BLACK);
        hospitaltitle.setTextColor(Color.BLACK);
        buildingtitle.setBackgroundColor(Color.WHITE);
        hospitaltitle.setBackgroundColor(Color.WHITE);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

// str_saveas holds the HOME constant at this point, so ll_address starts hidden, as the Home
// layout needs.
if((str_saveas==HOME)){
    ll_address.setVisibility(View.GONE);
}


        btnsave = (Button) findViewById(R.id.btnsave);
        btnsave.setTypeface(typeface);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five typed values feed both complite_address and the checks below. Empty
                // optional parts are left out of the join only where a branch tests for them.
                String Street=et_street.getText().toString();
                String avenue=et_avenue.getText().toString();
                String houseno=et_house_or_building_or_hospital_name.getText().toString();
                String floor=et_floor_or_wing.getText().toString();
                String apparmentno=et_apartment_or_room_no.getText().toString();



                // Home requires street, house number, extra details and phone, checked in that
                // order; the first empty one shows its toast and nothing is sent.
                if(str_saveas.equalsIgnoreCase(HOME)) {
                    if(avenue.isEmpty()){
                        // Example: str_address "12,City,Area", street "Main", no avenue, house "7"
                        // gives "12,City,Area,Main,7". The join runs before the checks, so a
                        // failed check leaves a value that the next press rebuilds anyway.
                        complite_address=str_address+","+Street+","+ houseno;
                        Log.e("Apparnmt1",""+complite_address);
                    }else{
                        complite_address=str_address+","+Street+","+avenue+","+ houseno;
                        Log.e("Apparnmt1",""+complite_address);
                    }

                    if (Street.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_street, Toast.LENGTH_SHORT).show();

                    }else if (houseno.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_house, Toast.LENGTH_SHORT).show();
                    }  else if (et_extra_details.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_extra_details, Toast.LENGTH_SHORT).show();
                    }else if (et_recpient_number.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_phone_no, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        addAddressServiceCall();
                    }
                }
                else if(str_saveas.equalsIgnoreCase(BUILDING))
                {
                    if(avenue.isEmpty()){
                        complite_address=str_address+","+Street+","+ houseno+","+floor+","+apparmentno;
                        Log.e("Apparnmt2",""+complite_address);
                    }else{
                        complite_address=str_address+","+ Street+","+avenue+","+ houseno+","+floor+","+apparmentno;
                        Log.e("Apparnmt2",""+complite_address);
                    }

                    if (Street.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_street, Toast.LENGTH_SHORT).show();

                    } else if (houseno.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_buliding_name, Toast.LENGTH_SHORT).show();
                    } else if (floor.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_floor, Toast.LENGTH_SHORT).show();
                    } else if (apparmentno.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_apartment_no, Toast.LENGTH_SHORT).show();
                    } else if (et_extra_details.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_extra_details, Toast.LENGTH_SHORT).show();
                    }   else if (et_recpient_number.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_phone_no, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        addAddressServiceCall();
                    }
                }else if(str_saveas.equalsIgnoreCase(HOSPITAL))
                {
                    // street and avenue are optional for a hospital
                    if(avenue.isEmpty()&&Street.isEmpty()){
                        complite_address=str_address+","+houseno+","+floor+","+apparmentno;
                        Log.e("Apparnmt3",""+complite_address);
                    }else if(Street.isEmpty()){
                        complite_address=str_address+","+avenue+","+ houseno+","+floor+","+apparmentno;
                        Log.e("Apparnmt3",""+complite_address);
                    }else if(avenue.isEmpty()){
                        complite_address=str_address+","+Street+","+ houseno+","+floor+","+apparmentno;
                        Log.e("Apparnmt3",""+complite_address);
                    }else {
                        complite_address = str_address + "," + Street + "," + avenue + "," + houseno + "," + floor + "," + apparmentno;
                        Log.e("Apparnmt3", "" + complite_address);
                    }

                    // Hospital does not require street but is the only type that also requires the
                    // customer name, checked last.
                    if (houseno.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_hospital_name, Toast.LENGTH_SHORT).show();
                    } else if (floor.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_wing, Toast.LENGTH_SHORT).show();
                    } else if (apparmentno.isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_room_no, Toast.LENGTH_SHORT).show();
                    } else if (et_extra_details.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_extra_details, Toast.LENGTH_SHORT).show();
                    }else if (et_recpient_number.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_phone_no, Toast.LENGTH_SHORT).show();
                    }
                    else if (et_customer_name.getText().toString().isEmpty()) {
                        Toast.makeText(AddAddressTwo.this, R.string.empty_name, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        addAddressServiceCall();
                    }
                }

            }
        });

        // Home tab: select HOME, repaint the tabs and hide ll_address. The floor and apartment
        // hints are left as they were, since that section is hidden for Home.
        hometitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Building tab: select BUILDING, show ll_address and set the building, floor and apartment
        // hints.
        buildingtitle .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = BUILDING;
                hometitle.setBackgroundColor(Color.WHITE);
                buildingtitle.setBackgroundColor(Color.BLACK);
                buildingtitle.setTextColor(Color.WHITE);
                hometitle.setTextColor(Color.BLACK);
                hospitaltitle.setTextColor(Color.BLACK);
                hospitaltitle.setBackgroundColor(Color.WHITE);
                ll_address.setVisibility(View.VISIBLE);
                et_block_no.setHint(R.string.block);
                et_street.setHint(R.string.street);
                et_house_or_building_or_hospital_name.setHint(R.string.building_no_or_name);
                et_floor_or_wing.setHint(R.string.floor);
                et_apartment_or_room_no.setHint(R.string.apartment_number);
            }
        });

        // Hospital tab: select HOSPITAL, clear any block text (onMarkerDragEnd also keeps block
        // empty for this type), show ll_address and switch block and street to the block_op and
        // street_op hints.
        hospitaltitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_saveas = HOSPITAL;
                if (str_saveas.equalsIgnoreCase(HOSPITAL))
                    et_block_no.setText("");
                hometitle.setBackgroundColor(Color.WHITE);
                buildingtitle.setBackgroundColor(Color.WHITE);
                hospitaltitle.setBackgroundColor(Color.BLACK);
                hospitaltitle.setTextColor(Color.WHITE);
                hometitle.setTextColor(Color.BLACK);
                buildingtitle.setTextColor(Color.BLACK);
                ll_address.setVisibility(View.VISIBLE);
                et_block_no.setHint(R.string.block_op);
                et_street.setHint(R.string.street_op);
                et_house_or_building_or_hospital_name.setHint(R.string.hospital_name);
                et_floor_or_wing.setHint(R.string.wing);
                et_apartment_or_room_no.setHint(R.string.room_no);
            }
        });
        // Loads the saved address only after the views and tab listeners exist, because its
        // callback repaints those tabs and hints.
        getSavedAddressServiceCall();
    }



    /**
     * Drag start and in-progress moves do nothing; only the final position is reverse-geocoded.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Runs when the pin is dropped. Block, extra details and the earlier str_address, str_house
     * and str_extra_details are cleared first, so the new lookup builds the address from scratch.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {

        if (str_saveas == HOME) {
            ll_address.setVisibility(View.GONE);
        }

        et_block_no.setText("");
        et_extra_details.setText("");
        str_address = "";
        str_house = "";
        str_extra_details = "";
        LatLng point = marker.getPosition();
        double latitude = point.latitude;          // Getting latitude from LatLng point
        double longitude = point.longitude;
        // Locale.ENGLISH makes the geocoder return English place names whatever the device
        // language is.
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        // The lookup runs off the main thread and fills the fields when it comes back. Only the
        // first match is requested. A failed, null or empty result leaves str_address empty and
        // the cleared fields empty.
        new ReverseGeocodeTask(geocoder) {
            @Override
            protected void onPostExecute(List<Address> addresses) {
                if (null != addresses && addresses.size() > 0) {
                    Address returnedAddress = addresses.get(0);

                    // The feature name goes into str_house, which AddAddressTask sends as flatno;
                    // locality and sub-locality become city and street.
                    str_house = returnedAddress.getFeatureName(); //feature name is house no
                    str_city = returnedAddress.getLocality();
                    str_street = returnedAddress.getSubLocality();
                    // The address starts with the feature name, or else with a comma and any block
                    // text. Example: feature "12", locality "City", no sub-locality, street field
                    // "Main" gives "12,City,Main"; with no feature and empty block it starts
                    // ",City".
                    if (str_house != null)
                        str_address = str_address + str_house;
                    else if (!et_block_no.getText().toString().equals(""))
                        str_address = str_address + "," + et_block_no.getText().toString();

                    // City is appended in either case, from the geocoder or else from the current
                    // field, so an empty city field adds a bare comma.
                    if (str_city != null) {
                        str_address = str_address + "," + str_city;
                        et_city.setText(str_city);
                    } else
                        str_address = str_address + "," + et_city.getText().toString();

                    // A geocoded street also overwrites the street field. The street and the three
                    // detail fields are appended only when non-empty.
                    if (str_street != null) {
                        str_address = str_address + "," + str_street;
                        et_street.setText(str_street);
                    } else if (!et_street.getText().toString().matches(""))
                        str_address = str_address + "," + et_street.getText().toString();

                    if (!et_house_or_building_or_hospital_name.getText().toString().matches(""))
                        str_address = str_address + "," + et_house_or_building_or_hospital_name.getText().toString();

                    if (!et_floor_or_wing.getText().toString().matches(""))
                        str_address = str_address + "," + et_floor_or_wing.getText().toString();

                    if (!et_apartment_or_room_no.getText().toString().matches(""))
                        str_address = str_address + "," + et_apartment_or_room_no.getText().toString();

                    // Block gets the feature name for Home and Building; for Hospital it is kept
                    // empty. With no feature name the block field is not touched.
                    if (str_address != null) {
                            if (str_house !=null)
                        if (str_saveas.equalsIgnoreCase(HOSPITAL)) {
                            et_block_no.setText("");
                        } else {
                            et_block_no.setText(str_house);
                        }
                    }

                    Log.e("address", "" + str_address);
                    Log.e("hose num or apt", "" + str_house);
                    Log.e("landmark", "" + str_landmark);
                }
            }
        }.execute(latitude, longitude);
    }

    /**
     * Last fix read by fn_getlocation, and the coordinates most recently passed to updateMap.
     */
    Location location;
    double latitude;
    double longitude;
    /**
     * Provider states as read on the last fn_getlocation call.
     */
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    private LocationManager locationManager;

    /**
     * Stores the map and reads the location again, since a fix found in onCreate could not be
     * drawn while mMap was still null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
         fn_getlocation();
    }

    /**
     * Reads the last known fix from the network provider, then from GPS, and moves the pin to each
     * fix found, so a GPS fix wins when both exist. Nothing happens when both providers are off.
     * No live updates are requested, so a device with no cached fix gets no pin until the user
     * acts.
     */
    private void fn_getlocation() {
        locationManager = (LocationManager)
                getApplicationContext().getSystemService(LOCATION_SERVICE);


        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnable && !isNetworkEnable) {
        } else {
            if (isNetworkEnable) {
                location = null;
                // Returns only when neither fine nor coarse location is granted; having either one
                // is enough to read the cached fix.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if (locationManager != null) {


                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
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
     * Returns true only when fine location is already granted. Otherwise it asks for it, first
     * through an explanation dialog if the system says one should be shown, and returns false; the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        boolean isenable = false;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.location_permission))
                        .setMessage(getResources().getString(R.string.location_permission_msg))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(AddAddressTwo.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        }).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            isenable = true;
        }
        return isenable;
    }

    /**
     * Request code used by both permission requests and matched in onRequestPermissionsResult.
     */
    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * A denied or cancelled request (empty grantResults) closes the screen; a grant reads the
     * location and places the pin.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();

                } else {
                    if (ContextCompat.checkSelfPermission(AddAddressTwo.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        fn_getlocation();
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps one pin: clear removes earlier markers before the draggable pin is added, then the
     * camera centres on the point and zooms to level 15. Registering this activity as drag
     * listener makes onMarkerDragEnd fire when the pin is moved. Without a map, only latitude and
     * longitude are updated.
     */
    public void updateMap(double lat, double lng) {
        latitude = lat;
        longitude = lng;

        MarkerOptions  markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(latitude, longitude);
        // Set marker position
        markerOptions.position(latLng);
        // Set marker icon
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_icon));
        markerOptions.draggable(true);


        if (mMap != null) {
            mMap.clear();
            Marker marker = mMap.addMarker(markerOptions);
            marker.setTag(1);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            UiSettings mUiSettings = mMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(true);
            mMap.setOnMarkerDragListener(this);
        }
    }


    /**
     * Short toast helper for plain message strings.
     */
    private void calltoast(String Msg) {
        Toast.makeText(AddAddressTwo.this, Msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends only when Utils reports a network; otherwise it shows the no-internet message and the
     * typed fields stay as they are.
     */
    private void addAddressServiceCall() {
        if (Utils.isNetworkAvailable(AddAddressTwo.this)) {
            new AddAddressTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Posts the address to ADDADDRESS_URL, with a progress dialog shown before the request and
     * dismissed when the result comes back.
     */
    private class AddAddressTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(AddAddressTwo.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            params.put("name", et_customer_name.getText().toString());
            // address is complite_address as built by the save button on this press.
            params.put("address", complite_address);
            // flatno is str_house: the geocoded feature name, the saved flatno, or null if neither
            // a drag nor the saved-address load set it. landmark is always sent empty.
            params.put("flatno", str_house);
            params.put("landmark", "");
            // address_type is str_saveas as it stands, so a type loaded from the server is sent
            // back with the server's own letter case.
            params.put("address_type", str_saveas);
            params.put("phone_number", et_recpient_number.getText().toString());
            params.put("extra_details", et_extra_details.getText().toString());
            // The request result goes to onPostExecute; null there is treated as the server not
            // responding.
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.ADDADDRESS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Add Address response", "" + json);
            if (json != null) {
                String str_status = json.optString("status");
                String message;
                // Language "0" shows message, any other value shows message_ar; a missing key
                // gives an empty toast, since optString returns "".
                if(sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                }else {
                    message = json.optString("message_ar");
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // Only a status of "true", in any case, closes the screen; otherwise the user
                // stays and can correct the fields.
                if (str_status.equalsIgnoreCase("true")) {
                    finish();
                }
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }

    /**
     * Same network check as addAddressServiceCall; without a network the screen keeps the Home
     * defaults.
     */
    private void getSavedAddressServiceCall() {
        if (Utils.isNetworkAvailable(AddAddressTwo.this)) {
            new GetSavedAddressTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Fetches the customer's saved address for user_id. Its values go into the shared fields, so a
     * later save or drag builds on them.
     */
    private class GetSavedAddressTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(AddAddressTwo.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<String, String>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.SAVEDADDADDRESS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("saved Address response", "" + json);
            if (json != null) {
                String str_status = json.optString("status");
                if (str_status.equalsIgnoreCase("true")) {
                    // The saved values overwrite str_saveas, so the required fields and the
                    // address_type sent on save follow the saved type once the tabs show it.
                    JSONObject user_address = json.optJSONObject("user_address");
                    // The server's address becomes the prefix the save button joins typed parts
                    // onto, even if the pin is never dragged.
                    str_address = user_address.optString("address");
                    str_name = user_address.optString("name");
                    str_landmark = user_address.optString("landmark");
                    str_house = user_address.optString("flatno");
                    str_saveas = user_address.optString("address_type");
                    str_phone = user_address.optString("phone_number");
                    str_extra_details= user_address.optString("extra_details");

                    // The tabs are repainted only when address, flatno, phone and extra details
                    // are all non-blank. Otherwise the type used for saving stays Home, as the tabs
                    // show.
                    if (str_address.trim().length() > 0 && str_house.trim().length() > 0 && str_phone.trim().length() > 0 && str_extra_details.trim().length() > 0) {
                        updateAddressInUi();
                    } else {
                        str_saveas = HOME;
                    }

                } else {
                    str_address = "";
                    str_landmark = "";
                    str_house = "";
                    // keep the type shown as selected so saving still works
                    str_saveas = HOME;
                }
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }

    /**
     * Repaints the tabs, ll_address and hints for str_saveas; it writes none of the saved text
     * into the fields.
     */
    private void updateAddressInUi() {

        // The match ignores case, so "home" from the server also selects Home. A type matching
        // none of the three leaves the screen unchanged.
        if (str_saveas.equalsIgnoreCase(HOME)) {
            hometitle.setBackgroundColor(Color.BLACK);
            hometitle.setTextColor(Color.WHITE);
            buildingtitle.setBackgroundColor(Color.WHITE);
            buildingtitle.setTextColor(Color.BLACK);
            hospitaltitle.setTextColor(Color.BLACK);
            hospitaltitle.setBackgroundColor(Color.WHITE);
            ll_address.setVisibility(View.GONE);
            et_house_or_building_or_hospital_name.setHint(R.string.house_no);
        }  else if (str_saveas.equalsIgnoreCase(BUILDING)) {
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
            // As on the Hospital tab, the block field is emptied before the Hospital hints are
            // set.
            if (str_saveas.equalsIgnoreCase(HOSPITAL))
                et_block_no.setText("");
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


}
