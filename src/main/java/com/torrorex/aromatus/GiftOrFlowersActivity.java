/*
 * Shows the bouquets offered by the server in a three-column grid. On creation it clears the
 * shared Utils.giftAdded flag and reads the customer id from the session. If a network is
 * available, it then starts a GET task for the gifts endpoint. Each item in the reply becomes a
 * GiftModel whose image address joins the reply's image path with the item's file name, and the
 * list is handed with the customer id to GiftPackAdapter. The back layout simply finishes the
 * activity.
 */
package com.torrorex.aromatus;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.GiftPackAdapter;
import com.torrorex.aromatus.dataModel.GiftModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftOrFlowersActivity extends AppCompatActivity {

    private RelativeLayout imgback;
    private TextView titletxt;
    private Typeface typeface, typeface1;
    private GiftOrFlowersActivity giftOrFlowersActivity;
    private ArrayList<GiftModel> gfModelsList;
    private GiftPackAdapter giftPackAdapter;
    private RecyclerView giftrecyclerview;
    private Utils utils;
    private String user_id;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_or_flowers);
        getSupportActionBar().hide();

        giftOrFlowersActivity = this;
        // The static flag is reset each time this screen opens, before any item is loaded.
        Utils.giftAdded=false;

        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getUserDetails();
        // Passed to every adapter built below; HashMap.get gives null when the session map has no
        // "customerid" entry.
        user_id = user.get("customerid");

        init();
    }

    private void init() {

        typeface = Typeface.createFromAsset(getAssets(),"fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(),"fonts/GT-Walsheim-Pro-Light.ttf");
        utils=new Utils();

        gfModelsList=new ArrayList<>();

        imgback = (RelativeLayout) findViewById(R.id.back_imagelayout);
        titletxt = (TextView) findViewById(R.id.titletxt);
        titletxt.setTypeface(typeface);

        giftrecyclerview = (RecyclerView)findViewById(R.id.gift_recyclerview);

        // Three items per row, filled from the top because reverse layout is off.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        gridLayoutManager.setReverseLayout(false);
        giftrecyclerview.setLayoutManager(gridLayoutManager);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getGiftsData();

    }

    /**
     * Without a network no task runs, so the grid stays empty and only the toast explains why.
     */
    private void getGiftsData() {
        //Gift API
        if (Utils.isNetworkAvailable(GiftOrFlowersActivity.this)) {
            new GiftTask().execute();
        }else{
            calltoast(getResources().getString(R.string.no_internet));
        }
    }


    private void calltoast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private class GiftTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(GiftOrFlowersActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
             JSONObject json = postreq.getData(StringConstants.BASE_URL + StringConstants.GIFTS_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject s) {
            utils.dismissDialog();
            Log.e("Gift response", "" + s);
            // Cleared before parsing, so a repeated load replaces the entries instead of appending
            // duplicates.
            gfModelsList.clear();
            if (s != null){

                // Base folder for every image. For example, a path "p" and an item image "a.jpg"
                // give "p/a.jpg"; if the key is missing, optString returns "" and the result is
                // "/a.jpg".
                String image_path=s.optString("bouquets_image_path");

                JSONArray giftJsonArray = s.optJSONArray("bouquets");
                // An absent or empty "bouquets" array leaves the list empty and attaches no new
                // adapter.
                if (giftJsonArray != null && giftJsonArray.length() > 0) {
                    for (int i = 0; i < giftJsonArray.length(); i++) {
                        JSONObject gfobj = giftJsonArray.optJSONObject(i);

                        GiftModel giftModel=new GiftModel();
                        giftModel.setGf_image(image_path+"/"+gfobj.optString("image"));
                        giftModel.setGf_id(gfobj.optString("bouquet_id"));
                        giftModel.setGf_name(gfobj.optString("title"));
                        giftModel.setGf_price(gfobj.optString("price"));

                        gfModelsList.add(giftModel);
                    }
                    // A fresh adapter is built for each successful load rather than notifying an
                    // existing one.
                    giftPackAdapter=new GiftPackAdapter(GiftOrFlowersActivity.this,gfModelsList,user_id);
                    giftrecyclerview.setAdapter(giftPackAdapter);
                }

            }else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
}
