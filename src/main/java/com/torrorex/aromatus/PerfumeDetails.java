/*
 * Shows one vendor's store page. It fetches the vendor's store images, categories, products,
 * description and phone number through background POST requests, and offers bookmark, call, chat,
 * reviews, filter and "see all" actions. onCreate binds the views and starts VendorCheck and
 * VendorDetailsTask. Their onPostExecute callbacks run on the UI thread, refill the shared lists
 * and rebuild the slider, category and product adapters. Static fields on Utils carry state
 * between screens: onResume reads productFilterStatus to decide between a full reload and a
 * filtered fetch, and Utils.perfumesDataModelsList keeps every product for the see-all screen.
 */
package com.torrorex.aromatus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.AllProductsGridAdaper;
import com.torrorex.aromatus.adapters.ItemTypesAdapter;
import com.torrorex.aromatus.adapters.ViewPagerAdapter;
import com.torrorex.aromatus.dataModel.PerfumesDataModel;
import com.torrorex.aromatus.dataModel.QuantitiesModel;
import com.torrorex.aromatus.dataModel.TypesOfModel;
import com.torrorex.aromatus.helperclasses.ExpandableHeightGridView;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener so the dot indicator under the store image slider
 * follows the page the user swipes to.
 */
public class PerfumeDetails extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * sprovider_id is the "vendorid" intent extra and keys the vendor details request.
     * cartvendor_id is the vendor that VendorCheck reports for the user's cart, and it is "" when
     * there is none.
     */
    private String sprovider_id,cartvendor_id;
    private TextView titletxt,reviewstitle,calltitle,livechattitle,bookmarktitle,infotitle,prod_by_filterstitle,
            categoryempty_txt,useritemsAndCost,products_emptytxt,storeimages_emptytxt,seeall,viewCart;
    private Typeface typeface,typeface1;
    private Utils utils;
    private ViewPagerAdapter slidingAdapter;
    private ArrayList<String> sliding_urls_list;
    private ArrayList<TypesOfModel> typesOfModelsList;
    RecyclerView recyclerView_itemtypes;
    private ItemTypesAdapter recyclerview_itemtypesAdapter;
    private ImageView[] dots;
    private ArrayList<String>filtersList,cat_idslist;
    private ArrayList<PerfumesDataModel> perfumesDataModelsList;
    private ExpandableHeightGridView products_Gridview;
    private AllProductsGridAdaper allproducts_Adapter;
    /**
     * vendor_id is not read from the intent. VendorDetailsTask sets it from the categories, so it
     * stays null for a vendor without categories. str_info and vendor_phone start empty until
     * details arrive, so the info text and the call check see "" before then.
     */
    private String title,vendor_id,str_info="",vendor_phone="",filterType;
    RelativeLayout imgback;
    PerfumeDetails perfumeDetails;
    LinearLayout reviewsbtn,chatbtn,callbtn,bookmarkbtn,viewPagerCountDots;
    ViewPager pager_introduction;
    private TextView infotxt,more_descrbtn;
    private ImageView filterbtn;
    /**
     * dotsCount mirrors the length of dots and is set each time setUiPageViewController rebuilds
     * the indicator.
     */
    private int height,width,dotsCount=0;
    private RelativeLayout filterlayout;
    /**
     * Set true at the end of onCreate and cleared by the first onResume, so that resume does not
     * start a second VendorCheck right after onCreate started one.
     */
    private boolean oncreate=false;
    private String totalitems,totalcost,user_id;
    private SessionManagement sessionManagement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newprod);
        // Only the width is used later, to size the slider. height is stored but not read in this
        // class.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // The medium face is used for titles and buttons, and the light face only for the
        // description text.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        // Starts empty so any product adapter built before VendorCheck answers receives "" rather
        // than null.
        cartvendor_id="";
        sessionManagement=new SessionManagement(PerfumeDetails.this);
        // Session values can be null, blank or the literal text "null". Each case is normalised to
        // "0", so the label reads "0 … | $0" instead of showing "null".
        totalitems=sessionManagement.getUserDetails().get("customeritems");
        totalcost=sessionManagement.getUserDetails().get("customeritemscost");
        user_id=sessionManagement.getUserDetails().get("customerid");
        if (totalitems == null || (totalitems.trim().length() == 0) || totalitems.equalsIgnoreCase("null")) {
            totalitems = "0";
        }
        if (totalcost == null || (totalcost.trim().length() == 0) || totalcost.equalsIgnoreCase("null")) {
            totalcost = "0";
        }
        perfumeDetails=PerfumeDetails.this;
        // Clears any filter choice left from an earlier visit, so the first onResume does not
        // apply an old category index to this vendor.
        Utils.productFilterStatus="empty";
        utils=new Utils();
        sliding_urls_list=new ArrayList<>();
        typesOfModelsList=new ArrayList<>();
        perfumesDataModelsList=new ArrayList<>();
        // Gives the static see-all list a fresh instance so the previous vendor's products are not
        // shown before this vendor's load.
        Utils.perfumesDataModelsList=new ArrayList<>();
        filtersList=new ArrayList<>();
        cat_idslist=new ArrayList<>();
        // getStringExtra returns null when the extra is absent. In that case the details request
        // is sent with a null vendor_id and the title is empty.
        sprovider_id=getIntent().getStringExtra("vendorid");
        title=getIntent().getStringExtra("title");
        titletxt=(TextView) findViewById(R.id.titletxt);
        storeimages_emptytxt=(TextView) findViewById(R.id.storeimages_emptytxt);
        storeimages_emptytxt.setTypeface(typeface);
        filterlayout=(RelativeLayout) findViewById(R.id.filterlayout);
        products_emptytxt=(TextView) findViewById(R.id.empty_productstxt);
        products_emptytxt.setTypeface(typeface);
        useritemsAndCost=(TextView) findViewById(R.id.itemsandcost);
        // Label format is count, the items string, then cost after a dollar sign. For example,
        // items "3" and cost "45" give "3 <items> | $45".
        useritemsAndCost.setText(totalitems+" "+getResources().getString(R.string.items)+" | $"+totalcost);
        useritemsAndCost.setTypeface(typeface);
        viewCart=(TextView) findViewById(R.id.viewcart);
        viewCart.setTypeface(typeface);
        prod_by_filterstitle=(TextView) findViewById(R.id.prodd);
        prod_by_filterstitle.setTypeface(typeface);
        titletxt.setText(title);
        titletxt.setTypeface(typeface);
        imgback=(RelativeLayout) findViewById(R.id.back_imagelayout);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reviewsbtn=(LinearLayout)findViewById(R.id.ll1);
        chatbtn=(LinearLayout)findViewById(R.id.ll2);
        callbtn=(LinearLayout)findViewById(R.id.callbtn);
        bookmarkbtn=(LinearLayout)findViewById(R.id.bookmarkbtn);
        calltitle=(TextView) findViewById(R.id.calltitle);
        calltitle.setTypeface(typeface);
        reviewstitle=(TextView) findViewById(R.id.reviewstitle);
        reviewstitle.setTypeface(typeface);
        bookmarktitle=(TextView) findViewById(R.id.bookmarktitle);
        bookmarktitle.setTypeface(typeface);
        livechattitle=(TextView) findViewById(R.id.livechattitle);
        livechattitle.setTypeface(typeface);
        infotitle=(TextView) findViewById(R.id.infotitle);
        infotitle.setTypeface(typeface);
        reviewsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility of the empty-products text stands in for "this vendor has products".
                // Reviews open only when the product list was non-empty, and otherwise a
                // no-reviews toast is shown.
                if (products_emptytxt.getVisibility() == View.GONE) {
                    Intent intent = new Intent(PerfumeDetails.this, Revievs.class);
                    intent.putExtra("vendor_id", vendor_id);
                    startActivity(intent);
                } else {
                    calltoast(getResources().getString(R.string.no_reviews));
                }
            }
        });
        chatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PerfumeDetails.this, ChatActivity.class);
                intent.putExtra("vendor_id", vendor_id);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }
        });
        callbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone must be non-null, not the text "null" and not blank. If permission is
                // missing, isPermissionGranted asks for it and returns false, and the call is
                // placed later from onRequestPermissionsResult.
                if ((vendor_phone != null) && !vendor_phone.equalsIgnoreCase("null") && (!vendor_phone.trim().equalsIgnoreCase(""))) {
                    if (isPermissionGranted()) {
                        call_action();
                    }
                } else {
                    calltoast(getResources().getString(R.string.no_phone));
                }
            }
        });
        bookmarkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bookmarking needs the vendor_id from the details load. If the button is tapped
                // before that load, the request goes out with a null vendor_id.
                if(Utils.isNetworkAvailable(PerfumeDetails.this)) {
                    new BookMarksTask().execute();
                }else{
                    calltoast(getResources().getString(R.string.no_internet));
                }
            }
        });
        categoryempty_txt=(TextView) findViewById(R.id.categoryempty_txt);
        categoryempty_txt.setTypeface(typeface);
        seeall=(TextView) findViewById(R.id.see);
        seeall.setTypeface(typeface);
        seeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // See-all opens only when the static list holds at least one product. The category
                // names and ids go along so that screen can offer the same filters.
                if (Utils.perfumesDataModelsList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SeeAllProductsActivity.class);
                    intent.putExtra("vendor_id", vendor_id);
                    intent.putExtra("cartvendor_id", cartvendor_id);
                    intent.putStringArrayListExtra("filterlist", filtersList);
                    intent.putStringArrayListExtra("cat_idslist", cat_idslist);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            }
        });
        filterbtn=(ImageView)findViewById(R.id.filterbtn);
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions are met only after VendorDetailsTask has read at least one
                // category, because that loop fills filtersList and sets vendor_id together.
                if((filtersList.size()>0)&&(vendor_id!=null)) {
                    Intent intent = new Intent(PerfumeDetails.this, FilterActivity.class);
                    intent.putExtra("filtertitle", getResources().getString(R.string.typesof));
                    intent.putStringArrayListExtra("filterlist", filtersList);
                    intent.putStringArrayListExtra("cat_idslist", cat_idslist);
                    startActivity(intent);
                }else{
                    calltoast(getResources().getString(R.string.no_filters));
                }
            }
        });
        infotxt=(TextView) findViewById(R.id.infotxt);
        // str_info is still "" here. The real description is set when VendorDetailsTask finishes.
        infotxt.setText(str_info);
        infotxt.setTypeface(typeface1);
        more_descrbtn=(TextView) findViewById(R.id.moredescriptn_btn);
        more_descrbtn.setTypeface(typeface);
        more_descrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DescriptionActivity.class);
                // Sends the description as it is at tap time, which is "" if the details have not
                // loaded yet.
                intent.putExtra("info", str_info);
                startActivity(intent);
            }
        });
        viewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),CartAct.class);
                // CLEAR_TOP reuses an existing cart screen in the task, if there is one, and
                // removes the activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        pager_introduction = (ViewPager) findViewById(R.id.pager_introduction);
        // The slider is half as tall as the screen is wide. For example, a 1080-pixel-wide display
        // gives a 540-pixel slider.
        pager_introduction.getLayoutParams().height = width / 2;
        viewPagerCountDots = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        recyclerView_itemtypes = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView_itemtypes.setLayoutManager(layoutManager);
        products_Gridview=(ExpandableHeightGridView)findViewById(R.id.products_Gridview);
        products_Gridview.setExpanded(true);
        products_Gridview.setVerticalSpacing(3);
        products_Gridview.setHorizontalSpacing(3);
        // Must be set before onResume runs, which Android always calls after onCreate, so that
        // resume skips its own vendorCheck.
        oncreate=true;
        // execute() runs AsyncTasks one at a time on a single background thread, so the
        // cart-vendor request is sent before the details request. Its result is therefore usually
        // in cartvendor_id when the product adapter is built.
        vendorCheck();
        getDataFromService();
    }



  /**
   * Saves the raw values to the session and to the fields before normalising. The fields can
   * therefore hold "" or "null" while the label shows "0". The "".equals test is placed first
   * because it is null-safe.
   */
  public  void updateTotalCostAndItems(String customeritems,String customeritemscost){
        sessionManagement.updateUserItemsAndCost(customeritems,customeritemscost);
        totalcost=customeritemscost;
        totalitems=customeritems;
        if ("".equals(customeritems) || customeritems == null || customeritems.equalsIgnoreCase("null")) {
            customeritems = "0";
        }
        if ("".equals(customeritemscost) || customeritemscost == null || customeritemscost.equalsIgnoreCase("null")) {
            customeritemscost = "0";
        }
        useritemsAndCost.setText(customeritems+" "+getResources().getString(R.string.items)+" | $"+customeritemscost);
    }

    /**
     * Reloads the whole vendor page. onResume also calls it when a filter screen leaves "reset".
     */
    private void getDataFromService() {
        if (Utils.isNetworkAvailable(PerfumeDetails.this)) {
            new VendorDetailsTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Refreshes cartvendor_id from the server. It runs from onCreate and from every later
     * onResume.
     */
    private void vendorCheck() {
        if (Utils.isNetworkAvailable(PerfumeDetails.this)) {
            new VendorCheck().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Every user message in this class goes through this short toast.
     */
    private void calltoast(String msg) {
        Toast.makeText(PerfumeDetails.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the dot indicator to match sliding_urls_list. Old dots are removed first so a
     * reload does not stack new dots after old ones. For example, 3 images give 3 dots with dot 0
     * marked selected, and 0 images give no dots.
     */
    private void setUiPageViewController() {
        System.out.println("vvvv" + sliding_urls_list.size());
        dotsCount = sliding_urls_list.size();
        // dots is null before the first load, so there is nothing to remove then.
        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                viewPagerCountDots.removeView(dots[i]);
            }
        }
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(PerfumeDetails.this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 0);
            viewPagerCountDots.addView(dots[i], params);
        }
        if (dots.length > 0)
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }
    /**
     * Not needed here. It is present only because the listener interface declares it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets every dot to unselected, then marks the dot at position. The page index must be below
     * dotsCount, or dots[position] goes out of range.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Re-reads the cart totals from the session each time the page returns, so totals changed on
     * another screen appear here. It applies the same null, blank and "null" normalisation as
     * onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        totalitems=sessionManagement.getUserDetails().get("customeritems");
        totalcost=sessionManagement.getUserDetails().get("customeritemscost");
        if ("".equals(totalitems) || totalitems == null || totalitems.equalsIgnoreCase("null")) {
            totalitems = "0";
        }
        if ("".equals(totalcost) || totalcost == null || totalcost.equalsIgnoreCase("null")) {
            totalcost = "0";
        }
        useritemsAndCost.setText(totalitems+" "+getResources().getString(R.string.items)+" | $"+totalcost);
        // a filter screen leaves either "reset" or the index of the chosen category here
        if(!Utils.productFilterStatus.equalsIgnoreCase("empty")){

            // "reset" reloads all products. Any other value must be a numeric index into
            // cat_idslist. For example, "2" selects the third category id as filterType. A
            // non-numeric value makes Integer.valueOf throw, and an index that is too large makes
            // get throw.
            if(Utils.productFilterStatus.equalsIgnoreCase("reset")){
                getDataFromService();
                // Sets the status back to "empty" so the choice is applied only once and not again
                // on the next resume.
                Utils.productFilterStatus="empty";
            }else{
                int pos=Integer.valueOf(Utils.productFilterStatus);
                filterType=cat_idslist.get(pos);
                getFilteredData();
                Utils.productFilterStatus="empty";
            }

        }
        // Skips the resume that follows onCreate. Later resumes check again because the cart's
        // vendor may have changed on another screen.
        if(!oncreate) {
            vendorCheck();
        }
        oncreate=false;



    }

    /**
     * Empties the grid right away by clearing the list and installing a fresh adapter on it, so
     * old products disappear while the filtered request runs.
     */
    private void getFilteredData() {
        if (Utils.isNetworkAvailable(PerfumeDetails.this)) {
            perfumesDataModelsList.clear();
            allproducts_Adapter = new AllProductsGridAdaper(PerfumeDetails.this, perfumesDataModelsList,title,sprovider_id,cartvendor_id);
            products_Gridview.setAdapter(allproducts_Adapter);
            new ProductsFilterTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * ACTION_CALL needs CALL_PHONE. The permission is checked again here so startActivity is not
     * reached without it, which would throw a SecurityException. Without permission it does
     * nothing.
     */
    public void call_action() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + vendor_phone));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }

    /**
     * Runtime permissions exist only from API 23 (M). On those versions a missing permission
     * triggers a request with code 1 and returns false, and the result arrives in
     * onRequestPermissionsResult.
     */
    public  boolean isPermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {

                Log.v("TAG","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("TAG","Permission is granted");
            return true;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call_action();

                } else {

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.must_allow),Toast.LENGTH_SHORT).show();
                }
                return;
            }


        }
    }


    /**
     * Posts user_id and vendor_id to the bookmark endpoint and shows the server's message. The
     * status field is read but does not change the outcome.
     */
    private class BookMarksTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(PerfumeDetails.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> keyValues = new HashMap<String, String>();
            keyValues.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            keyValues.put("user_id", user_id);
            keyValues.put("vendor_id", vendor_id);
            JSONObject json = postreq.postData(keyValues, StringConstants.BASE_URL + StringConstants.BOOKMARK_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            String status,msg;
            Log.e("bookmark response", "" + json);
            if (json != null) {
                status = json.optString("status");
                // Session language "0" selects the "message" field, and any other value selects
                // "message_ar".
                if(sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    msg = json.optString("message");
                }else{
                    msg = json.optString("message_ar");
                }
                calltoast(msg);
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }

        }
    }


    /**
     * Asks the server, by user_id only, which vendor the user's cart belongs to. Status "true"
     * supplies that vendor's id.
     */
    private class VendorCheck extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(PerfumeDetails.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> keyValues = new HashMap<String, String>();
            keyValues.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            keyValues.put("user_id", user_id);
            JSONObject json = postreq.postData(keyValues, StringConstants.BASE_URL + StringConstants.CHECKVENDOR_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            String status;
            Log.e("vendorcheck response", "" + json);
            if (json != null) {
                status = json.optString("status");
                if (status.equalsIgnoreCase("true")) {
                    cartvendor_id = json.optString("vendor_id");
                    // If the grid adapter does not exist yet, a later adapter gets cartvendor_id
                    // through its constructor instead.
                    if (allproducts_Adapter != null) {
                        allproducts_Adapter.setCartvendor_id(cartvendor_id);
                    }
                }else{
                    // A status other than "true" clears the cart vendor. A null response leaves
                    // the previous value in place and only shows a toast.
                    cartvendor_id="";
                }
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }

        }
    }

    /**
     * Fetches this vendor's products limited to one category. It posts vendor_id and filterType,
     * which onResume sets to a category id.
     */
    private class ProductsFilterTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(PerfumeDetails.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> keyValues = new HashMap<String, String>();
            keyValues.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            keyValues.put("vendor_id", vendor_id);
            keyValues.put("filter_type", filterType);
            JSONObject json = postreq.postData(keyValues, StringConstants.BASE_URL + StringConstants.PRODUCTSFILTER_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Product Filter response", "" + json);
            // Both lists are cleared before the null check. A failed request therefore also
            // empties the see-all list, while the grid keeps the empty adapter from
            // getFilteredData.
            perfumesDataModelsList.clear();
            Utils.perfumesDataModelsList.clear();
            if (json != null) {
                String perfume_images_path = json.optString("perfume_images_path");
                JSONArray vendor_perfumes = json.optJSONArray("perfumes");
                // The empty-products text is shown by default and hidden only when the response
                // contains at least one product.
                products_emptytxt.setVisibility(View.VISIBLE);
                if ((vendor_perfumes != null) && (vendor_perfumes.length() > 0)) {
                    products_emptytxt.setVisibility(View.GONE);
                    for (int k = 0; k < vendor_perfumes.length(); k++) {
                        PerfumesDataModel perfumesDataModel = new PerfumesDataModel();
                        ArrayList<QuantitiesModel> qtymodel_List = new ArrayList<>();
                        JSONObject pfobj = vendor_perfumes.optJSONObject(k);
                        // The image URL is the shared folder path from the response, a slash, then
                        // the file name, for example "<path>/a.jpg".
                        String pfimageUrl = perfume_images_path + "/" + pfobj.optString("vendor_services_image");
                        perfumesDataModel.setImageUrl(pfimageUrl);
                        String pfname = pfobj.optString("vendor_services_name");
                        perfumesDataModel.setPfName(pfname);
                        perfumesDataModel.setGenders(pfobj.optString("vendor_services_used_for"));
                        perfumesDataModel.setProductid(pfobj.optString("vendor_services_id"));
                        perfumesDataModel.setVendorid(pfobj.optString("vendor_services_vendorid"));
                        // This response lists sizes under "quantities", while the vendor details
                        // response uses "quantity". A product with no sizes keeps an empty size
                        // list and no card price.
                        JSONArray qtyArray = pfobj.optJSONArray("quantities");
                        if ((qtyArray != null) && (qtyArray.length() > 0)) {
                            for (int l = 0; l < qtyArray.length(); l++) {
                                JSONObject qtyobj = qtyArray.optJSONObject(l);
                                QuantitiesModel quantitiesModel = new QuantitiesModel();
                                quantitiesModel.setImageUrl(pfimageUrl);
                                quantitiesModel.setPfname(pfname);
                                String price=qtyobj.optString("price");
                                quantitiesModel.setPfcost("" + price);
                                String weight=qtyobj.optString("quantity");
                                quantitiesModel.setPfweight(weight);

                                quantitiesModel.setProduct_id(qtyobj.optString("vendor_services_id"));
                                quantitiesModel.setQtyid(qtyobj.optString("qid"));
                                qtymodel_List.add(quantitiesModel);
                                // The first size entry supplies the card's price and weight. For
                                // example, entries priced "30" then "50" show "30" on the card,
                                // and both stay in the size list.
                                if(l==0){
                                    perfumesDataModel.setPfCost(price);
                                    perfumesDataModel.setPfWeight(weight);
                                }
                            }
                        }
                        perfumesDataModel.setQty_model_List(qtymodel_List);
                        // only the first four are shown here; the full list is kept for "see all"
                        if (k < 4) {
                            perfumesDataModelsList.add(perfumesDataModel);
                        }
                        Utils.perfumesDataModelsList.add(perfumesDataModel);
                    }
                }
                // The adapter is rebuilt even when no products matched, so the grid always
                // reflects this response.
                allproducts_Adapter = new AllProductsGridAdaper(PerfumeDetails.this, perfumesDataModelsList,title,sprovider_id,cartvendor_id);
                products_Gridview.setAdapter(allproducts_Adapter);

            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }

        }
    }


    /**
     * Loads the full vendor page for sprovider_id. Only status "true" repopulates the screen; any
     * other status leaves everything unchanged and shows no message.
     */
    private class VendorDetailsTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(PerfumeDetails.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> keyValues = new HashMap<String, String>();
            keyValues.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            keyValues.put("vendor_id", sprovider_id);
            JSONObject json = postreq.postData(keyValues, StringConstants.BASE_URL + StringConstants.VENDORDETAILS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            String status;
            Log.e("vendordetails response", "" + json);
            if (json != null) {
                status = json.optString("status");
                if (status.equalsIgnoreCase("true")) {
                    // Every list is cleared in place before refilling, so a reload, such as after
                    // a filter reset, replaces the content instead of appending to it.
                    sliding_urls_list.clear();
                    typesOfModelsList.clear();
                    filtersList.clear();
                    cat_idslist.clear();
                    Utils.perfumesDataModelsList.clear();
                    perfumesDataModelsList.clear();
                    String store_images_path = json.optString("store_images_path");
                    String category_images_path = json.optString("category_images_path");
                    String perfume_images_path = json.optString("perfume_images_path");


                    JSONObject vendor_details = json.optJSONObject("vendor_details");
                    // Expects a "vendor_details" object in the response. optJSONObject returns
                    // null when the key is missing, and then this line throws.
                    str_info = vendor_details.optString("description");
                    vendor_phone=vendor_details.optString("phone_number");



                    JSONArray slideimagesArray = json.optJSONArray("vendor_store_images");
                    // The empty-images text stays visible unless at least one store image is
                    // returned.
                    storeimages_emptytxt.setVisibility(View.VISIBLE);
                    if ((slideimagesArray != null) && (slideimagesArray.length() > 0)) {
                        storeimages_emptytxt.setVisibility(View.GONE);
                        for (int i = 0; i < slideimagesArray.length(); i++) {
                            JSONObject imgobj = slideimagesArray.optJSONObject(i);
                            sliding_urls_list.add(store_images_path + "/" + imgobj.optString("store_image"));

                        }
                    }

                    JSONArray categories_Array = json.optJSONArray("vendor_perfume_categories");
                    if ((categories_Array != null) && (categories_Array.length() > 0)) {
                        categoryempty_txt.setVisibility(View.GONE);
                        filterlayout.setVisibility(View.VISIBLE);
                        for (int j = 0; j < categories_Array.length(); j++) {
                            TypesOfModel typesOfModel = new TypesOfModel();
                            JSONObject catobj = categories_Array.optJSONObject(j);
                            typesOfModel.setType_img_url(category_images_path + "/" + catobj.optString("category_image"));
                            typesOfModel.setType_name(catobj.optString("category_name"));
                            typesOfModel.setTypeid(catobj.optString("cid"));
                            typesOfModelsList.add(typesOfModel);
                            filtersList.add(catobj.optString("category_name"));
                            cat_idslist.add(catobj.optString("cid"));
                            // Overwritten on each pass, so vendor_id ends as the last category's
                            // vendor_services_vendorid. Reviews, chat, bookmark and filtering all
                            // depend on this.
                            vendor_id=catobj.optString("vendor_services_vendorid");

                        }
                    } else {
                        // With no categories the filter controls are hidden and vendor_id keeps
                        // its earlier value, which is null on a first load.
                        categoryempty_txt.setVisibility(View.VISIBLE);
                        filterlayout.setVisibility(View.GONE);
                    }

                    JSONArray vendor_perfumes = json.optJSONArray("vendor_perfumes");
                    products_emptytxt.setVisibility(View.VISIBLE);
                    if ((vendor_perfumes != null) && (vendor_perfumes.length() > 0)) {
                        products_emptytxt.setVisibility(View.GONE);
                        for (int k = 0; k < vendor_perfumes.length(); k++) {
                            PerfumesDataModel perfumesDataModel = new PerfumesDataModel();
                            ArrayList<QuantitiesModel> qtymodel_List = new ArrayList<>();
                            JSONObject pfobj = vendor_perfumes.optJSONObject(k);
                            String pfimageUrl = perfume_images_path + "/" + pfobj.optString("vendor_services_image");
                            perfumesDataModel.setImageUrl(pfimageUrl);
                            String pfname = pfobj.optString("vendor_services_name");
                            perfumesDataModel.setPfName(pfname);
                            perfumesDataModel.setGenders(pfobj.optString("vendor_services_used_for"));
                            perfumesDataModel.setProductid(pfobj.optString("vendor_services_id"));
                            perfumesDataModel.setVendorid(pfobj.optString("vendor_services_vendorid"));
                            // Here the size list is read from "quantity". The loop otherwise
                            // matches ProductsFilterTask, including the first-size price and the
                            // four-item grid limit.
                            JSONArray qtyArray = pfobj.optJSONArray("quantity");
                            if ((qtyArray != null) && (qtyArray.length() > 0)) {
                                for (int l = 0; l < qtyArray.length(); l++) {
                                    JSONObject qtyobj = qtyArray.optJSONObject(l);
                                    QuantitiesModel quantitiesModel = new QuantitiesModel();
                                    quantitiesModel.setImageUrl(pfimageUrl);
                                    quantitiesModel.setPfname(pfname);
                                    String price=qtyobj.optString("price");
                                    quantitiesModel.setPfcost("" + price);
                                    String weight=qtyobj.optString("quantity");
                                    quantitiesModel.setPfweight(weight);
                                    quantitiesModel.setProduct_id(qtyobj.optString("vendor_services_id"));
                                    quantitiesModel.setQtyid(qtyobj.optString("qid"));
                                    qtymodel_List.add(quantitiesModel);
                                    if(l==0){
                                        perfumesDataModel.setPfCost(price);
                                        perfumesDataModel.setPfWeight(weight);
                                    }
                                }
                            }
                            perfumesDataModel.setQty_model_List(qtymodel_List);
                            // only the first four are shown here; the full list is kept for "see all"
                            if (k < 4) {
                                perfumesDataModelsList.add(perfumesDataModel);
                            }
                            Utils.perfumesDataModelsList.add(perfumesDataModel);
                        }
                    }
                    // The slider, the dots, the category strip and the product grid are all
                    // rebuilt on each successful load. setUiPageViewController runs after the
                    // adapter is set, so the dot count matches the freshly filled URL list.
                    slidingAdapter = new ViewPagerAdapter(getApplicationContext(), sliding_urls_list);
                    pager_introduction.setAdapter(slidingAdapter);
                    pager_introduction.setCurrentItem(0);
                    pager_introduction.setOnPageChangeListener(PerfumeDetails.this);
                    setUiPageViewController();
                    recyclerview_itemtypesAdapter = new ItemTypesAdapter(perfumeDetails, typesOfModelsList);
                    recyclerView_itemtypes.setAdapter(recyclerview_itemtypesAdapter);
                    infotxt.setText(str_info);
                    // The cartvendor_id passed here is whatever VendorCheck has stored so far. A
                    // later VendorCheck updates the adapter through setCartvendor_id.
                    allproducts_Adapter = new AllProductsGridAdaper(perfumeDetails, perfumesDataModelsList,title,sprovider_id,cartvendor_id);
                    products_Gridview.setAdapter(allproducts_Adapter);

                }

            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }

        }
    }

}
