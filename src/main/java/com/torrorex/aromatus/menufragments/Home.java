/*
 * Loads nearby vendors from the server and shows them in a vertical list, with the same entries
 * also feeding the search bar's suggestions. The loading path starts in onCreateView: once fine
 * location permission is held, the last known position is read and sent to the server by
 * ServiceProviderTask. On each resume the shared status Utils.homeFilterStatus is checked: "reset"
 * reloads the full list, and any other value except "empty" is sent as a filter type through
 * FiltersTask. Both tasks fill the two parallel model lists, then attach fresh adapters and toggle
 * the empty-data message.
 */
package com.torrorex.aromatus.menufragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.FilterActivity;
import com.torrorex.aromatus.PerfumeMain;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.adapters.ProductsAdapter;
import com.torrorex.aromatus.adapters.ServiceProviderSearchAdapter;
import com.torrorex.aromatus.dataModel.ServiceProviderModel;
import com.torrorex.aromatus.dataModel.ServiceProviderSearchModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment {
    private TextView emptydata_txt;

    AutoCompleteTextView search;
    ImageView filterbtn;
    RecyclerView products;
    /**
     * Two parallel lists with one entry per vendor, added in the same order: the first backs the
     * RecyclerView, the second backs the search suggestions.
     */
    ArrayList<ServiceProviderModel> providerModelsList=null;
    ArrayList<ServiceProviderSearchModel> providerSearchModelList=null;


    /**
     * Replaced by new instances after every load rather than notified of changes, so the adapter
     * and list a view holds always match the latest response.
     */
    private ServiceProviderSearchAdapter providerSearchAdapter=null;
    private   ProductsAdapter productsAdapter=null;

    PerfumeMain mainActivity;
    Typeface typeface, typeface1;
    private Utils utils;
    /**
     * Copied from Utils.homeFilterStatus in onResume just before FiltersTask runs, and sent as its
     * "type" parameter.
     */
    private String filterType;
    /**
     * Four localized labels handed to FilterActivity as its choices; built once for each created
     * view.
     */
    private ArrayList<String> homefilterList;

    //location
    public static  final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Default to 0.0 and keep the last values found; if no fix is ever read, the request sends
     * "0.0" for both.
     */
    double latitude, longitude;
    Location location;
    private LocationManager locationManager;
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PerfumeMain, otherwise this cast throws; the stored reference is
        // later used for assets, toasts, adapters and the back action.
        mainActivity = (PerfumeMain) getActivity();
        typeface = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homeui, container, false);

        // Created before any task can start, because both tasks' onPreExecute and onPostExecute
        // use this instance for the progress dialog.
        utils=new Utils();
        providerModelsList=new ArrayList<>();
        providerSearchModelList=new ArrayList<>();

        // Cleared on each new view so a value left from earlier does not trigger a load on the
        // first onResume; only a change made before a later resume does.
        Utils.homeFilterStatus="empty";


        // filter list
        homefilterList=new ArrayList<>();
        homefilterList.add(getResources().getString(R.string.Offers));
        homefilterList.add(getResources().getString(R.string.Womens));
        homefilterList.add(getResources().getString(R.string.Mens));
        homefilterList.add(getResources().getString(R.string.Unisex));


        search = (AutoCompleteTextView) view.findViewById(R.id.search_bar_home);

        search.setTypeface(typeface1);
        filterbtn = (ImageView) view.findViewById(R.id.image);
        products = (RecyclerView) view.findViewById(R.id.prdList);

        // Opens the filter screen with a title and the four labels; this fragment reacts to the
        // choice only through Utils.homeFilterStatus on its next resume.
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Home.this.getActivity(), FilterActivity.class);
                intent.putExtra("filtertitle",getResources().getString(R.string.SHOWPERFUMEWITH));
                intent.putStringArrayListExtra("filterlist",homefilterList);
                startActivity(intent);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        products.setLayoutManager(linearLayoutManager);


        // empty data
        emptydata_txt=(TextView)view.findViewById(R.id.emptydata_txt);
        // Hidden until a response has been parsed; each task shows it again when the vendor list
        // comes back empty.
        emptydata_txt.setVisibility(View.GONE);


        // ASK FOR LOCATION PERMISSION
        if (checkLocationPermission()) {
            fn_getlocation();
        }

        return view;
    }

    /**
     * Starts the location-based vendor load only when the network check passes; otherwise a toast
     * is shown and the current list is left as is.
     */
    private void getProvidersData() {
        if(Utils.isNetworkAvailable(getActivity())){
            new ServiceProviderTask().execute();
        }
        else{
            calltoast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Empties both lists and attaches adapters over them before the request, so the old results
     * vanish while the filter request is pending.
     */
    private void getFilteredData() {
      if(Utils.isNetworkAvailable(getActivity())){
          providerModelsList.clear();
          providerSearchModelList.clear();
          // FiltersTask later adds to these same cleared lists, which is why it does not clear
          // them itself.
          providerSearchAdapter=new ServiceProviderSearchAdapter(getActivity(),providerSearchModelList);
          productsAdapter=new ProductsAdapter(getActivity(),providerModelsList);
          search.setAdapter(providerSearchAdapter);
          products.setAdapter(productsAdapter);

        new FiltersTask().execute();
      }
      else{
          calltoast(getResources().getString(R.string.no_internet));
      }

    }

    private void calltoast(String msg) {
        Toast.makeText(mainActivity,msg,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Emptied on every resume so text typed earlier does not filter the suggestions for a list
        // that may be reloaded.
        search.setText("");

        // "empty" means nothing to do. The status is set back to "empty" after starting a load, so
        // a later resume with no new choice does not repeat the request.
        if(!Utils.homeFilterStatus.equalsIgnoreCase("empty")){
            if(Utils.homeFilterStatus.equalsIgnoreCase("reset")){
                getProvidersData();
                Utils.homeFilterStatus="empty";
            }
            else{
                filterType=Utils.homeFilterStatus;
                getFilteredData();
                Utils.homeFilterStatus="empty";
            }
        }



    }

    // ----- LOCATION  PERMISSION --------------
    public boolean checkLocationPermission() {
        // Returns true only when fine location is already granted; in every other case it asks for
        // it, either at once or after an explanatory dialog, and returns false.
        int ACCESS_LOCATION = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (ACCESS_LOCATION != PackageManager.PERMISSION_GRANTED) {
            // True when the user has turned the request down before; the dialog explains why, and
            // its OK button repeats the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.location_permission))
                        .setMessage(getResources().getString(R.string.location_permission_msg))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The fragment's own requestPermissions is used, so the result
                                // arrives in this fragment's onRequestPermissionsResult under
                                // request code 99.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

                            }
                        }).create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty grantResults array, as happens when the request is interrupted, falls
                // to the else branch just like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        fn_getlocation();
                    }
                } else {
                    // Without the permission no vendors are loaded; the screen is left through the
                    // activity's back handling.
                    mainActivity.onBackPressed();
                }
                break;
        }
    }


    /**
     * Reads cached positions only and never asks for fresh updates, so the result depends on what
     * the system last stored.
     */
    private void fn_getlocation() {


        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, no position is read, but getProvidersData still runs below with
        // the current latitude and longitude.
        if (!isGPSEnable && !isNetworkEnable) {


        } else {
            if (isNetworkEnable) {
                location = null;
                // If neither fine nor coarse location is granted, the method returns before
                // getProvidersData, so no vendor request is made.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude= location.getLongitude();
                    }
                }
            }

            // Runs after the network block, so a GPS fix overwrites the network values. For
            // example, a network fix of 10.0,20.0 followed by a GPS fix of 10.1,20.1 sends
            // 10.1,20.1; if the GPS cache is null, 10.0,20.0 remain.
            if (isGPSEnable) {
                Log.e("isGPSEnable block", "isGPSEnable block");
                location = null;
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        Log.e("latitude", location.getLatitude() + "");
                        Log.e("longitude", location.getLongitude() + "");
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
        }
        // Reached in every case except the two early returns, so the first vendor load depends on
        // this method finishing.
        getProvidersData();
    }


    /**
     * Posts the API key and coordinates to the service providers endpoint and turns the JSON reply
     * into both model lists.
     */
    private class ServiceProviderTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(Home.this.getActivity());
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            // Coordinates travel as decimal strings built by concatenation, such as "0.0" when no
            // fix was found.
            params.put("lat", latitude+"");
           params.put("long", longitude+"");

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.SERVICEPROVIDERS_URL);


            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before anything else so it closes on success, on failure and
            // on a null response alike.
            utils.dismissDialog();
            Log.e("vendors response",""+json);

            if (json != null) {

                String status=json.optString("status");
                // Lists are cleared and adapters replaced only for a status of "true" in any
                // letter case; on any other status the earlier contents stay and the empty message
                // reflects them.
                if(status.equalsIgnoreCase("true")) {
                    providerModelsList.clear();
                    providerSearchModelList.clear();

                    // Joined with a slash to each vendor's image name; for example "uploads" and
                    // "v1.png" give "uploads/v1.png", and a missing image name gives "uploads/".
                    String imagepath = json.optString("images_path");

                    JSONArray provideslist = json.optJSONArray("list");

                    if (provideslist != null) {

                        if (provideslist.length() > 0) {

                            for (int i = 0; i < provideslist.length(); i++) {
                                ServiceProviderModel serviceProviderModel = new ServiceProviderModel();
                                ServiceProviderSearchModel serviceProviderSearchModel = new ServiceProviderSearchModel();
                                JSONObject vendordetails = provideslist.optJSONObject(i);
                                String vendorid = vendordetails.optString("vid");
                                String vendorimage = imagepath + "/" + vendordetails.optString("vendor_image");
                                String vendorname = vendordetails.optString("first_name");
                                String vendor_phone = vendordetails.optString("phone_number");

                                String rating = vendordetails.optString("average_rating");
                                // Normalizes a JSON null (read as the text "null"), a blank value
                                // or "false" to "0", so rating fields always receive a string;
                                // "4.5" passes through unchanged.
                                if (rating == null || rating.equalsIgnoreCase("null") || rating.trim().length() == 0 || rating.equalsIgnoreCase("false")) {
                                    rating = "0";
                                }
                                String st_price = vendordetails.optString("price_starts_from");

                                // Categories come from a nested "providing_types" object; when
                                // that object is absent, the category becomes an empty string.
                                JSONObject providedfor=vendordetails.optJSONObject("providing_types");
                                String categories=providedfor == null ? "" : providedfor.optString("providing_type");
                                if (categories == null || categories.equalsIgnoreCase("null") || categories.trim().length() == 0
                                        ) {
                                    categories = "";
                                }

                                serviceProviderModel.setVendorid(vendorid);
                                serviceProviderModel.setImage_url(vendorimage);
                                serviceProviderModel.setItemName(vendorname);
                                serviceProviderModel.setRating(rating);
                                serviceProviderModel.setPriceStartsFrom(st_price);
                                serviceProviderModel.setProvidedfor(categories);
                                serviceProviderModel.setVendor_mobileno(vendor_phone);


                                serviceProviderSearchModel.setVendorid(vendorid);
                                serviceProviderSearchModel.setImage_url(vendorimage);
                                serviceProviderSearchModel.setItemName(vendorname);
                                serviceProviderSearchModel.setRating(rating);
                                serviceProviderSearchModel.setPriceStartsFrom(st_price);
                                serviceProviderSearchModel.setProvidedfor(categories);
                                serviceProviderSearchModel.setVendor_mobileno(vendor_phone);

                                providerModelsList.add(serviceProviderModel);
                                providerSearchModelList.add(serviceProviderSearchModel);
                            }
                        }
                    }

                    // Adapters are rebuilt even when the array is empty or missing, giving an
                    // empty list view rather than stale rows.
                    providerSearchAdapter = new ServiceProviderSearchAdapter(mainActivity, providerSearchModelList);
                    productsAdapter = new ProductsAdapter(mainActivity, providerModelsList);
                    search.setAdapter(providerSearchAdapter);
                    products.setAdapter(productsAdapter);

                }

                // Checked for any non-null reply, whatever its status, so a failed status with
                // nothing loaded earlier still shows the empty message.
                if(providerModelsList.size() > 0){
                    emptydata_txt.setVisibility(View.GONE);
                }
                else{
                    emptydata_txt.setVisibility(View.VISIBLE);
                }

            } else {
                // A null reply is treated as the server not responding; lists, adapters and the
                // empty message are left unchanged.
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }

        }
    }


    /**
     * Posts the chosen filter type and fills the lists from the reply's "vendors" array; unlike
     * ServiceProviderTask it does not check a status field and does not set a phone number.
     */
    private class FiltersTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(Home.this.getActivity());
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            // Sends the raw value read from Utils.homeFilterStatus, which is any text other than
            // "empty" or "reset".
            params.put("type", filterType);

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.VENDORFILTER_URL);


            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("homefilter response",""+json);

            // Any non-null reply is parsed; a reply without a "vendors" array simply leaves the
            // lists empty, as getFilteredData cleared them.
            if (json != null) {

                    String imagepath = json.optString("images_path");

                    JSONArray vendorslist = json.optJSONArray("vendors");

                    if (vendorslist != null) {

                        if (vendorslist.length() > 0) {

                            for (int i = 0; i < vendorslist.length(); i++) {
                                ServiceProviderModel serviceProviderModel = new ServiceProviderModel();
                                ServiceProviderSearchModel serviceProviderSearchModel = new ServiceProviderSearchModel();

                                JSONObject vendordetails = vendorslist.optJSONObject(i);


                                String vendorid = vendordetails.optString("vid");
                                String vendorimage = imagepath + "/" + vendordetails.optString("vendor_image");
                                String vendorname = vendordetails.optString("first_name");

                                String rating = vendordetails.optString("average_rating");
                                if (rating == null || rating.equalsIgnoreCase("null") || rating.trim().length() == 0 || rating.equalsIgnoreCase("false")) {
                                    rating = "0";
                                }
                                String st_price = vendordetails.optString("price_starts_from");

                               // Read directly from the vendor object here, while the unfiltered
                               // reply nests it under "providing_types".
                               String  category=vendordetails.optString("providing_type");
                                if (category == null || category.equalsIgnoreCase("null") || category.trim().length() == 0 ) {
                                    category = "";
                                }

                                serviceProviderModel.setVendorid(vendorid);
                                serviceProviderModel.setImage_url(vendorimage);
                                serviceProviderModel.setItemName(vendorname);
                                serviceProviderModel.setRating(rating);
                                serviceProviderModel.setPriceStartsFrom(st_price);
                                serviceProviderModel.setProvidedfor(category);

                                serviceProviderSearchModel.setVendorid(vendorid);
                                serviceProviderSearchModel.setImage_url(vendorimage);
                                serviceProviderSearchModel.setItemName(vendorname);
                                serviceProviderSearchModel.setRating(rating);
                                serviceProviderSearchModel.setPriceStartsFrom(st_price);
                                serviceProviderSearchModel.setProvidedfor(category);

                                providerModelsList.add(serviceProviderModel);
                                providerSearchModelList.add(serviceProviderSearchModel);

                            }
                        }
                    }

                    // Attached for every non-null reply, replacing the empty adapters set in
                    // getFilteredData.
                    providerSearchAdapter = new ServiceProviderSearchAdapter(mainActivity, providerSearchModelList);
                    productsAdapter = new ProductsAdapter(mainActivity, providerModelsList);
                    search.setAdapter(providerSearchAdapter);
                    products.setAdapter(productsAdapter);

                // Shows the empty message when the filter matched no vendor, for example when
                // "vendors" is an empty array.
                if(providerModelsList.size() > 0){
                    emptydata_txt.setVisibility(View.GONE);
                }
                else{
                    emptydata_txt.setVisibility(View.VISIBLE);
                }

            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }

        }
    }


}
