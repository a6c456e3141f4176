/*
 * Shows the user's past orders as a list and lets them rate and review an order's product.
 * onBindViewHolder fills each row from an OrderHistoryModel. A row's review button copies that
 * order's user, vendor and product ids into adapter fields, clears the rating and review fields,
 * and opens a dialog. In the dialog, the rating bar writes str_rating and the submit button writes
 * str_review. reviewFunction then checks both values and the network before ReviewSubmitTask posts
 * them and shows the server's message. The str_ fields and dialog are shared across these steps,
 * so the ids must be set before the dialog is shown.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.OrderHistoryModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each row shows order date, transaction id, item, expected delivery and status; rating controls
 * appear only when the model asks for them.
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {

    private Activity context;
    private List<OrderHistoryModel> orderslist;
    /**
     * typeface is loaded from the medium-weight asset font and typeface1 from the light one; the
     * holders read both, so they must be loaded before any holder is created.
     */
    private Typeface typeface,typeface1;
    private int width,height;
    private SessionManagement sessionManagement;
    private Utils utils;

    /**
     * The current review dialog and the values to submit; the click handler, the dialog listeners
     * and ReviewSubmitTask all read and write these fields.
     */
    private Dialog dialog;
    private String str_userid,str_vendorid,str_productid;
    private String str_rating,str_review;




    /**
     * As an inner class, the holder reads the adapter's typefaces and screen width, which the
     * constructor sets before RecyclerView asks for holders.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView placedon_title,orderid_title,expected_title;
        public TextView orderdate,transactionid,itemname,brandname,expected_delivery,deliverystatus,reviewbtn;
        public RatingBar ratingBar;
        public ImageView item_image;

        public MyViewHolder(View view) {
            super(view);

            placedon_title=view.findViewById(R.id.placedon_title);
            placedon_title.setTypeface(typeface1);
            orderid_title=view.findViewById(R.id.orderid_title);
            orderid_title.setTypeface(typeface1);
            expected_title=view.findViewById(R.id.expected_title);
            expected_title.setTypeface(typeface);

            orderdate = view.findViewById(R.id.orderdate);
            orderdate.setTypeface(typeface1);
            transactionid = view.findViewById(R.id.transactionid);
            transactionid.setTypeface(typeface1);
            itemname = view.findViewById(R.id.itemname);
            itemname.setTypeface(typeface);
            brandname = view.findViewById(R.id.brandname);
            brandname.setTypeface(typeface1);
            expected_delivery = view.findViewById(R.id.expected_delivery);
            expected_delivery.setTypeface(typeface);
            deliverystatus = view.findViewById(R.id.deliverystatus);
            deliverystatus.setTypeface(typeface1);
            reviewbtn=view.findViewById(R.id.reviewbtn);
            reviewbtn.setTypeface(typeface1);
            ratingBar=view.findViewById(R.id.ratingbar);
            item_image=view.findViewById(R.id.item_image);
            // Makes the product image a square a quarter of the screen wide, e.g. a 1080 px wide
            // screen gives a 270 x 270 px image.
            item_image.getLayoutParams().width=width/4;
            item_image.getLayoutParams().height=width/4;
        }
    }


    public OrderHistoryAdapter(Activity context, List<OrderHistoryModel> orderslist) {
        sessionManagement=new SessionManagement(context);
        this.context = context;
        this.orderslist = orderslist;
        utils=new Utils();

        DisplayMetrics metrics=  context.getResources().getDisplayMetrics();
        width=metrics.widthPixels;
        height=metrics.heightPixels;

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        this.typeface1 = Typeface.createFromAsset(context.getAssets(),"fonts/GT-Walsheim-Pro-Light.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params; RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orderhistorymodel, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        OrderHistoryModel orders = orderslist.get(position);

        // The review button, rating bar and brand name are shown or hidden together; both branches
        // set visibility because recycled holders keep the previous row's state.
        if(orders.isShowrating()){
            holder.reviewbtn.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.brandname.setVisibility(View.VISIBLE);
        }
        else {
            holder.reviewbtn.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.brandname.setVisibility(View.GONE);
        }


        holder.orderdate.setText(orders.getPlaced_On());
        // The transaction id gets a "#" prefix, so "1045" is shown as "#1045".
        holder.transactionid.setText("#"+orders.getTransationid());
        holder.itemname.setText(orders.getItem_name());
        holder.brandname.setText(orders.getBrandname());
        holder.expected_delivery.setText(orders.getExpected_delivery());
        holder.deliverystatus.setText(orders.getDeliverystatus());
        // The average rating arrives as a string and must parse as a float, e.g. "3.5" fills three
        // and a half stars; the following calls make the bar display-only.
        holder.ratingBar.setRating(Float.valueOf(orders.getPerfume_avgrating()));
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setFocusableInTouchMode(false);
        holder.ratingBar.setIsIndicator(true);
        // Picasso shows the placeholder while loading and on a failed load, and fit() scales the
        // image to the square set in the holder.
        Picasso.with(context).load(orders.getItem_image())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .fit()
                .into(holder.item_image);

        holder.reviewbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These ids are read later by ReviewSubmitTask, so they are copied from the tapped
                // order before the dialog opens.
                str_userid=orderslist.get(position).getUserid();// get userid
                str_vendorid=orderslist.get(position).getVendorid();// get vendorid
                str_productid=orderslist.get(position).getProductid();// get productid

                // Rating and review are cleared so values typed in an earlier dialog are not
                // submitted for this order.
                str_review="";
                str_rating="";
                reviewsDialog();// show review dialog

            }
        });
    }

    @Override
    public int getItemCount() {
        return orderslist.size();
    }

    private void calltoast(String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //  show rating and reviews dialog
    private void reviewsDialog(){
        // A new dialog is built on each tap and stored in the field, so ReviewSubmitTask dismisses
        // the most recently opened one.
        dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_reviewslayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView ratingtitle= dialog.findViewById(R.id.ratingtitle);
        ratingtitle.setTypeface(typeface1);

        TextView review_title= dialog.findViewById(R.id.review_title);
        review_title.setTypeface(typeface1);

        Button submitbtn= dialog.findViewById(R.id.submitbtn);
        submitbtn.setTypeface(typeface);

        final RatingBar userrating= dialog.findViewById(R.id.ratingbar);
        final EditText userreview= dialog.findViewById(R.id.et_review);


        // The rating string is only set when the bar changes, e.g. four stars gives "4.0"; if the
        // user never touches the bar it stays "" from the button tap.
        userrating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                str_rating=""+v;

            }
        });


        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank review or the literal text "null" becomes "".
                str_review=userreview.getText().toString();// get review
                if(str_review==null || str_review.equalsIgnoreCase("null") || str_review.trim().length()==0){
                    str_review="";
                }
                // A rating of "0.0" is treated the same as no rating, so reviewFunction asks the
                // user to rate.
                if(str_rating==null || str_rating.equalsIgnoreCase("0.0") || str_rating.equalsIgnoreCase("null") || str_rating.trim().length()==0){
                    str_rating="";
                }
                reviewFunction();
            }
        });

        dialog.show();
    }


    // give Reviews function
    private void reviewFunction(){
        // Checks run in order: a missing rating is reported first, then a missing review, and only
        // one toast appears per tap; the request starts only when both are present and a network
        // is available.
        if(str_rating==null || str_rating.equalsIgnoreCase("null") || str_rating.trim().length()==0){
            calltoast(context.getResources().getString(R.string.give_rating));
        }
        else if(str_review==null || str_review.equalsIgnoreCase("null") || str_review.trim().length()==0){
            calltoast(context.getResources().getString(R.string.give_review));
        }
        else {
            if(Utils.isNetworkAvailable(context)){
                new ReviewSubmitTask().execute();
            }
            else {
                calltoast(context.getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background POST; a progress
     * dialog covers the request.
     */
    private class ReviewSubmitTask extends AsyncTask<String,String,JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(context);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq=new PostAndGetRequestClass();
            Map<String,String> params=new HashMap<>();
            // The form carries the API key plus user, vendor and product ids, rating and review,
            // and is posted to the base URL joined with the write-review path.
            params.put(StringConstants.APIKEY,StringConstants.APIVALUE);
            params.put("user_id",str_userid);
            params.put("vendor_id",str_vendorid);
            params.put("product_id",str_productid);
            params.put("rating",str_rating);
            params.put("review",str_review);
            JSONObject json=postreq.postData(params, StringConstants.BASE_URL + StringConstants.TOWRITEREVIEW_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The progress dialog is dismissed whether or not a response arrived.
            utils.dismissDialog();
            Log.e("Review submit response",""+json);
            if(json!=null){
                String message;
                // Language setting "0" reads the "message" field; any other value reads
                // "message_ar"; optString gives "" if the field is absent.
                if(sessionManagement.getLanguage().equalsIgnoreCase("0")){
                    message=json.optString("message");
                }
                else {
                    message=json.optString("message_ar");
                }
                calltoast(message);
                // The review dialog closes only after a non-null response; on null it stays open
                // and the not-responding toast is shown.
                dialog.dismiss();// dismiss dialog

            }
            else {
                calltoast(context.getResources().getString(R.string.not_responding));
            }
        }
    }


}
