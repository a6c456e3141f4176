/*
 * Shows one product's details and lets the user pick a quantity to add to the cart. onCreate reads
 * the product and vendor ids from the intent and the customer id from the session, binds the
 * views, then starts ProductDetailsTask. That task posts the product id and, on the UI thread,
 * fills the text fields, the image pager with its dot indicators, and qtymodel_List. The
 * add-to-cart button opens the quantity dialog only when the cart is empty or holds items from the
 * same vendor. Otherwise it offers either to open the cart or to clear it through
 * RemoveCartService, which on success sets cartvendor_id to this vendor.
 */
package com.torrorex.aromatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.AvailableQuantityAdapter;
import com.torrorex.aromatus.adapters.ViewPagerAdapter;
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

/**
 * Implements the pager listener itself so that page changes can move the selected dot in the dots
 * array.
 */
public class ProductDetailsAct extends Activity implements ViewPager.OnPageChangeListener{

    /**
     * Full image URLs, each built as images_path + "/" + file name; filled by ProductDetailsTask
     * and read by the pager adapter and the dot builder.
     */
    private ArrayList<String> sliding_urls_list;
    RelativeLayout imgback;
    private ViewPagerAdapter mAdapter;
    ViewPager pager_introduction;
    LinearLayout viewPagerCountDots;
    private int dotsCount = 0;
    /**
     * One ImageView per slide, sized to dotsCount; onPageSelected indexes it by pager position.
     */
    private ImageView[] dots;
    Button addcart;
    TextView titletxt,pricetxt,infotxt,brandtxt,frag_family_txt,frag_segment_txt,weight_txt,providedfor_txt,pfname_weighttxt,no_slidestxt;
    /**
     * cartvendor_id is the vendor of the items already in the cart; it is overwritten with
     * vendor_id when the cart is empty or has just been cleared.
     */
    private String productid,title,vendor_id,cartvendor_id,totalitems;
    /**
     * One entry per element of the response's "quantities" array; an empty list makes the
     * add-to-cart button show a toast instead of the dialog.
     */
    private ArrayList<QuantitiesModel> qtymodel_List;
    private QuantitiesModel quantitiesModel;
    private AvailableQuantityAdapter qtyAdapter;
    private SessionManagement sessionManagement;
    /**
     * Screen size in pixels, used only to size the quantities dialog.
     */
    private int width, height;
    private String user_id;
    private Utils utils;
    private Typeface typeface,typeface1;
    private TextView costtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();
        sessionManagement = new SessionManagement(ProductDetailsAct.this);
        HashMap<String,String> userDetails = sessionManagement.getUserDetails();
        // Read once at creation and sent later as "user_id" in the remove-cart request.
        user_id = userDetails.get("customerid");
        qtymodel_List = new ArrayList<QuantitiesModel>();
        sliding_urls_list = new ArrayList<String>();
        title = getIntent().getStringExtra("title");
        productid = getIntent().getStringExtra("product_id");
        vendor_id = getIntent().getStringExtra("vendor_id");
        cartvendor_id = getIntent().getStringExtra("cartvendor_id");
        addcart = (Button)findViewById(R.id.addcart);
        addcart.setTypeface(typeface1);
        imgback = (RelativeLayout)findViewById(R.id.backbtnlayout);
        titletxt = (TextView)findViewById(R.id.titletxt);
        titletxt.setText(title);
        titletxt.setTypeface(typeface);
        pfname_weighttxt = (TextView)findViewById(R.id.pfname_weighttxt);
        pfname_weighttxt.setTypeface(typeface1);
        pricetxt = (TextView)findViewById(R.id.pricetxt);
        pricetxt.setTypeface(typeface1);
        infotxt = (TextView)findViewById(R.id.infotxt);
        infotxt.setTypeface(typeface1);
        brandtxt = (TextView)findViewById(R.id.brandtxt);
        brandtxt.setTypeface(typeface1);
        frag_family_txt = (TextView)findViewById(R.id.frag_family_txt);
        frag_family_txt.setTypeface(typeface1);
        frag_segment_txt = (TextView)findViewById(R.id.frag_segment_txt);
        frag_segment_txt.setTypeface(typeface1);
        weight_txt = (TextView)findViewById(R.id.weight_txt);
        weight_txt.setTypeface(typeface1);
        providedfor_txt = (TextView)findViewById(R.id.providedfor_txt);
        providedfor_txt.setTypeface(typeface1);
        no_slidestxt = (TextView)findViewById(R.id.no_slidestxt);
        no_slidestxt.setTypeface(typeface1);
        costtitle = (TextView)findViewById(R.id.costtxt);
        costtitle.setTypeface(typeface1);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also covers a tap before the details have loaded, or after a failed load, since
                // the list starts empty and is cleared on every response.
                if(qtymodel_List != null && qtymodel_List.size()>0){
                    // The item count is read from the session on every tap, not cached, so it
                    // reflects changes such as the reset written by RemoveCartService.
                    totalitems = sessionManagement.getUserDetails().get("customeritems");
                    // An empty cart, with a count of "0" or blank, accepts any vendor, so
                    // cartvendor_id is aligned and the check below passes.
                    if (totalitems.equalsIgnoreCase("0") || totalitems.trim().length() == 0) {
                        cartvendor_id = vendor_id;
                    }
                    // Example: with vendor_id "5" and cartvendor_id "7", a count of "2" leads to
                    // deleteDialog, while a count of "0" first sets cartvendor_id to "5" and so
                    // opens the quantities dialog.
                    if (vendor_id.equalsIgnoreCase(cartvendor_id)) {
                        displayQuantitiesDialog();
                    }else {
                        deleteDialog();
                    }

                }else {
                    calltoast(getResources().getString(R.string.no_quantities));
                }
            }
        });

        pager_introduction = (ViewPager)findViewById(R.id.pager_introduction);
        viewPagerCountDots = (LinearLayout)findViewById(R.id.viewPagerCountDots);
        pager_introduction.setCurrentItem(0);
        pager_introduction.setOnPageChangeListener(this);
        // Called last because the task's result writes into the views bound above.
        getDataFromService();
    }

    /**
     * Adds one unselected dot per slide URL with 6-pixel side margins and then marks the first one
     * selected; it runs after each successful load, once the pager adapter is set.
     */
    private void setUiPageViewController() {
        dotsCount = sliding_urls_list.size();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 0);
            viewPagerCountDots.addView(dots[i], params);
        }

        // With no slides the array is empty, so there is no first dot to select.
        if(dots.length > 0){
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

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
     * Lists qtymodel_List through AvailableQuantityAdapter, which also receives vendor_id. The
     * window is 90% of the screen width and half its height, so a 1080x1920 screen gives a 972x960
     * dialog.
     */
    public void displayQuantitiesDialog() {
        final Dialog dialog = new Dialog(ProductDetailsAct.this);
        dialog.setContentView(R.layout.availablequantities_dialogview);

        TextView dialogtitle = (TextView)dialog.findViewById(R.id.dialogtitle);
        dialogtitle.setTypeface(typeface1);

        ImageView closeimg = (ImageView)dialog.findViewById(R.id.closeimage);
        closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView listView = (ListView)dialog.findViewById(R.id.quantities_listview);
        qtyAdapter = new AvailableQuantityAdapter(ProductDetailsAct.this,qtymodel_List,vendor_id);
        listView.setAdapter(qtyAdapter);
        dialog.getWindow().setLayout(width * 90 / 100, height / 2);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Without a network no request is sent, the lists stay empty, and the views keep their layout
     * defaults.
     */
    private void getDataFromService() {
        if(Utils.isNetworkAvailable(ProductDetailsAct.this)){
            new ProductDetailsTask().execute();
        }else{
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Calling toast to
     * display message.
     *
     * @param msg
     */
    private void calltoast(String msg){
        Toast.makeText(ProductDetailsAct.this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the display strings from the first quantity's values. For example, name "Oud", weight
     * "50ml" and providedfor "Men" give "Oud- 50ml(" + provided_for + " Men)". The price is shown
     * with a "$" prefix, and the weight and price are empty when the product has no quantities.
     */
    private void updateDataFortxtFields(String pfname,String pfweight,String pfcost,String providedfor,String info,String brand,String category){
        pfname_weighttxt.setText(pfname+"- "+pfweight+"("+getResources().getString(R.string.provided_for)+" "+ providedfor+")");
        pricetxt.setText("$"+pfcost);
        infotxt.setText(info);
        brandtxt.setText(getResources().getString(R.string.brand)+" "+brand);
        frag_family_txt.setText(getResources().getString(R.string.fragrance_family)+" "+category);
        frag_segment_txt.setText(getResources().getString(R.string.fragrance_segment)+" "+category);
        weight_txt.setText(getResources().getString(R.string.quantity)+" "+pfweight);
        providedfor_txt.setText(getResources().getString(R.string.idealfor)+" "+providedfor);
    }

    /**
     * Shown when the cart holds another vendor's items. The cancel button is relabelled as
     * checkout and opens the cart, and the ok button is relabelled as remove cart and starts
     * RemoveCartService.
     */
    private void deleteDialog(){
        final Dialog dialog = new Dialog(ProductDetailsAct.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.okcanceldialogbox);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        btncancel.setText(getResources().getString(R.string.checkout));
        btncancel.setTypeface(typeface);

        Button btnok = (Button) dialog.findViewById(R.id.btnapply);
        btnok.setText(getResources().getString(R.string.removecart));
        btnok.setTypeface(typeface);

        TextView textView = (TextView)dialog.findViewById(R.id.text);
        textView.setText(getResources().getString(R.string.vendorcheck_message));
        textView.setTypeface(typeface);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkAvailable(ProductDetailsAct.this)){
                    new RemoveCartService().execute();
                }else{
                    Toast.makeText(ProductDetailsAct.this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not a request was started; after a removal the user
                // taps add-to-cart again to choose a quantity.
                dialog.dismiss();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCart();
                dialog.dismiss();
            }
        });

        dialog.show();
        // After show(), the window is widened to full screen width with height fitted to its
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Only starts CartAct; this activity is not finished, so back returns to the product.
     */
    private void gotoCart(){
        Intent intent = new Intent(ProductDetailsAct.this,CartAct.class);
        startActivity(intent);
    }

    //Removes the existing cart data
    private class RemoveCartService extends AsyncTask< String, String, JSONObject > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(ProductDetailsAct.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map < String, String > params = new HashMap < > ();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            // A null result is handled in onPostExecute as a server that did not respond.
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.REMOVECART_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("remove cart response", ""+json);
            if(json != null){
                String status = json.optString("status");
                //language selection
                String message;
                // Language "0" selects the "message" field; any other value selects "message_ar".
                if(sessionManagement.getLanguage().equalsIgnoreCase("0")){
                    message = json.optString("message");
                }else{
                    message = json.optString("message_ar");
                }
                Toast.makeText(ProductDetailsAct.this,""+message,Toast.LENGTH_SHORT).show();
                // Only a status of "true" resets the session's item count and cost to "0" and
                // aligns cartvendor_id, so the next add-to-cart tap goes straight to the
                // quantities dialog.
                if(status.equalsIgnoreCase("true")){
                    cartvendor_id = vendor_id;
                    sessionManagement.updateUserItemsAndCost("0","0");
                }
            }else{
                Toast.makeText(ProductDetailsAct.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the API key and product_id in the background. On the UI thread it turns the JSON reply
     * into slide URLs, quantity models and text, or shows a toast when there is no reply or no
     * product.
     */
    private class ProductDetailsTask extends AsyncTask<String,String,JSONObject>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            utils.showProgressDialog(ProductDetailsAct.this);
        }

        @Override
        protected JSONObject doInBackground(String... args){
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String,String> params = new HashMap<String,String>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("product_id",productid);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.PRODUCTSDETAILS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json){
            utils.dismissDialog();
            // Both lists are cleared before parsing, so a repeated load does not duplicate
            // entries, and a failed load leaves them empty.
            qtymodel_List.clear();
            sliding_urls_list.clear();
            Log.e("productdetails response", ""+json);
            // These stay empty unless at least one quantity is present.
            String pf_qty = "";
            String pf_cost = "";

            if(json != null){
                String images_path = json.optString("product_images_path");
                JSONObject prod_details = json.optJSONObject("product_details");
                // A reply without the product, such as for an unknown one, shows its message.
                if(prod_details == null){
                    calltoast(json.optString(sessionManagement.getLanguage().equalsIgnoreCase("0") ? "message" : "message_ar"));
                    return;
                }
                String pf_name = prod_details.optString("vendor_services_name");
                String pf_providedfor = prod_details.optString("vendor_services_used_for");
                String typeof = prod_details.optString("category_name");
                String info = prod_details.optString("vendor_services_description_wt");
                // The main image joins the shared images path and the file name with "/", so "img"
                // and "p.jpg" give "img/p.jpg"; every quantity model receives this same URL.
                String pf_image = images_path+"/"+prod_details.optString("vendor_services_image");

                JSONArray slidersArray = json.optJSONArray("perfume_more_images");

                if(slidersArray != null && slidersArray.length()>0){
                    for(int j=0; j<slidersArray.length(); j++){
                        JSONObject slidersobj = slidersArray.optJSONObject(j);
                        // Slide URLs are built the same way from each element's "perfume_images"
                        // value.
                        sliding_urls_list.add(images_path+"/"+slidersobj.optString("perfume_images"));
                    }
                }
                JSONArray qtyArray = json.optJSONArray("quantities");
                if(qtyArray != null && qtyArray.length()>0){
                    for(int i=0; i<qtyArray.length(); i++){
                        // A new model is created for each element, so the list holds separate
                        // objects, while the quantitiesModel field ends up pointing at the last
                        // one.
                        quantitiesModel = new QuantitiesModel();
                        JSONObject qtyobj = qtyArray.optJSONObject(i);
                        quantitiesModel.setPfname(pf_name);
                        quantitiesModel.setImageUrl(pf_image);
                        quantitiesModel.setQtyid(qtyobj.optString("qid"));
                        quantitiesModel.setProduct_id(qtyobj.optString("vendor_services_id"));
                        quantitiesModel.setPfweight(qtyobj.optString("quantity"));
                        quantitiesModel.setPfcost(qtyobj.optString("price"));
                        // The first quantity supplies the weight and price shown on the page; the
                        // rest appear only in the dialog.
                        if(i==0){
                            pf_qty = qtyobj.optString("quantity");
                            pf_cost = qtyobj.optString("price");
                        }
                        qtymodel_List.add(quantitiesModel);
                    }
                }

                updateDataFortxtFields(pf_name,pf_qty,pf_cost,pf_providedfor,info,title,typeof);
                mAdapter = new ViewPagerAdapter(ProductDetailsAct.this,sliding_urls_list);
                pager_introduction.setAdapter(mAdapter);
                // The dots are built after the adapter is set, from the same sliding_urls_list.
                setUiPageViewController();
                // The placeholder text is visible only when the product has no slide images.
                if(sliding_urls_list.size() > 0){
                    no_slidestxt.setVisibility(View.GONE);
                }else {
                    no_slidestxt.setVisibility(View.VISIBLE);
                }
            }else{
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
}
