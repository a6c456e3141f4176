/*
 * Shows the checkout summary for an order and places it as a cash-on-delivery order. onCreate
 * calls init, which copies the cart, coupon, amount, schedule and address extras from the
 * launching intent into fields, shows the amounts and wires the back and proceed buttons. Proceed
 * checks the network and runs ScheduleDeliveryTask, which posts the stored fields in one form
 * request. On success it resets the session's cart count and cost, opens Success with the order
 * details and closes the activities below it in the task.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Payment extends AppCompatActivity {
    private Typeface typeface,typeface1;
    private TextView txttitle,topay_txt,bill_total_txt,discount_txt,deliverycharges_txt;
    private TextView payabletitle,billtotal_title,coupondiscount_title,delivery_chargestitle,paywith_title,cod_title;
    private ImageView imgback;
    private Button btnproceed;
    private Utils utils;
    /**
     * Amounts are kept as the strings received in the intent; this screen only shows them with a
     * dollar prefix and sends them back to the server, never parsing or summing them.
     */
    private String cartids,giftcartids,couponCode,topayamount,deliverycharge_amt,payment_type,cartTotalAmount,discountAmount,time,date;
    private String str_phone_number,str_name,str_house,str_extra_details,str_landmark,str_address,str_saveas;
    private String user_id,vendor_id;
    private ArrayList<String>cartidsList,giftcartidsList;
    private SessionManagement sessionManagement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The action bar is hidden because this layout draws its own title and back image.
        getSupportActionBar().hide();
        init();
    }

    private void init() {
        //font
        typeface=Typeface.createFromAsset(getAssets(),"fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1=Typeface.createFromAsset(getAssets(),"fonts/GT-Walsheim-Pro-Light.ttf");
        utils=new Utils();
        cartidsList=new ArrayList<>();
        giftcartidsList=new ArrayList<>();
        sessionManagement=new SessionManagement(this);
        Intent intent=getIntent();
        user_id=intent.getStringExtra("user_id");
        vendor_id=intent.getStringExtra("vendor_id");
        // These assignments replace the empty lists created just above; the extras are read under
        // the literal keys "cart_id[ ]" and "gift_cart_id[ ]", so the sender must use the same
        // keys.
        cartidsList=intent.getStringArrayListExtra("cart_id[ ]");
        giftcartidsList=intent.getStringArrayListExtra("gift_cart_id[ ]");
        // ArrayList.toString gives "[12, 15]"; stripping spaces and brackets yields "12,15" for
        // the cart_id parameter. An empty list gives "[]" and so an empty string. Any space inside
        // an id is stripped as well.
        cartids = cartidsList.toString().replace(" ", "").replace("[", "").replace("]", "").trim();
        giftcartids = giftcartidsList.toString().replace(" ", "").replace("[", "").replace("]", "").trim();
        couponCode=intent.getStringExtra("coupon_code");
        topayamount=intent.getStringExtra("total_amount");
        deliverycharge_amt=intent.getStringExtra("delivery_charges");
        str_address=intent.getStringExtra("address");
        str_house=intent.getStringExtra("flatno");
        str_landmark=intent.getStringExtra("landmark");
        str_saveas=intent.getStringExtra("address_type");
        str_name=intent.getStringExtra("name");
        str_phone_number=intent.getStringExtra("phone_number");
        str_extra_details=intent.getStringExtra("extra_details");
        cartTotalAmount=intent.getStringExtra("bill_total");
        discountAmount=intent.getStringExtra("discount_amt");
        date=intent.getStringExtra("date");
        time=intent.getStringExtra("time");
        // The payment type is fixed here, and nothing on this screen changes it before it is
        // posted.
        payment_type="cod";
        //find View by Id
        imgback=(ImageView)findViewById(R.id.back);
        txttitle=(TextView)findViewById(R.id.titlebuy);
        txttitle.setText(getResources().getString(R.string.paymenttitle));
        txttitle.setTypeface(typeface);
        topay_txt=(TextView)findViewById(R.id.topay_txt);
        topay_txt.setTypeface(typeface1);
        bill_total_txt=(TextView)findViewById(R.id.bill_total_txt);
        bill_total_txt.setTypeface(typeface1);
        discount_txt=(TextView)findViewById(R.id.discount_txt);
        discount_txt.setTypeface(typeface1);
        deliverycharges_txt=(TextView)findViewById(R.id.deliverycharges_txt);
        deliverycharges_txt.setTypeface(typeface1);
        btnproceed=(Button)findViewById(R.id.btnproceed);
        btnproceed.setTypeface(typeface);
        payabletitle=(TextView)findViewById(R.id.payabletitle);
        payabletitle.setTypeface(typeface1);
        billtotal_title=(TextView)findViewById(R.id.billtotal_title);
        billtotal_title.setTypeface(typeface1);
        coupondiscount_title=(TextView)findViewById(R.id.coupondiscount_title);
        coupondiscount_title.setTypeface(typeface1);
        delivery_chargestitle=(TextView)findViewById(R.id.delivery_chargestitle);
        delivery_chargestitle.setTypeface(typeface1);
        paywith_title=(TextView)findViewById(R.id.paywith_title);
        paywith_title.setTypeface(typeface1);
        cod_title=(TextView)findViewById(R.id.cod_title);
        cod_title.setTypeface(typeface1);
        //set text
        topay_txt.setText("$"+topayamount);
        bill_total_txt.setText("$"+cartTotalAmount);
        discount_txt.setText("$"+discountAmount);
        deliverycharges_txt.setText("$"+deliverycharge_amt);
        //listener
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only closes this screen; no order is sent.
                finish();
            }
        });
        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleDeliveryFunction();
            }
        });
    }
    //method schedule delivery
    private void scheduleDeliveryFunction() {
       // The task starts only when a network is available; otherwise a toast is shown and nothing
       // is sent.
       if (Utils.isNetworkAvailable(this)){
           new ScheduleDeliveryTask().execute();
       }else calltoast(getResources().getString(R.string.no_internet));
    }

    private void calltoast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    //asynctask schedule delivery
    private class ScheduleDeliveryTask extends AsyncTask<String,String,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is dismissed first thing in onPostExecute, whatever
            // the response.
            utils.showProgressDialog(Payment.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // post request call
            PostAndGetRequestClass postreq=new PostAndGetRequestClass();
            // Apart from the API key pair, every value comes from a field filled in init; cart_id
            // and gift_cart_id carry the comma-joined strings, and an absent extra goes in as a
            // null value.
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY,StringConstants.APIVALUE);
            params.put("user_id",user_id);
            params.put("vendor_id",vendor_id);
            params.put("cart_id",cartids);
            params.put("gift_cart_id",giftcartids);
            params.put("coupon_code",couponCode);
            params.put("total_amount",topayamount);
            params.put("delivery_charges",deliverycharge_amt);
            params.put("payment_type",payment_type);
            params.put("date",date);
            params.put("time",time);
            params.put("address",str_address);
            params.put("name",str_name);
            params.put("flatno",str_house);
            params.put("phone_number",str_phone_number);
            params.put("extra_details",str_extra_details);
            params.put("landmark",str_landmark);
            params.put("address_type",str_saveas);
            Log.e("cartids", cartids + "");
            Log.e("giftcartids",giftcartids + "");
            // postData runs on the background thread; a null result is treated by onPostExecute as
            // the server not responding.
            JSONObject json=postreq.postData(params,StringConstants.BASE_URL + StringConstants.SCHEDULEDELIVERY_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Payment response",json + "");
            // A null response shows the not-responding toast; a non-null one always shows the
            // server's message, whether or not the order succeeded.
            if (json!=null){
                String status=json.optString("status");
                String message;
                String payment_type="";
                String transaction_id="";
                String total_amount="";
                String vendor_name="";
                // Language "0" is English, as stored by the language dialog in PerfumeMain; any
                // other value selects the Arabic message field.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message=json.optString("message");
                }
                else{
                    message=json.optString("message_ar");
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // Only a status of "true", in any case, completes the order; any other status
                // leaves this screen open after the toast so the user can tap proceed again.
                if (status.equalsIgnoreCase("true")){
                    // Resets the stored cart item count and cost to zero now that the cart has
                    // become an order.
                    sessionManagement.updateUserItemsAndCost("0","0");
                    JSONObject orderdetails=json.optJSONObject("Order Details");
                    // If the response has no "Order Details" object, Success still opens, with all
                    // four values as empty strings.
                    if (orderdetails!=null){
                        payment_type=orderdetails.optString("payment_type");
                        transaction_id=orderdetails.optString("transaction_id");
                        total_amount=orderdetails.optString("total_amount");
                        vendor_name=orderdetails.optString("vendor_name");
                    }
                    Intent intent=new Intent(Payment.this,Success.class);
                    intent.putExtra("payment_type",payment_type);
                    intent.putExtra("transaction_id",transaction_id);
                    intent.putExtra("total_amount",total_amount);
                    intent.putExtra("vendor_name",vendor_name);
                    startActivity(intent);
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // from Success does not return to checkout or the cart.
                    finishAffinity();
                }
            }else calltoast(getResources().getString(R.string.not_responding));
        }
    }
}
