/*
 * Shows the signed-in user's past orders as a scrolling list, with one row per purchased item.
 * onCreateView wires up the list, the adapter and the empty-state text, then orderHistoryService
 * checks connectivity and starts OrderHistoryTask. The task posts the stored user id in the
 * background and, back on the UI thread, flattens each order's cart entries into OrderHistoryModel
 * rows. The fragment, its adapter and the task share the list field, which is cleared and refilled
 * in place and then followed by notifyDataSetChanged.
 */
package com.torrorex.aromatus.menufragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.PerfumeMain;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.adapters.OrderHistoryAdapter;
import com.torrorex.aromatus.dataModel.OrderHistoryModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends Fragment {
    private PerfumeMain mainActivity;
    private SessionManagement sessionManagement;
    private String user_id;
    private DateFormat dateFormat;
    /**
     * The adapter is built from this one list, and onPostExecute refills it in place instead of
     * reassigning it.
     */
    private List<OrderHistoryModel> orderslist = new ArrayList<>();
    private RecyclerView recyclerView;
    private OrderHistoryAdapter mAdapter;
    private TextView emptyorders;
    private Typeface typeface,typeface1;
    private Utils utils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.orderhistory,container,false);
        mainActivity = (PerfumeMain) getActivity();
        typeface = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();
        // parse reads only a leading match of this pattern, so any text after the day in a server
        // value is ignored.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        sessionManagement = new SessionManagement(mainActivity);
        // This is null when no customer id is stored in preferences, and it is still put into the
        // request as user_id.
        user_id = sessionManagement.getUserDetails().get(SessionManagement.KEY_USERID);

        recyclerView = (RecyclerView) view.findViewById(R.id.reclerView);

        emptyorders = (TextView) view.findViewById(R.id.emptyorders);
        emptyorders.setTypeface(typeface);


        // The adapter starts with an empty list, so rows appear only after the task fills the list
        // and notifies.
        mAdapter = new OrderHistoryAdapter(mainActivity, orderslist);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // onCreateView sends the request each time the view is created, so coming back to this
        // fragment fetches the history again.
        orderHistoryService();
        return view;
    }

    private void orderHistoryService() {
        // When offline, no task runs; a toast is shown, the empty-state text is made visible and
        // the list stays as it is.
        if (Utils.isNetworkAvailable(mainActivity)) {
            new OrderHistoryTask().execute();
        }

        else {
            calltoast(getResources().getString(R.string.no_internet));
            emptyorders.setVisibility(View.VISIBLE);
        }
    }

    private void calltoast(String msg) {
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The progress dialog shown in onPreExecute is dismissed first thing in onPostExecute, whether
     * or not a response arrived.
     */
    private class OrderHistoryTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            PostAndGetRequestClass postreq = new PostAndGetRequestClass();

            // Any strings passed to execute are ignored, and the body carries only the API key
            // pair and user_id.
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.ORDERHISTORY_URL);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("orderhistory response",""+json);
            // With a null response, the current rows and empty-state visibility are left untouched
            // and only a not-responding toast is shown.
            if (json != null) {

                orderslist.clear();
                mAdapter.notifyDataSetChanged();

                // These are fallbacks for a failed parse: a missing or unparsable date reuses the
                // previous order's date, or the current time for the first order.
                Date date1 = new Date();
                Date date2 = new Date();
                // optString yields "" when the key is missing, in which case every image URL
                // starts with "/".
                String perfumeimages_basepath = json.optString("perfume_images_path");

                JSONArray listArray = json.optJSONArray("order_history");

                if (listArray != null && listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject orderobj = listArray.optJSONObject(i);

                        String userid = orderobj.optString("user_id");
                        String vendorid = orderobj.optString("vendor_id");
                        String vendorname = orderobj.optString("vendor_name");
                        String transactionid = orderobj.optString("transaction_id");
                        String expected_delivery = orderobj.optString("date");

                        try {
                            date1 = dateFormat.parse(expected_delivery);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        // The date is rebuilt as abbreviated month, space, two-digit day, comma,
                        // four-digit year with no space after the comma, and month names follow
                        // the device locale.
                        expected_delivery = "";
                        expected_delivery = expected_delivery + android.text.format.DateFormat.format("MMM", date1);
                        expected_delivery = expected_delivery + " " + android.text.format.DateFormat.format("dd", date1);
                        expected_delivery = expected_delivery + "," + android.text.format.DateFormat.format("yyyy", date1);

                        String ordered_date = orderobj.optString("ordered_date");

                        try {
                            date2 = dateFormat.parse(ordered_date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        ordered_date = "";
                        ordered_date = ordered_date + android.text.format.DateFormat.format("MMM", date2);
                        ordered_date = ordered_date + " " + android.text.format.DateFormat.format("dd", date2);
                        ordered_date = ordered_date + "," + android.text.format.DateFormat.format("yyyy", date2);

                        // Only "0" and "1" are mapped to localized labels; any other value,
                        // including "" when the key is missing, is shown as received.
                        String deliverystatus = orderobj.optString("work_status");

                        if (deliverystatus.trim().equals("0"))
                            deliverystatus = mainActivity.getResources().getString(R.string.ontheway);
                        else if (deliverystatus.trim().equals("1"))
                            deliverystatus = mainActivity.getResources().getString(R.string.completed);

                        JSONArray cartArray = orderobj.optJSONArray("cart_details");

                        // Each cart entry becomes one row that repeats its order's user, vendor,
                        // transaction, dates and status, so an order with three items yields three
                        // rows and one with no cart_details yields none.
                        if (cartArray != null && cartArray.length() > 0) {
                            for (int j = 0; j < cartArray.length(); j++) {
                                OrderHistoryModel model = new OrderHistoryModel();

                                JSONObject cartobj = cartArray.optJSONObject(j);

                                model.setUserid(userid);
                                model.setVendorid(vendorid);
                                model.setBrandname(vendorname);
                                model.setTransationid(transactionid);
                                model.setExpected_delivery(expected_delivery);
                                model.setDeliverystatus(deliverystatus);
                                model.setPlaced_On(ordered_date);
                                // The image URL joins the response-wide base path and the item's
                                // file name with "/".
                                model.setItem_image(perfumeimages_basepath + "/" + cartobj.optString("vendor_services_image"));
                                // The item name is built as "name - quantity (used for)" from
                                // three cart fields.
                                model.setItem_name(cartobj.optString("vendor_services_name") + " - " + cartobj.optString("perfume_quantity") +
                                        " (" + cartobj.optString("vendor_services_used_for") + ")");
                                model.setProductid(cartobj.optString("product_id"));
                                model.setQtyid(cartobj.optString("quantity_id"));
                                String avgrating = cartobj.optString("perfume_avrg_rating");
                                // optString gives "" for a missing key and "null" for a JSON null,
                                // so missing, null, blank and "false" ratings all become "0".
                                if (avgrating == null || avgrating.equalsIgnoreCase("null") ||
                                        avgrating.trim().length() == 0 || avgrating.equalsIgnoreCase("false")) {
                                    avgrating = "0";
                                }
                                model.setPerfume_avgrating(avgrating);
                                model.setShowrating(true);
                                orderslist.add(model);

                            }
                        }


                    }
                }

                // A single notification follows the whole refill, and the empty-state text stays
                // visible only when no order had any cart entries.
                mAdapter.notifyDataSetChanged();

                if (orderslist.size() > 0) {
                    emptyorders.setVisibility(View.GONE);
                }
                else
                    emptyorders.setVisibility(View.VISIBLE);
            }

            else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }
        }
    }
}
