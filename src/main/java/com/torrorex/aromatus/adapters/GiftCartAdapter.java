/*
 * Lists the gift entries of a cart in a RecyclerView and lets the user remove one. Each row is
 * bound from a GiftCartListModel. Tapping a row's delete icon stores that row's gift cart id in
 * the adapter and opens a confirmation dialog. The dialog's OK button checks connectivity and then
 * runs DeleteGiftCartTask, which posts the user id and the stored id. On success the task saves
 * the returned item count and total in SessionManagement and asks whichever owner was supplied,
 * the Cart fragment or the CartAct activity, to reload its cart data. The row list is not edited
 * here; the refresh comes from that owner.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.CartAct;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.GiftCartListModel;
import com.torrorex.aromatus.menufragments.Cart;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftCartAdapter extends RecyclerView.Adapter<GiftCartAdapter.MyViewHolder> {

    Activity context;
    private int width;
    private int height;
    private List<GiftCartListModel> giftCartList = new ArrayList<>();
    /**
     * giftCart_id is written by the delete click and read later by the background task, so it must
     * be set before deleteDialog opens; a later tap replaces it.
     */
    private String user_id, giftCart_id;
    private SessionManagement sessionManagement;
    /**
     * Exactly one of cart and cartAct is non-null, depending on which constructor built the
     * adapter; onPostExecute reloads through whichever one is set.
     */
    private Cart cart;
    private CartAct cartAct;
    /**
     * typeface is applied to the name, count, price and label texts; typeface1 is applied only to
     * the brand text, which the holder hides.
     */
    private Typeface typeface, typeface1;
    private Utils utils = new Utils();
    private int count;
    /**
     * Seeded from the session's stored totals in the constructor and overwritten with the server's
     * values after a successful delete.
     */
    private String totalitems, totalcost;

    // Passing data to constructor
    public GiftCartAdapter(Activity context, List<GiftCartListModel> giftCartList, CartAct cartAct, String user_id) {
        // Activity variant: cart is left null, so after a delete only cartAct.getCartData runs.
        this.cartAct = cartAct;
        this.cart = null;
        this.giftCartList = giftCartList;
        this.context = context;
        this.user_id = user_id;
        // Screen width in pixels drives the square sizes in MyViewHolder. For example, a 1080 px
        // wide screen gives a 270 px frame and a 216 px image.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        sessionManagement = new SessionManagement(context);
        totalitems = sessionManagement.getUserDetails().get("customeritems");
        totalcost = sessionManagement.getUserDetails().get("customeritemscost");
        // Both fonts must be loaded before RecyclerView creates any holder, because MyViewHolder's
        // constructor applies them.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

    }

    // Passing data to constructor
    public GiftCartAdapter(Activity context, List<GiftCartListModel> giftCartList, Cart cart, String user_id) {
        // Fragment variant: cartAct is left null, so after a delete only cart.getCartData runs.
        this.cart = cart;
        this.cartAct = null;
        this.giftCartList = giftCartList;
        this.context = context;
        this.user_id = user_id;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        sessionManagement = new SessionManagement(context);
        totalitems = sessionManagement.getUserDetails().get("customeritems");
        totalcost = sessionManagement.getUserDetails().get("customeritemscost");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent keeps the layout params from the XML, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cartitem_model, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        GiftCartListModel giftCartListModel = giftCartList.get(position);
        holder.perfumename.setText(giftCartListModel.getGiftName());
        // The price is shown as a dollar sign followed by the model's value, with no number
        // formatting.
        holder.item_cost.setText("$" + giftCartListModel.getGiftPrice());
        holder.count_txt.setText(giftCartListModel.getQuantity());
        // The placeholder shows while the image loads and stays if loading fails; fit() scales the
        // image to the size set in the holder.
        Picasso.with(context).load(giftCartListModel.getGiftImageUrl()).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).fit().into(holder.item_image);

        // delete
        holder.deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the id by the position captured when the row was bound and keeps it in
                // the field that DeleteGiftCartTask reads.
                giftCart_id = giftCartList.get(position).getGiftcartid();
                deleteDialog();
            }
        });
    }

    @Override
    public int getItemCount() {
        return giftCartList.size();
    }

    /**
     * The row layout also has brand, star and increment/decrement views. These are hidden, so a
     * gift row shows only the image, name, quantity, price and delete icon.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView perfumename, brandname, star_txt, count_txt, item_cost, qtytxt, costtxt;
        public ImageView item_image, incbtn, decbtn, deletebtn;
        public RelativeLayout borderlayout;

        public MyViewHolder(View view) {
            super(view);

            borderlayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
            item_image = (ImageView) view.findViewById(R.id.item_image);
            perfumename = (TextView) view.findViewById(R.id.perfume_name);
            perfumename.setTypeface(typeface);
            brandname = (TextView) view.findViewById(R.id.perfume_brand);
            brandname.setTypeface(typeface1);
            star_txt = (TextView) view.findViewById(R.id.startext);
            star_txt.setVisibility(View.GONE);
            brandname.setVisibility(View.GONE);
            count_txt = (TextView) view.findViewById(R.id.counttxt);
            count_txt.setTypeface(typeface);
            incbtn = (ImageView) view.findViewById(R.id.incbtn);
            incbtn.setVisibility(View.GONE);
            decbtn = (ImageView) view.findViewById(R.id.decbtn);
            decbtn.setVisibility(View.GONE);
            item_cost = (TextView) view.findViewById(R.id.price_txt);
            item_cost.setTypeface(typeface);
            deletebtn = (ImageView) view.findViewById(R.id.deletebtn);
            qtytxt = (TextView) view.findViewById(R.id.qtytxt);
            qtytxt.setTypeface(typeface);
            costtxt = (TextView) view.findViewById(R.id.costtxt);
            costtxt.setTypeface(typeface);

            // The frame is width/4 square and the image inside it width/5; on a 1080 px screen
            // that is 270 px and 216 px.
            borderlayout.getLayoutParams().width = width / 4;
            borderlayout.getLayoutParams().height = width / 4;
            item_image.getLayoutParams().width = width / 5;
            item_image.getLayoutParams().height = width / 5;
        }
    }

    // Deletes the selected gift from the cart
    private class DeleteGiftCartTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is closed at the start of onPostExecute, whether or
            // not a response arrived.
            utils.showProgressDialog(context);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread and sends the API key, user id and the gift cart id stored at
            // tap time to the delete endpoint.
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> maps = new HashMap<>();
            maps.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            maps.put("user_id", user_id);
            maps.put("gift_cart_id", giftCart_id);
            // A null result is shown in onPostExecute as the not-responding message.
            JSONObject json = postreq.postData(maps, StringConstants.BASE_URL + StringConstants.DELETEGIFTCART_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Delete gift response", "" + json);
            if (json != null) {
                String str_status = json.optString("status");
                String str_message = "";
                // A language value of "0" selects the message field; any other value selects
                // message_ar.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    str_message = json.optString("message");
                } else {
                    str_message = json.optString("message_ar");
                }
                // Only a "true" status, case ignored, updates the totals and triggers a reload;
                // the server message is shown as a toast in both cases.
                if (str_status.equalsIgnoreCase("true")) {
                    totalitems = json.optString("total_cart_items");
                    totalcost = json.optString("cart_total_amount");
                    // Persists the server's totals in the session, replacing the values read in
                    // the constructor.
                    sessionManagement.updateUserItemsAndCost(totalitems, totalcost);
                    // The reload goes through the owner; this adapter's list stays as it was until
                    // the owner supplies new data.
                    if (cart != null)
                        cart.getCartData();
                    if (cartAct != null)
                        cartAct.getCartData();
                }
                Toast.makeText(context, str_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
            }
        }
    }

    // for network connection
    private void deleteGiftCartService() {
        // The network check runs before the task is created, so no progress dialog appears when
        // offline; a short toast is shown instead.
        if (Utils.isNetworkAvailable(context)) {
            new DeleteGiftCartTask().execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    private void deleteDialog() {

        // Confirmation dialog with no title bar. OK starts the delete and closes it; cancel, back
        // or a tap outside only close it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.okcanceldialogbox);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        final Button btnok = (Button) dialog.findViewById(R.id.btnapply);
        final TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(context.getResources().getString(R.string.delete_message));

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGiftCartService();
                dialog.dismiss();

            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Stretches the dialog to the full screen width, with the height fitting its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

}
