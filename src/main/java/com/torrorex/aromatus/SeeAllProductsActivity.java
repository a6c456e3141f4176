/*
 * Shows a vendor's products in a grid and keeps a header line of cart item count and cost in step
 * with the session store; it also lets the user filter by category or open the cart. init wires
 * the views and fills the grid from the shared Utils.perfumesDataModelsList. onResume rereads the
 * cart totals, applies any pending filter choice held in the static Utils.productFilterStatus, and
 * on later resumes re-runs a vendor check. A filter choice triggers a POST whose response is
 * parsed into this screen's own product list and shown through a new adapter. The vendor check
 * updates cartvendor_id, which each adapter built afterwards receives.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.AllProductsGridAdaper;
import com.torrorex.aromatus.dataModel.PerfumesDataModel;
import com.torrorex.aromatus.dataModel.QuantitiesModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeeAllProductsActivity extends AppCompatActivity {
    private Typeface typeface,typeface1;
    /**
     * Self reference passed to each adapter as its activity.
     */
    private SeeAllProductsActivity seeAllProductsActivity;
    private ImageView filter;
    /**
     * filtersList holds the labels handed to the filter screen; cat_idslist is read by the
     * position number that Utils.productFilterStatus carries back, giving the category id to send.
     */
    private ArrayList<String> filtersList,cat_idslist;
    /**
     * cartvendor_id starts from the intent and is replaced by the vendor check; filterType is the
     * category id posted with the filter request.
     */
    private String vendor_id,title,totalitems,user_id,totalcost,cartvendor_id,filterType;
    /**
     * List owned by this screen for filter results, kept apart from the shared Utils list so that
     * a reset can show the unfiltered products again.
     */
    private ArrayList<PerfumesDataModel> perfumesDataModelsList;
    private Utils utils;
    private RelativeLayout imgback;
    private TextView titletxt,useritemsAndCost,viewCart;
    private SessionManagement sessionManagement;
    private GridView products_Gridview;
    private AllProductsGridAdaper allproducts_Adapter;
    /**
     * True only between init and the first onResume, so the vendor check is skipped on the resume
     * that directly follows creation.
     */
    private boolean oncreate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_products);
        getSupportActionBar().hide();
        seeAllProductsActivity=this;
        init();
    }

    private void init() {
        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(),
                "fonts/GT-Walsheim-Pro-Light.ttf");
        utils=new Utils();
        sessionManagement=new SessionManagement(this);
        // Session values may be missing, empty or the literal text null; each is turned into "0"
        // below before display.
        totalitems=sessionManagement.getUserDetails().get("customeritems");
        totalcost=sessionManagement.getUserDetails().get("customeritemscost");
        user_id=sessionManagement.getUserDetails().get("customerid");

        // The null test sits before equalsIgnoreCase so a missing value never reaches that call;
        // "".equals is already null-safe.
        if("".equals(totalitems) || totalitems==null || totalitems.equalsIgnoreCase("null")) {
            totalitems="0";
        }
        if("".equals(totalcost) || totalcost==null || totalcost.equalsIgnoreCase("null")) {
            totalcost="0";
        }
        filtersList=getIntent().getStringArrayListExtra("filterlist");
        cat_idslist=getIntent().getStringArrayListExtra("cat_idslist");
        vendor_id=getIntent().getStringExtra("vendor_id");
        cartvendor_id=getIntent().getStringExtra("cartvendor_id");
        title=getIntent().getStringExtra("title");
        // Clears any filter choice left from an earlier visit so the first onResume does not apply
        // it.
        Utils.productFilterStatus="empty";
        perfumesDataModelsList =new ArrayList<>();
        imgback=(RelativeLayout)findViewById(R.id.back_imagelayout);
        filter=(ImageView)findViewById(R.id.filterimage);
        titletxt=(TextView)findViewById(R.id.titletxt);
        titletxt.setText(title);
        titletxt.setTypeface(typeface);

        useritemsAndCost=(TextView)findViewById(R.id.itemsandcost);
        // Header format is count, the localized items word, then the dollar cost, e.g. 3 items |
        // $45.
        useritemsAndCost.setText(totalitems+" "+getResources().getString(R.string.items) +" | $"+totalcost);
        useritemsAndCost.setTypeface(typeface);
        viewCart=(TextView)findViewById(R.id.viewcart);
        viewCart.setTypeface(typeface);

        products_Gridview=(GridView)findViewById(R.id.products_Gridview);
        // The first adapter shows the shared, unfiltered list; filter results later get their own
        // adapter over perfumesDataModelsList.
        allproducts_Adapter=new AllProductsGridAdaper(seeAllProductsActivity, Utils.perfumesDataModelsList,title,vendor_id,cartvendor_id);
        products_Gridview.setAdapter(allproducts_Adapter);
        products_Gridview.setVerticalSpacing(3);
        products_Gridview.setHorizontalSpacing(3);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filtering needs at least one label and a vendor id, because the filter request
                // posts vendor_id; otherwise a toast says there are no filters.
                if(filtersList.size()>0 && vendor_id!=null) {
                    Intent filterintent = new Intent(SeeAllProductsActivity.this, FilterActivity.class);
                    filterintent.putExtra("filtertitle", getResources().getString(R.string.typesof));
                    filterintent.putStringArrayListExtra("filterlist", filtersList);
                    startActivity(filterintent);
                }else {

                    calltoast(getResources().getString(R.string.no_filters));
                }
            }
        });
        viewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moveintent=new Intent(getApplicationContext(),CartAct.class);
                // CLEAR_TOP removes the activities above an existing cart screen instead of
                // stacking a second cart.
                moveintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                moveintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(moveintent);
            }
        });
        // Marks creation so the onResume that follows does not repeat the vendor check.
        oncreate=true;
    }

    /**
     * Stores the raw values in the session and in the fields, but displays "0" for empty or null
     * ones; e.g. ("2", null) shows 2 items | $0.
     */
    public void updateTotalCostAndItems(String itemscount,String cost) {
        sessionManagement.updateUserItemsAndCost(itemscount,cost);
        totalcost=cost;
        totalitems=itemscount;

        String items = "".equals(itemscount) || itemscount==null || itemscount.equalsIgnoreCase("null") ? "0" : itemscount;
        String itemscost = "".equals(cost) || cost==null || cost.equalsIgnoreCase("null") ? "0" : cost;
        useritemsAndCost.setText(items+" "+getResources().getString(R.string.items) +" | $"+itemscost);
    }

    private void calltoast(String message) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so totals saved to the session while this screen was hidden are
        // shown.
        totalitems=sessionManagement.getUserDetails().get("customeritems");
        totalcost=sessionManagement.getUserDetails().get("customeritemscost");
        if("".equals(totalitems) || totalitems==null || totalitems.equalsIgnoreCase("null")) {
            totalitems="0";
        }
        if("".equals(totalcost) || totalcost==null || totalcost.equalsIgnoreCase("null")) {
            totalcost="0";
        }
        useritemsAndCost.setText(totalitems+" "+getResources().getString(R.string.items) +" | $"+totalcost);
        // "empty" means nothing is pending, "reset" rebuilds the adapter over the shared
        // unfiltered list, and any other value must be a decimal index into cat_idslist; e.g. "2"
        // sends cat_idslist.get(2) as filterType. Each branch sets the flag back to "empty" so a
        // choice is applied only once.
        if(!Utils.productFilterStatus.equalsIgnoreCase("empty")){
            if(Utils.productFilterStatus.equalsIgnoreCase("reset")) {
                allproducts_Adapter=new AllProductsGridAdaper(seeAllProductsActivity, Utils.perfumesDataModelsList,title,vendor_id,cartvendor_id);
                products_Gridview.setAdapter(allproducts_Adapter);
                Utils.productFilterStatus="empty";
            }else {
                filterType = cat_idslist.get(Integer.valueOf(Utils.productFilterStatus));
                getFilteredData();
                Utils.productFilterStatus = "empty";
            }
        }
        // Skipped on the resume right after onCreate; the flag is then cleared so every later
        // resume refreshes cartvendor_id.
        if(!oncreate) {
            vendorCheck();
        }
        oncreate=false;
    }

    private void vendorCheck() {
        // check internet
        if(Utils.isNetworkAvailable(SeeAllProductsActivity.this)) {
            // call webservice
            new VendorCheck().execute();
        }else {
            // if internet is not available then show below toast
            calltoast(getResources().getString(R.string.no_internet));
        }
    }
    //vendorcheck task
    private class VendorCheck extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(SeeAllProductsActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            // Posts the API key and user id and returns whatever postData gives; a null result is
            // handled on the UI thread.
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.CHECKVENDOR_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("vendorcheck response",""+json);
            if(json!=null){
                String status=json.optString("status");
                // Only the text "true", in any case, counts as success; the live adapter is
                // updated in place, and adapters built later take the value from the field.
                if(status.equalsIgnoreCase("true")){
                    cartvendor_id = json.optString("vendor_id");
                    if(allproducts_Adapter!=null){
                        allproducts_Adapter.setCartvendor_id(cartvendor_id);
                    }
                }else {
                    // On any other status the field is emptied.
                    cartvendor_id ="";
                }
            }else {
                calltoast(getResources().getString(R.string.not_responding));
            }

        }
    }
    private void getFilteredData() {
        // check internet
        if(Utils.isNetworkAvailable(SeeAllProductsActivity.this)){
            // Empties the grid before the request so old results are not shown while the filter
            // loads.
            perfumesDataModelsList.clear();
            allproducts_Adapter=new AllProductsGridAdaper(seeAllProductsActivity, perfumesDataModelsList,title,vendor_id,cartvendor_id);
            products_Gridview.setAdapter(allproducts_Adapter);
            new ProductsFilterTask().execute();

        }else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }
    private class ProductsFilterTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(SeeAllProductsActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("vendor_id", vendor_id);
            // filterType was set in onResume just before this task started.
            params.put("filter_type", filterType);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.PRODUCTSFILTER_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Product Filter response",""+json);
            // Cleared again so results replace rather than append; on a null response the grid
            // stays empty after the toast.
            perfumesDataModelsList.clear();
            if(json!=null){
                String perfume_images_path=json.optString("perfume_images_path");
                JSONArray vendor_perfumes=json.optJSONArray("perfumes");
                // Each perfume becomes one PerfumesDataModel whose image URL is the shared path,
                // then "/", then its image name; e.g. path "p" and file "a.jpg" give "p/a.jpg".
                if(vendor_perfumes!=null && vendor_perfumes.length()>0){
                    for(int k=0;k<vendor_perfumes.length();k++){
                        PerfumesDataModel perfumesDataModel=new PerfumesDataModel();
                        ArrayList<QuantitiesModel> qtymodel_List =new ArrayList<>();
                        JSONObject pfobj=vendor_perfumes.optJSONObject(k);

                        String pfimageUrl=perfume_images_path+"/"+pfobj.optString("vendor_services_image");
                        perfumesDataModel.setImageUrl(pfimageUrl);

                        String pfname=pfobj.optString("vendor_services_name");
                        perfumesDataModel.setPfName(pfname);

                        perfumesDataModel.setGenders(pfobj.optString("vendor_services_used_for"));
                        perfumesDataModel.setProductid(pfobj.optString("vendor_services_id"));
                        perfumesDataModel.setVendorid(pfobj.optString("vendor_services_vendorid"));

                        JSONArray qtyArray=pfobj.optJSONArray("quantities");
                        if(qtyArray!=null && qtyArray.length()>0){
                            // Every quantity entry becomes a QuantitiesModel that also carries the
                            // parent's image URL and name.
                            for(int l=0;l<qtyArray.length();l++){
                                JSONObject qtyobj=qtyArray.optJSONObject(l);
                                QuantitiesModel quantitiesModel=new QuantitiesModel();
                                quantitiesModel.setImageUrl(pfimageUrl);
                                quantitiesModel.setPfname(pfname);

                                String price=qtyobj.optString("price");
                                quantitiesModel.setPfcost(""+price);

                                String weight=qtyobj.optString("quantity");
                                quantitiesModel.setPfweight(weight);
                                quantitiesModel.setProduct_id(qtyobj.optString("vendor_services_id"));
                                quantitiesModel.setQtyid(qtyobj.optString("qid"));
                                qtymodel_List.add(quantitiesModel);

                                // The first size sets the product's price and weight; e.g. sizes
                                // 50ml at 40 and 100ml at 70 give 40 and 50ml. A perfume with no
                                // quantities keeps an empty list and never gets a price.
                                if(l==0) {
                                    perfumesDataModel.setPfCost(price);
                                    perfumesDataModel.setPfWeight(weight);
                                }
                            }
                        }
                        perfumesDataModel.setQty_model_List(qtymodel_List);
                        perfumesDataModelsList.add(perfumesDataModel);
                    }
                }
                // A new adapter is built rather than refreshing the old one, and it receives the
                // cartvendor_id current at this moment.
                allproducts_Adapter=new AllProductsGridAdaper(seeAllProductsActivity, perfumesDataModelsList,title,vendor_id,cartvendor_id);
                products_Gridview.setAdapter(allproducts_Adapter);
            }else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
}
