/*
 * Shows gift packs as cards in a RecyclerView, each with an add-to-cart button. A tap stores that
 * pack's id in bouquet_id, checks connectivity and runs GiftAddToCartTask, which posts the user id
 * and pack id. When the status is "true" the task sets the static Utils.giftAdded flag and saves
 * the returned cart item count and total in SessionManagement. The server message is shown as a
 * toast either way.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.GiftModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftPackAdapter extends RecyclerView.Adapter<GiftPackAdapter.MyViewHolder>  {

    Activity context;
    private int width,height;
    /**
     * The empty initial list is replaced by the list passed to the constructor.
     */
    private ArrayList<GiftModel> gfModelsList =new ArrayList<GiftModel>();
    private Typeface typeface,typeface1;
    private GiftModel giftModel;
    private Utils utils = new Utils();
    /**
     * bouquet_id carries the tapped pack's id from the click handler to the background task.
     */
    private String user_id,bouquet_id;
    private SessionManagement sessionManagement;
    private String totalitems, totalcost;
    /**
     * Views are looked up once per holder. The fonts and width must already be set, which the
     * constructor does before any holder can exist.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_image;
        public TextView item_name,item_cost;
        public Button addtocartbtn;

        public MyViewHolder(View view) {
            super(view);

            item_name = (TextView) view.findViewById(R.id.item_name);
            item_name.setTypeface(typeface1);
            item_cost=(TextView)view.findViewById(R.id.item_cost);
            item_cost.setTypeface(typeface1);
            item_image =(ImageView) view.findViewById(R.id.item_image);
            addtocartbtn=(Button) view.findViewById(R.id.cart_btn);
            addtocartbtn.setTypeface(typeface1);

            // The image is width/4 square inside a card width/3 wide; on a 1080 px screen that is
            // 270 px inside 360 px.
            item_image.getLayoutParams().height = width/4;
            item_image.getLayoutParams().width = width/4;

        }
    }


    // Passing data to constructor
    public GiftPackAdapter(Activity context, ArrayList<GiftModel> gfModelsList, String user_id) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        this.gfModelsList = gfModelsList;
        this.user_id = user_id;
        sessionManagement = new SessionManagement(context);
        totalitems = sessionManagement.getUserDetails().get("customeritems");
        totalcost = sessionManagement.getUserDetails().get("customeritemscost");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giftpack_model, parent, false);
        // Each card is one third of the screen width, so three cards span the screen.
        itemView.getLayoutParams().width = width / 3;

        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // giftModel is overwritten on every bind and ends up holding the last bound item; the
        // click handler reads the list by position instead.
        giftModel = gfModelsList.get(position);
        holder.item_name.setText(giftModel.getGf_name());
        holder.item_cost.setText("$"+giftModel.getGf_price());
        Picasso.with(context).load(giftModel.getGf_image()).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).fit().into(holder.item_image);


        holder.addtocartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the id at tap time, using the position captured when the row was bound.
                bouquet_id =gfModelsList.get(position).getGf_id() ;
                giftAddtoCartService();
            }
        });

    }

    @Override
    public int getItemCount() {
        return gfModelsList.size();
    }


    // Adds the selected gift pack to the cart
    private class GiftAddToCartTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This progress dialog is dismissed at the start of onPostExecute.
            utils.showProgressDialog(context);

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Sends the API key, user id and bouquet_id; a null result is reported as the
            // not-responding message.
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> maps = new HashMap<>();
            maps.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            maps.put("user_id", user_id);
            maps.put("bouquet_id", bouquet_id);
            JSONObject json = postreq.postData(maps, StringConstants.BASE_URL + StringConstants.GIFTADDTOCART_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("gift Addtocart response", "" + json);
            if (json != null) {
                String str_status = json.optString("status");
                String str_message = "";
                // A language value of "0" picks message; any other value picks message_ar.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    str_message = json.optString("message");
                } else {
                    str_message = json.optString("message_ar");
                }
                if (str_status.equalsIgnoreCase("true")) {
                    // Set only on success and never reset in this class.
                    Utils.giftAdded = true;
                    totalitems = json.optString("total_cart_items");
                    totalcost = json.optString("cart_total_amount");
                    sessionManagement.updateUserItemsAndCost(totalitems, totalcost);
                }
                Toast.makeText(context, str_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.not_responding), Toast.LENGTH_LONG).show();
            }
        }
    }


    // for network connection
    private void giftAddtoCartService() {
        // When offline, a short toast is shown and no request is made.
        if (Utils.isNetworkAvailable(context)) {
        new GiftAddToCartTask().execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


}
