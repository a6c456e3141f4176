/*
 * Runs the shopping cart screen, covering the products and gift items in the cart, the bill, any
 * coupon and the saved delivery address. init wires the views and starts CartListTask, while
 * onResume starts GetSavedAddressTask each time and reloads the cart only when Utils.giftAdded has
 * been set. Each AsyncTask posts the user_id, with the API key, to a server endpoint and fills the
 * shared fields from the JSON reply on the main thread. Those fields hold the amounts, coupon,
 * address and item lists. The proceed button later reads them all and hands them to
 * ScheduleDeliveryScreen. Amounts are kept as strings and turned into whole numbers only when the
 * payable total is worked out.
 */
package com.torrorex.aromatus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.CartListAdapter;
import com.torrorex.aromatus.adapters.GiftCartAdapter;
import com.torrorex.aromatus.dataModel.CartListModel;
import com.torrorex.aromatus.dataModel.GiftCartListModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartAct extends AppCompatActivity {
    private SessionManagement sessionManagement;
    /**
     * The amount fields are decimal strings fed straight into Integer.valueOf, so each must be a
     * whole number. The delivery charge is fixed at 50. topayamount stays "0" until a cart load or
     * a coupon sets it.
     */
    private String user_id,couponCode="",discountAmount="0",cartTotalAmount="0",deliverycharge_amt="50",topayamount="0";
    TextView txtapply,txtaddress,addGift,billtotal_title,coupondiscount_title,delivery_chargestitle,
                gift_recyclerview_title,bill_total_txt,delivery_charges,topay_title,topay_cost,
                txtaddresstype,address,empty_carttxt,gift_or_flowerstitle;
    private RelativeLayout backbtn;
    private Typeface typeface,typeface1;
    /**
     * Self reference handed to both adapters in CartListTask.onPostExecute.
     */
    private CartAct cart;
    private RecyclerView recyclerView,gc_recyclerview;
    Button btnapply,btncancel,btnproceed;
    EditText edtcode;
    Dialog dialog;
    private CartListAdapter mAdapter;
    private GiftCartAdapter giftCartAdapter;
    private List<CartListModel> cartList;
    private List<GiftCartListModel> giftCartList;
    private CartListModel cartListModel;
    private GiftCartListModel giftCartListModel;
    private Utils utils;
    private LinearLayout addresslayout;
    private String str_address,str_house,str_name,str_landmark,str_saveas,extra_details,str_phone;
    /**
     * Scratch lists of cart and gift-cart ids, cleared and rebuilt on every proceed click before
     * they go into the Intent.
     */
    private ArrayList<String> cartidsList,giftcartidsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        getSupportActionBar().hide();
        init();


    }

    private void init() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils=new Utils();
        cart=this;
        cartList=new ArrayList<>();
        giftCartList=new ArrayList<>();
        cartidsList=new ArrayList<>();
        giftcartidsList=new ArrayList<>();
        // Cleared here so a flag left set from an earlier screen does not make the first onResume
        // fetch the cart a second time on top of the getCartData call at the end of init.
        Utils.giftAdded=false;

        // Set to empty rather than left null, because the proceed handler calls str_address.trim()
        // and the address request may not have answered yet.
        str_saveas="";
        str_landmark="";
        str_house="";
        str_address="";


        sessionManagement = new SessionManagement(CartAct.this);

        HashMap<String, String> user = sessionManagement.getUserDetails();
        // The customer id from the session is sent as user_id with every request this screen makes
        // and is passed on to the adapters and the next screen.
        user_id = user.get("customerid");

        backbtn = (RelativeLayout)findViewById(R.id.backbtn);
        txtapply = (TextView)findViewById(R.id.txtapply);
        txtapply.setTypeface(typeface1);
        txtaddress = (TextView)findViewById(R.id.txtaddress);
        txtaddress.setTypeface(typeface1);
        addGift = (TextView)findViewById(R.id.addGift);
        addGift.setTypeface(typeface);
        btnproceed = (Button)findViewById(R.id.btnproceed);
        btnproceed.setTypeface(typeface);

        gift_recyclerview_title = (TextView)findViewById(R.id.gift_recyclerview_title);
        gift_recyclerview_title.setTypeface(typeface);

        gift_or_flowerstitle = (TextView)findViewById(R.id.gift_or_flowerstitle);
        gift_or_flowerstitle.setTypeface(typeface);

        bill_total_txt = (TextView)findViewById(R.id.bill_total_txt);
        bill_total_txt.setTypeface(typeface1);

        delivery_charges = (TextView)findViewById(R.id.delivery_charges);
        // The label shows the fixed charge from the field, so the bill and the payable sum always
        // use the same 50.
        delivery_charges.setText("$"+deliverycharge_amt);
        delivery_charges.setTypeface(typeface1);

        topay_cost = (TextView)findViewById(R.id.topay_cost);
        topay_cost.setTypeface(typeface);

        txtaddresstype = (TextView)findViewById(R.id.txtaddresstype);
        txtaddresstype.setTypeface(typeface);

        address = (TextView)findViewById(R.id.address);
        address.setTypeface(typeface1);

        empty_carttxt = (TextView)findViewById(R.id.empty_carttxt);
        empty_carttxt.setVisibility(View.GONE);
        empty_carttxt.setTypeface(typeface1);

        addresslayout = (LinearLayout)findViewById(R.id.addresslayout);


        billtotal_title = (TextView)findViewById(R.id.billtotal_title);
        billtotal_title.setTypeface(typeface1);

        coupondiscount_title = (TextView)findViewById(R.id.coupondiscount_title);
        coupondiscount_title.setTypeface(typeface1);

        delivery_chargestitle = (TextView)findViewById(R.id.delivery_chargestitle);
        delivery_chargestitle.setTypeface(typeface1);

        topay_title = (TextView)findViewById(R.id.topay_title);
        topay_title.setTypeface(typeface);

        recyclerView=(RecyclerView)findViewById(R.id.reclerView);
        RecyclerView.LayoutManager mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, each list hands scrolling to its parent instead of scrolling
        // inside itself.
        recyclerView.setNestedScrollingEnabled(false);

        gc_recyclerview=(RecyclerView)findViewById(R.id.gc_reclerView);
        RecyclerView.LayoutManager mLayoutManager1=new LinearLayoutManager(this);
        gc_recyclerview.setLayoutManager(mLayoutManager1);
        gc_recyclerview.setItemAnimator(new DefaultItemAnimator());
        gc_recyclerview.setNestedScrollingEnabled(false);



        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the address editor; the new address shows up here because onResume fetches the
        // saved address again on return.
        txtaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CartAct.this,AddAddressTwo.class));
            }
        });

        txtapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCouponDialog();
            }
        });


        // Opens the gift picker; the cart is reloaded on return only if that flow sets
        // Utils.giftAdded.
        addGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CartAct.this,GiftOrFlowersActivity.class));
            }
        });

        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the product list is checked, so a cart holding gifts but no products is
                // still treated as empty.
                if(cartList.size()==0){
                    Toast.makeText(CartAct.this,getResources().getString(R.string.your_cart_empty),Toast.LENGTH_SHORT).show();
                }else {
                    // An address counts as present only when the server returned a non-blank one,
                    // since the address task resets str_address to "" on a false status.
                    if(str_address.trim().length()>0){

                        cartidsList.clear();
                        giftcartidsList.clear();
                        for (int i=0; i<cartList.size();i++){
                            cartidsList.add(cartList.get(i).getCartid());
                        }

                        for (int j=0; j<giftCartList.size();j++){
                            giftcartidsList.add(giftCartList.get(j).getGiftcartid());
                        }

                        Intent intent=new Intent(CartAct.this, ScheduleDeliveryScreen.class);
                        intent.putExtra("user_id",user_id);
                        // The vendor is taken from the first product alone.
                        intent.putExtra("vendor_id",cartList.get(0).getVendorid());
                        // The key names include the bracket suffix exactly as written, and the
                        // next screen must read them with the same strings.
                        intent.putStringArrayListExtra("cart_id[ ]",cartidsList);
                        intent.putStringArrayListExtra("gift_cart_id[ ]",giftcartidsList);
                        intent.putExtra("coupon_code",couponCode);
                        // This is the last payable figure worked out, either by the cart load
                        // (total + delivery − discount) or by a successful coupon (discounted
                        // total + delivery).
                        intent.putExtra("total_amount",topayamount);
                        intent.putExtra("delivery_charges",deliverycharge_amt);
                        intent.putExtra("address",str_address);
                        intent.putExtra("name",""+str_name);
                        intent.putExtra("phone_number",""+str_phone);
                        intent.putExtra("extra_details",extra_details);
                        intent.putExtra("flatno",str_house);
                        intent.putExtra("landmark",str_landmark);
                        intent.putExtra("address_type",str_saveas);
                        intent.putExtra("bill_total",cartTotalAmount);
                        intent.putExtra("discount_amt",discountAmount);

                        startActivity(intent);
                    }else {
                        Toast.makeText(CartAct.this,getResources().getString(R.string.add_address),Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // The first cart load happens here; the address comes from onResume, which the system
        // calls right after onCreate.
        getCartData();
    }

    /**
     * The address is fetched on every resume, while the cart is fetched again only when a gift was
     * added; the flag is then cleared so the next resume skips it.
     */
    @Override
    public void onResume(){
        super.onResume();
        getSavedAddress();
        if(Utils.giftAdded) {
            getCartData();
            Utils.giftAdded=false;
        }
    }

    /**
     * A new dialog is built on every click, and the dialog and edtcode fields are replaced each
     * time so the apply handler and ApplyCouponTask always refer to the dialog now showing.
     */
    private void displayCouponDialog(){

        dialog = new Dialog(CartAct.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.coupondialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        TextView dialogtitle=(TextView) dialog.findViewById(R.id.dialogtitle);
        dialogtitle.setTypeface(typeface1);
        btncancel = (Button)dialog.findViewById(R.id.btncancel);
        btnapply = (Button)dialog.findViewById(R.id.btnapply);
        edtcode = (EditText)dialog.findViewById(R.id.edtcode);

        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The typed text goes into couponCode before it is checked, because ApplyCouponTask
               // reads the field, not a parameter.
               couponCode=edtcode.getText().toString();

                // Blank or whitespace-only input is rejected locally with no request; a code with
                // surrounding spaces is still sent as typed.
                if (couponCode.equalsIgnoreCase("") || couponCode.trim().length() == 0) {
                    Toast.makeText(CartAct.this, getResources().getString(R.string.enter_coupon_code), Toast.LENGTH_SHORT).show();
                } else {
                couponService();


                }

            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Public; each call starts a new CartListTask when the device reports a connection, otherwise
     * it only shows a toast.
     */
    public void getCartData(){
        if (Utils.isNetworkAvailable(CartAct.this)) {
            new CartListTask().execute();
        } else {
            Toast.makeText(CartAct.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Run on every onResume, so the shown address follows whatever was last saved on the server.
     */
    public void getSavedAddress(){
        if (Utils.isNetworkAvailable(CartAct.this)) {
            new GetSavedAddressTask().execute();
        } else {
            Toast.makeText(CartAct.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network gate as the other loaders, run only after the dialog has checked the code is
     * not blank.
     */
    private void  couponService(){
        if (Utils.isNetworkAvailable(CartAct.this)) {
            new ApplyCouponTask().execute();
        } else {
            Toast.makeText(CartAct.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the user's single saved address into the str_ fields that the proceed button forwards.
     */
    private class GetSavedAddressTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(CartAct.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id",user_id);

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.SAVEDADDADDRESS_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The progress dialog is closed before the result is looked at, so it goes away on
            // null and false replies as well.
            utils.dismissDialog();
            Log.e("saved Address response1", "" + json);
            if (json != null) {
                if (json.optString("status").equalsIgnoreCase("true")) {

                    // On a true status the reply must hold a user_address object; optString then
                    // gives "" for any key it lacks.
                    JSONObject user_address = json.optJSONObject("user_address");
                      str_address=user_address.optString("address");
                      str_name = user_address.optString("name");
                      str_landmark=user_address.optString("landmark");
                      str_house=user_address.optString("flatno");
                      str_saveas=user_address.optString("address_type");
                      str_phone=user_address.optString("phone_number");
                      extra_details=user_address.optString("extra_details");

                    txtaddresstype.setText(getResources().getString(R.string.deliveryto)+" "+str_saveas);
                    address.setText(""+str_address);

                    // The address card shows only for a non-blank address, which matches the
                    // proceed check on str_address.
                    if(str_address.trim().length()> 0){
                        addresslayout.setVisibility(View.VISIBLE);
                    }else {
                        addresslayout.setVisibility(View.GONE);
                    }

                }else {
                    // Name, phone and extra details are kept from any earlier load; only the four
                    // fields that the proceed check and address labels use are reset.
                    str_address="";
                    str_landmark="";
                    str_house="";
                    str_saveas="";

                    txtaddresstype.setText(getResources().getString(R.string.deliveryto));
                    address.setText(getResources().getString(R.string.address));
                    addresslayout.setVisibility(View.GONE);
                }

            } else {
                Toast.makeText(CartAct.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the typed code with the current cart total, so the server prices the discount against
     * the amount last loaded by CartListTask.
     */
    private class ApplyCouponTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(CartAct.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id",user_id);
            params.put("cart_total_amount", cartTotalAmount);
            params.put("coupon_code", couponCode);

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.APPLYCOUPON_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Apply coupon response", "" + json);
            if (json != null) {
                String status=json.optString("status");
                String message;
                // Language "0" picks the message key and any other value picks message_ar; the
                // server message is shown whether or not the coupon applies.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                } else {
                    message = json.optString("message_ar");
                }
                Toast.makeText(CartAct.this, message, Toast.LENGTH_LONG).show();
                if(status.equalsIgnoreCase("true")) {
                    JSONObject couponObj = json.optJSONObject("coupon_details");

                    // The code the server confirms replaces the typed one, and that is the code
                    // forwarded at proceed.
                    couponCode=couponObj.optString("coupon_code");
                    discountAmount=couponObj.optString("amount");
                    // The apply label now shows the discount amount in place of the apply text
                    // until the next cart load puts it back.
                    txtapply.setText("$"+discountAmount);
                    // The server's discounted total already has the discount taken off, so only
                    // delivery is added. For example, a discounted total of 120 plus 50 gives 170.
                    int payable = Integer.valueOf(json.optString("cart_total_after_discount")) + Integer.valueOf(deliverycharge_amt);
                    topayamount=""+payable;
                    topay_cost.setText("$"+topayamount);
                }else {
                    // A rejected code is cleared so proceed does not forward it; the discount and
                    // payable amount are left as they were.
                    couponCode="";
                }

                // The dialog closes after any reply from the server but stays open when no reply
                // came.
                dialog.dismiss();

            } else {
                Toast.makeText(CartAct.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the cart and fills both lists, the totals and the adapters; every run starts afresh
     * with no coupon.
     */
    private class CartListTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(CartAct.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.CARTLIST_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("CartList response", "" + json);
            if (json != null) {
                  if(json.optString("status").equalsIgnoreCase("true")){
                      // The item count and total are kept in the session so other screens can read
                      // them without this request.
                      sessionManagement.updateUserItemsAndCost(json.optString("total_cart_items"),json.optString("cart_total_amount"));

                      cartTotalAmount=json.optString("cart_total_amount");
                      // A fresh cart total makes any earlier coupon void, so the discount, code
                      // and apply label are reset before the lists are rebuilt.
                      discountAmount="0";
                      couponCode="";
                      txtapply.setText(getResources().getString(R.string.apply));
                      // The lists are cleared only on a true status; on a false status or a null
                      // reply they keep their earlier contents and are shown again below.
                      cartList.clear();
                      giftCartList.clear();
                      String giftImages_path=json.optString("gift_images_path");
                      String productImages_path=json.optString("product_image_path");
                      JSONArray cartlistArray=json.optJSONArray("list");
                      if(cartlistArray!=null && cartlistArray.length()>0) {
                          for (int i = 0; i < cartlistArray.length(); i++) {
                              cartListModel=new CartListModel();
                              JSONObject cartobj=cartlistArray.optJSONObject(i);
                              cartListModel.setPerfumeName(cartobj.optString("vendor_services_name"));
                              cartListModel.setCategory(cartobj.optString("vendor_name"));
                              cartListModel.setProvidedfor(cartobj.optString("providing_types"));
                              cartListModel.setPerfumeWeight(cartobj.optString("perfume_quantity"));
                              cartListModel.setQtycount(cartobj.optString("cart_quantity"));
                              cartListModel.setPerfumePrice(cartobj.optString("perfume_price"));
                              // Image URLs are the path given in the reply joined with a slash and
                              // the file name from each item.
                              cartListModel.setPerfumeImageUrl(productImages_path+"/"+cartobj.optString("vendor_services_image"));
                              cartListModel.setCartid(cartobj.optString("cart_id"));
                              cartListModel.setVendorid(cartobj.optString("vendor_id"));
                              cartListModel.setProductid(cartobj.optString("product_id"));
                              cartListModel.setQtyid(cartobj.optString("quantity_id"));
                              cartList.add(cartListModel);

                          }
                      }

                      JSONArray giftcartArray=json.optJSONArray("gift_details");
                      if(giftcartArray!=null && giftcartArray.length()>0) {
                          for (int j = 0; j<giftcartArray.length();j++){
                              giftCartListModel=new GiftCartListModel();
                              JSONObject giftobj=giftcartArray.optJSONObject(j);
                              giftCartListModel.setGiftName(giftobj.optString("title"));
                              giftCartListModel.setGiftPrice(giftobj.optString("price"));
                              giftCartListModel.setGiftcartid(giftobj.optString("gcid"));
                              giftCartListModel.setBouquet_id(giftobj.optString("bouquet_id"));
                              // Quantity is fixed at 1 for each gift entry, because the reply
                              // carries none.
                              giftCartListModel.setQuantity("1");
                              giftCartListModel.setGiftImageUrl(giftImages_path+"/"+giftobj.optString("image"));
                              giftCartList.add(giftCartListModel);

                          }
                      }

                  }

            } else {
                Toast.makeText(CartAct.this, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }

            // Runs after every reply, including null, and builds new adapters over the current
            // lists. Both receive this activity and user_id, so they can reach its public methods
            // such as getCartData.
            mAdapter = new CartListAdapter(CartAct.this,cartList,cart,user_id);
            recyclerView.setAdapter(mAdapter);

            giftCartAdapter = new GiftCartAdapter(CartAct.this,giftCartList,cart,user_id);
            gc_recyclerview.setAdapter(giftCartAdapter);

            if(giftCartList.size() >0){
                gift_recyclerview_title.setVisibility(View.VISIBLE);
            }else {
                gift_recyclerview_title.setVisibility(View.GONE);
            }

            // The empty-cart message appears only when there are neither products nor gifts.
            if(cartList.size() <=0 && giftCartList.size() <=0){
                empty_carttxt.setVisibility(View.VISIBLE);
            }else {
                empty_carttxt.setVisibility(View.GONE);
            }



            // optString gives "" for a missing key and the text "null" for a JSON null, and both
            // show a zero bill. After a false status the total from the last good load is kept.
            if(cartTotalAmount!=null && !cartTotalAmount.equalsIgnoreCase("null") && !cartTotalAmount.equalsIgnoreCase("")) {
                bill_total_txt.setText("$"+cartTotalAmount);
                // The discount is always "0" after a successful load, so this is total plus
                // delivery. For example, 200 + 50 − 0 gives 250.
                int payable = Integer.valueOf(cartTotalAmount) + Integer.valueOf(deliverycharge_amt)-Integer.valueOf(discountAmount);
                topayamount=""+payable;
                topay_cost.setText("$"+topayamount);

            }else{
                bill_total_txt.setText("$0");
                topay_cost.setText("$0");
            }


        }
    }
}
