/*
 * Binds a list of PerfumesDataModel items to grid cells showing name with weight and gender, a
 * dollar price and a Picasso-loaded image. Tapping a cell opens ProductDetailsAct, while the cart
 * button applies a one-vendor-per-cart rule. cartvendor_id records which vendor the cart holds: if
 * it matches this adapter's vendor_id, a dialog lists the product's quantities through
 * AvailableQuantityAdapter. Otherwise a dialog offers checkout in CartAct or clearing the cart
 * through RemoveCartService. That service posts user_id to the remove-cart endpoint and, on
 * success, resets cartvendor_id and reports zero totals to the hosting activity.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.CartAct;
import com.torrorex.aromatus.PerfumeDetails;
import com.torrorex.aromatus.ProductDetailsAct;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.SeeAllProductsActivity;
import com.torrorex.aromatus.dataModel.PerfumesDataModel;
import com.torrorex.aromatus.dataModel.QuantitiesModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AllProductsGridAdaper extends BaseAdapter {


    /**
     * Must be an Activity: it inflates rows, hosts dialogs, starts screens, and is type-checked in
     * RemoveCartService to notify the host.
     */
    Activity context;
    /**
     * Reassigned on every getView call, so it only describes the row bound most recently; click
     * listeners read the list by position instead.
     */
    private PerfumesDataModel perfumesDataModel;
    private ArrayList<PerfumesDataModel> perfumesDataModelsList = new ArrayList<>();


    /**
     * Screen size in pixels, captured once at construction and used to size the quantities dialog.
     */
    private int width, height;
    /**
     * cartvendor_id is the vendor whose products the cart holds; totalitems is re-read from the
     * session on every cart-button click.
     */
    private String vendor_title, vendor_id, cartvendor_id, totalitems;
    private AvailableQuantityAdapter qtyAdapter;
    private SessionManagement sessionManagement;
    /**
     * Read once from the session key "customerid" and sent as user_id when the cart is cleared.
     */
    private String user_id;
    private Utils utils;

    Typeface typeface, typeface1;


    public AllProductsGridAdaper(Activity con, ArrayList<PerfumesDataModel> perfumesDataModelsList, String vendor_title, String vendor_id, String cartvendor_id) {

        sessionManagement = new SessionManagement(con);
        user_id = sessionManagement.getUserDetails().get("customerid");
        utils = new Utils();
        this.perfumesDataModelsList = perfumesDataModelsList;
        this.context = con;
        this.vendor_title = vendor_title;
        this.vendor_id = vendor_id;
        this.cartvendor_id = cartvendor_id;
        // an empty cart vendor means the cart can take this vendor's products
        if (this.cartvendor_id.equalsIgnoreCase("") || this.cartvendor_id.trim().length() == 0) {
            this.cartvendor_id = vendor_id;
        }

        // Pixel dimensions from the constructing Activity's resources.
        DisplayMetrics displaymetrics = con.getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        typeface = Typeface.createFromAsset(con.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(con.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

    }

    @Override
    public int getCount() {

        return perfumesDataModelsList.size();
    }

    @Override
    public Object getItem(int position) {


        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows carry no separate key here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        perfumesDataModel = perfumesDataModelsList.get(position);
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.prod_row, null);
        }
        Holder h = new Holder();
        h.prod_img = (ImageView) rowView.findViewById(R.id.prod_img);
        h.name_txt = (TextView) rowView.findViewById(R.id.name_txt);
        h.price_txt = (TextView) rowView.findViewById(R.id.pricetxt);

        // Composes two lines: for name "Oud", weight "100ml" and gender "Men" the text is
        // "Oud-100ml", a newline, then "(" + provided_for string + " Men)".
        h.name_txt.setText(perfumesDataModel.getPfName() + "-" + perfumesDataModel.getPfWeight() + "\n" + "(" + context.getString(R.string.provided_for) + " " + perfumesDataModel.getGenders() + ")");
        h.name_txt.setTypeface(typeface);
        // The "$" prefix is literal and does not depend on locale.
        h.price_txt.setText("$" + perfumesDataModel.getPfCost());
        h.price_txt.setTypeface(typeface);
        // fit() scales the image to the ImageView bounds; the placeholder shows while loading and
        // also when the load fails.
        Picasso.with(context).load(perfumesDataModel.getImageUrl()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).fit().into(h.prod_img);

        h.cart_btn = (Button) rowView.findViewById(R.id.cart_btn);
        h.cart_btn.setTypeface(typeface);
        // Reads the item by the final position parameter, not the shared perfumesDataModel field,
        // so the tapped row opens its own product along with the current cart vendor.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductDetailsAct.class);
                intent.putExtra("title", vendor_title);
                intent.putExtra("product_id", perfumesDataModelsList.get(position).getProductid());
                intent.putExtra("vendor_id", perfumesDataModelsList.get(position).getVendorid());
                intent.putExtra("cartvendor_id", cartvendor_id);
                context.startActivity(intent);
            }
        });

        h.cart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item count of "0" or blank means the cart is empty, so this adapter's vendor
                // becomes the cart vendor and adding is allowed.
                totalitems = sessionManagement.getUserDetails().get("customeritems");

                if (totalitems.equalsIgnoreCase("0") || totalitems.trim().length() == 0) {
                    cartvendor_id = vendor_id;
                }

                // Example: with cart vendor "7", an adapter for vendor "7" shows quantities; an
                // adapter for vendor "9" with 3 items shows the vendor-conflict dialog; with 0
                // items, cart vendor becomes "9" and quantities show.
                if (vendor_id.equalsIgnoreCase(cartvendor_id)) {
                    displayQuantitiesDialog(perfumesDataModelsList.get(position).getQty_model_List());
                } else {
                    deleteDialog();
                }
            }
        });

        // Adds 5 pixels of padding on every side of each cell.
        rowView.setPadding(5, 5, 5, 5);

        return rowView;
    }

    /**
     * Groups the cell's views; a fresh one is filled on each getView and is not stored on the row.
     */
    public class Holder {

        public TextView name_txt, price_txt;
        ImageView prod_img;
        Button cart_btn;
    }

    /**
     * With a 1080x1920 screen, width * 90 / 100 gives 972 px and height / 2 gives 960 px; the
     * transparent window background leaves only the layout's own drawing visible.
     */
    public void displayQuantitiesDialog(ArrayList<QuantitiesModel> available_qtymodel_list) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.availablequantities_dialogview);
        ImageView closeimg = (ImageView) dialog.findViewById(R.id.closeimage);
        TextView dialogtitle = (TextView) dialog.findViewById(R.id.dialogtitle);
        dialogtitle.setTypeface(typeface1);
        closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.quantities_listview);
        // Builds a new adapter on each call, passing vendor_id through to the quantity rows.
        qtyAdapter = new AvailableQuantityAdapter(context, available_qtymodel_list, vendor_id);
        listView.setAdapter(qtyAdapter);
        dialog.getWindow().setLayout(width * 90 / 100, height / 2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Conflict dialog that reuses an OK/cancel layout: the cancel button is relabelled as checkout
     * and the apply button as remove-cart.
     */
    private void deleteDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.okcanceldialogbox);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        btncancel.setText(context.getResources().getString(R.string.checkout));
        btncancel.setTypeface(typeface);
        Button btnok = (Button) dialog.findViewById(R.id.btnapply);
        btnok.setText(context.getResources().getString(R.string.removecart));
        btnok.setTypeface(typeface);
        TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setText(context.getResources().getString(R.string.vendorcheck_message));
        textView.setTypeface(typeface);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed whether the request starts or the no-internet toast is
                // shown.
                if (Utils.isNetworkAvailable(context)) {
                    new RemoveCartService().execute();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checkout leaves the cart untouched and opens CartAct, so the user can finish the
                // other vendor's order.
                gotoCart();
                dialog.dismiss();

            }
        });
        dialog.show();
        // Widens the window to full width with content height after it is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void gotoCart() {
        Intent intent = new Intent(context, CartAct.class);
        // NEW_TASK and CLEAR_TOP match the flags Success uses when jumping to its home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Clears the user's whole cart on the server. The progress indicator starts before the request
     * and is dismissed when the result arrives.
     */
    private class RemoveCartService extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(context);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            // The body carries only the API key pair and user_id; no product or vendor is named,
            // so the whole cart is cleared.
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.REMOVECART_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            utils.dismissDialog();
            Log.e("remove cart response", "" + json);
            // A null result means no usable response and shows the not-responding toast instead.
            if (json != null) {
                String status = json.optString("status");
                String message;
                // Language "0" selects the "message" field; any other value selects "message_ar".
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                } else {
                    message = json.optString("message_ar");
                }
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                // On a case-insensitive "true" status the cart is empty, so this vendor becomes
                // the cart vendor and the next cart click opens quantities. Only a
                // SeeAllProductsActivity or PerfumeDetails host is told the totals are "0"; other
                // hosts are not updated.
                if (status.equalsIgnoreCase("true")) {
                    cartvendor_id = vendor_id;
                    if (context instanceof SeeAllProductsActivity) {
                        ((SeeAllProductsActivity) context).updateTotalCostAndItems("0", "0");
                    } else if (context instanceof PerfumeDetails) {
                        ((PerfumeDetails) context).updateTotalCostAndItems("0", "0");
                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Lets the host push a new cart vendor; a blank value falls back to this adapter's vendor, as
     * in the constructor.
     */
    public void setCartvendor_id(String cartvendor_id) {
        this.cartvendor_id = cartvendor_id;
        if (this.cartvendor_id.equalsIgnoreCase("") || this.cartvendor_id.trim().length() == 0) {
            this.cartvendor_id = vendor_id;
        }
    }
}
