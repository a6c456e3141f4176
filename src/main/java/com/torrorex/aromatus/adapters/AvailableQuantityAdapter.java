/*
 * Lists the quantities a vendor offers and lets the user add one unit of any row to the cart with
 * a POST request. getView binds each QuantitiesModel to a row. A tap on the row's cart button
 * copies that row's ids and price into adapter fields and calls addtoCartService, which starts
 * AddToCartTask; doInBackground then reads those fields. On success the returned cart totals go to
 * the hosting activity when it is PerfumeDetails or SeeAllProductsActivity, or into the session
 * when it is ProductDetailsAct. The click handler must fill the fields before the task starts,
 * since the task takes no arguments.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.PerfumeDetails;
import com.torrorex.aromatus.ProductDetailsAct;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.SeeAllProductsActivity;
import com.torrorex.aromatus.dataModel.QuantitiesModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AvailableQuantityAdapter extends BaseAdapter {
    private Activity context;
    private int width, height;
    /**
     * Replaced in the constructor by the caller's list reference, so getCount and the click
     * handler see any changes the caller makes to that list.
     */
    private ArrayList<QuantitiesModel> qtyModelList = new ArrayList<>();
    /**
     * Holds the model of the row bound most recently by getView.
     */
    private QuantitiesModel qtymodel;
    private String vendor_id;
    private Utils utils = new Utils();
    private String product_id;
    /**
     * Request fields: written by the cart button handler just before addtoCartService and read in
     * AddToCartTask.doInBackground.
     */
    private String quantity_id;
    private String quantity;
    private String price;
    private String user_id;
    private SessionManagement sessionManagement;
    Typeface typeface, typeface1;

    public AvailableQuantityAdapter(Activity context, ArrayList<QuantitiesModel> list, String vendor) {
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        vendor_id = vendor;
        qtyModelList = list;
        sessionManagement = new SessionManagement(context);
        HashMap<String, String> user = sessionManagement.getUserDetails();
        // Read from the session map under "customerid" and sent as "user_id" with every
        // add-to-cart request.
        user_id = user.get("customerid");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
    }

    @Override
    public int getCount() {
        return qtyModelList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers must read rows from the list passed to the
        // constructor, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        qtymodel = qtyModelList.get(i);
        Holder holder;
        if (view == null) {
            // A recycled row is reused and only a null view is inflated; it is inflated without a
            // parent.
            view = LayoutInflater.from(context).inflate(R.layout.quantities_model, null);
        }
        // A new Holder is built on every call, so the row's child views are looked up again even
        // when the view is recycled.
        holder = new Holder();
        holder.prod_image = (ImageView) view.findViewById(R.id.prod_img);
        holder.prod_name = (TextView) view.findViewById(R.id.prod_name);
        holder.prod_weight = (TextView) view.findViewById(R.id.prod_weight);
        holder.prod_price = (TextView) view.findViewById(R.id.prod_price);
        holder.cartbtn = (Button) view.findViewById(R.id.cart_btn);
        holder.cartbtn.setTypeface(typeface1);
        // Picasso shows the placeholder while loading and on failure, and fit() scales the image
        // to the ImageView's size.
        Picasso.with(context)
                .load(qtymodel.getImageUrl())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .fit()
                .into(holder.prod_image);
        holder.prod_name.setText(qtymodel.getPfname());
        holder.prod_name.setTypeface(typeface1);
        holder.prod_weight.setText(qtymodel.getPfweight());
        holder.prod_weight.setTypeface(typeface1);
        // The cost string is shown with a "$" prefix, e.g. "12.5" becomes "$12.5".
        holder.prod_price.setText("$" + qtymodel.getPfcost());
        holder.prod_price.setTypeface(typeface1);
        holder.cartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("User id", user_id);
                // Reads the row through the captured position i rather than qtymodel, because
                // qtymodel already points at whichever row was bound last.
                product_id = qtyModelList.get(i).getProduct_id();
                quantity_id = qtyModelList.get(i).getQtyid();
                // Each tap adds exactly one unit.
                quantity = "1";
                price = qtyModelList.get(i).getPfcost();
                addtoCartService();
            }
        });

        return view;
    }

    public class Holder {
        public ImageView prod_image;
        public TextView prod_name;
        public TextView prod_weight;
        public TextView prod_price;
        public Button cartbtn;
    }

    //addto cart service
    private void addtoCartService() {
        // Without a network the task is not started and only a toast is shown.
        if (Utils.isNetworkAvailable(context)) {
            new AddToCartTask().execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private class AddToCartTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Before starting background thread Shows progress dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread and dismissed first thing in onPostExecute.
            utils.showProgressDialog(context);

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<String, String>();

            // The API key pair plus the six values copied by the click handler.
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            params.put("vendor_id", vendor_id);
            params.put("product_id", product_id);
            params.put("quantity_id", quantity_id);
            params.put("quantity", quantity);
            params.put("price", price);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.ADDTOCART_URL);
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Addto cart response", "" + json);
            String status, message, totalitems, totalprice;
            // A null result from postData is reported with the not-responding toast.
            if (json != null) {
                status = json.optString("status");

                // Language "0" reads "message" and any other value reads "message_ar"; optString
                // yields "" when the key is absent.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                } else {
                    message = json.optString("message_ar");
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // Only a status equal to "true", ignoring case, updates totals; the toast has
                // already been shown either way.
                if (status.equalsIgnoreCase("true")) {

                    totalitems = json.optString("total_cart_items");
                    totalprice = json.optString("cart_total_amount");

                    if (context instanceof PerfumeDetails) {
                        ((PerfumeDetails) context).updateTotalCostAndItems(totalitems, totalprice);
                    }
                    if (context instanceof SeeAllProductsActivity) {
                        ((SeeAllProductsActivity) context).updateTotalCostAndItems(totalitems, totalprice);
                    }
                    // For this host the totals go only into the session, not to an activity
                    // method.
                    if (context instanceof ProductDetailsAct) {
                        sessionManagement.updateUserItemsAndCost(totalitems, totalprice);

                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();

            }
        }
    }
}
