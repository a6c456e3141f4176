/*
 * Shows the cart's items and lets the user raise or lower an item's quantity or delete it, each
 * through a POST request. One constructor is for a CartAct host and the other for a Cart fragment
 * host, and exactly one of the two host fields is non-null. A click handler stores the row's cart
 * id, quantity id and new count in adapter fields, then starts QtyUpdateTask directly, or
 * DeleteCartTask after a confirmation dialog; the task reads those fields. On a "true" status the
 * returned totals are saved to the session and the host's getCartData is called.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.CartAct;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.CartListModel;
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

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.MyViewHolder> {

    /**
     * Replaced in the constructor by the caller's list reference; the count handlers read each
     * row's quantity from it.
     */
    private List<CartListModel> cartList = new ArrayList<>();
    private Utils utils = new Utils();
    private Activity context;
    private int width, height;
    /**
     * New quantity worked out by the increase or decrease handler and sent as "quantity" by
     * QtyUpdateTask.
     */
    private int count;
    private String user_id;
    private SessionManagement sessionManagement;
    /**
     * The totals start from the session keys "customeritems" and "customeritemscost" and are
     * replaced by the server's totals after a successful update or delete; qty_id and cart_id are
     * set by click handlers before a task starts.
     */
    private String totalitems, totalprice, qty_id, cart_id;
    private Typeface typeface, typeface1;
    /**
     * Exactly one of cart and cartAct is set, depending on the constructor; the tasks call
     * getCartData on whichever is non-null.
     */
    private Cart cart;
    private CartAct cartAct;

    /**
     * Used when the host is a CartAct; cart is left null.
     */
    public CartListAdapter(Activity context, List<CartListModel> cartlist, CartAct cart, String user_id) {
        this.cartAct = cart;
        this.cart = null;
        this.cartList = cartlist;
        this.context = context;
        this.user_id = user_id;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        sessionManagement = new SessionManagement(context);
        HashMap<String, String> user = sessionManagement.getUserDetails();
        totalitems = user.get("customeritems");
        totalprice = user.get("customeritemscost");

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
    }

    /**
     * Used when the host is a Cart fragment; cartAct is left null.
     */
    public CartListAdapter(Activity context, List<CartListModel> cartlist, Cart cart, String user_id) {
        this.cart = cart;
        this.cartAct = null;
        this.cartList = cartlist;
        this.context = context;
        this.user_id = user_id;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        sessionManagement = new SessionManagement(context);
        HashMap<String, String> user = sessionManagement.getUserDetails();
        totalitems = user.get("customeritems");
        totalprice = user.get("customeritemscost");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_image;
        public TextView perfumename, brandname, count_txt, item_cost;
        public TextView qtytxt;
        public RelativeLayout borderlayout;
        public TextView costtxt;
        public ImageView incbtn;
        public ImageView decbtn;
        public ImageView deletebtn;

        /**
         * Fonts and sizes are applied once per holder, so rebinding a recycled holder keeps them.
         */
        public MyViewHolder(View view) {
            super(view);

            borderlayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
            item_image = (ImageView) view.findViewById(R.id.item_image);
            perfumename = (TextView) view.findViewById(R.id.perfume_name);
            perfumename.setTypeface(typeface);
            brandname = (TextView) view.findViewById(R.id.perfume_brand);
            brandname.setTypeface(typeface1);
            count_txt = (TextView) view.findViewById(R.id.counttxt);
            count_txt.setTypeface(typeface);
            incbtn = (ImageView) view.findViewById(R.id.incbtn);
            decbtn = (ImageView) view.findViewById(R.id.decbtn);
            item_cost = (TextView) view.findViewById(R.id.price_txt);
            item_cost.setTypeface(typeface);
            deletebtn = (ImageView) view.findViewById(R.id.deletebtn);
            qtytxt = (TextView) view.findViewById(R.id.qtytxt);
            qtytxt.setTypeface(typeface);
            costtxt = (TextView) view.findViewById(R.id.costtxt);
            costtxt.setTypeface(typeface);

            // Sizes come from the screen width: on a 1080 px wide screen the border box is 270 px
            // square and the image is 216 px square.
            borderlayout.getLayoutParams().width = width / 4;
            borderlayout.getLayoutParams().height = width / 4;

            item_image.getLayoutParams().width = width / 5;
            item_image.getLayoutParams().height = width / 5;


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartitem_model, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CartListModel model = cartList.get(position);
        // The title joins name, weight and the provided_for text, e.g. name "Rose", weight "50ml"
        // and provided-for "Men" give "Rose- 50ml (<provided_for text> Men)".
        holder.perfumename.setText(model.getPerfumeName()
                + "- " + model.getPerfumeWeight() + " (" + context.getString(R.string.provided_for) + " " + model.getProvidedfor() + ")");
        holder.brandname.setText(model.getCategory());
        holder.count_txt.setText(model.getQtycount());
        holder.item_cost.setText("$" + model.getPerfumePrice());

        Picasso.with(context)
                .load(model.getPerfumeImageUrl())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .fit()
                .into(holder.item_image);

        holder.incbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // qtycount must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                count = Integer.valueOf(cartList.get(position).getQtycount());
                qty_id = cartList.get(position).getQtyid();
                cart_id = cartList.get(position).getCartid();
                // Only the new value is sent, e.g. a stored count of "2" sends 3; the list and the
                // row text are not changed here.
                count = count + 1;
                qtyUpdateService();
            }
        });
        holder.decbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = Integer.valueOf(cartList.get(position).getQtycount());
                qty_id = cartList.get(position).getQtyid();
                cart_id = cartList.get(position).getCartid();
                // The count is lowered and sent only when it is above 1, so tapping decrease at 1
                // does nothing and removing an item goes through delete.
                if (count > 1) {
                    count = count - 1;
                    qtyUpdateService();
                }
            }
        });
        holder.deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the cart id is stored before the confirmation dialog; the request is sent
                // only if the user confirms.
                cart_id = cartList.get(position).getCartid();
                deleteDialog();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    //Delete cart
    private void deleteCartService() {
        // Without a network nothing is sent and only a toast appears.
        if (Utils.isNetworkAvailable(context)) {
            new DeleteCartTask().execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private class DeleteCartTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Before starting background thread Shows progress dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            utils.showProgressDialog(context);

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<String, String>();

            // A delete request carries only the API key pair, the user id and the stored cart id.
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            params.put("cart_id", cart_id);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.DELETECART_URL);
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Delete cart response", "" + json);
            String status, message;
            // A null result from postData is reported with the not-responding toast.
            if (json != null) {
                status = json.optString("status");

                // Language "0" picks "message" and any other value picks "message_ar"; a missing
                // key gives an empty toast.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                } else {
                    message = json.optString("message_ar");
                }

                // On success the session totals are updated before the host reloads its cart data;
                // the toast is shown after this whatever the status.
                if (status.equalsIgnoreCase("true")) {
                    totalitems = json.optString("total_cart_items");
                    totalprice = json.optString("cart_total_amount");
                    sessionManagement.updateUserItemsAndCost(totalitems, totalprice);
                    if (cart != null) {
                        cart.getCartData();
                    }
                    if (cartAct != null) {
                        cartAct.getCartData();
                    }
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();

            }
        }
    }

    //Qty Update
    private void qtyUpdateService() {
        if (Utils.isNetworkAvailable(context)) {
            new QtyUpdateTask().execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private class QtyUpdateTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Before starting background thread Shows progress dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            utils.showProgressDialog(context);

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<String, String>();

            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            params.put("cart_id", cart_id);
            params.put("quantity_id", qty_id);
            // The count is sent as a decimal string, e.g. 3 becomes "3".
            params.put("quantity", count + "");

            Log.e("user_id", user_id + "");
            Log.e("cart_id", cart_id + "");
            Log.e("quantity_id", qty_id + "");
            Log.e("quantity", count + "");

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.QTYUPDATE_URL);
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Qty update response", "" + json);
            String status, message;
            if (json != null) {
                status = json.optString("status");
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    message = json.optString("message");
                } else {
                    message = json.optString("message_ar");
                }

                // The same success rule as delete: session totals first, then the host reloads.
                if (status.equalsIgnoreCase("true")) {
                    totalitems = json.optString("total_cart_items");
                    totalprice = json.optString("cart_total_amount");
                    sessionManagement.updateUserItemsAndCost(totalitems, totalprice);
                    if (cart != null) {
                        cart.getCartData();
                    }
                    if (cartAct != null) {
                        cartAct.getCartData();
                    }
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Asks the user to confirm a delete; it can also be dismissed with back or a touch outside.
     */
    private void deleteDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.okcanceldialogbox);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnok = (Button) dialog.findViewById(R.id.btnapply);
        TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setText(context.getResources().getString(R.string.delete_message));

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming starts the delete for the cart id stored by the delete button
                // handler; cancelling only closes the dialog.
                deleteCartService();
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Full width, height wrapping the content
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
