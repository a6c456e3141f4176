/*
 * Shows a vendor's rating summary and written reviews, fetched from the server for the "vendor_id"
 * passed in the launching intent. onCreate calls init, which binds views and fonts, blocks touch
 * on the five star bars so they only act as gauges, and then calls displayReviews. displayReviews
 * starts ReviewsDisplayTask only when a network is available. The task posts the API key and
 * vendor id off the main thread, then on the UI thread fills the average, the total, the per-star
 * bars and counts, and rebuilds reviewModelsList for a fresh ReviewsAdapter. A null reply changes
 * no views and only shows a toast.
 */
package com.torrorex.aromatus;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.ReviewsAdapter;
import com.torrorex.aromatus.dataModel.ReviewModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Revievs extends AppCompatActivity {

    private RelativeLayout backbtn;
    private TextView titletxt, vendor_avgrating, totalratingscount, fivestar_title, fivestars_count, fourstar_title, fourtars_count,
            threestar_title, threestars_count, twostar_title, twostars_count, onestar_title, onestars_count, emptyreviews_txt;
    private SeekBar seek_bar_five, seek_bar_four, seek_bar_three, seek_bar_two, seek_bar_one;
    private Typeface typeface, typeface1;
    private RecyclerView recyclerView;
    /**
     * Read once from the "vendor_id" intent extra and sent unchanged as a POST parameter; it is
     * null if the extra was not supplied.
     */
    private String vendor_id;
    private Utils utils;
    /**
     * Parses each review's "created_date", which must be in yyyy-MM-dd form to be read.
     */
    private DateFormat dateFormat;
    /**
     * Created once in init, then cleared and refilled on each non-null reply before being handed
     * to a new adapter.
     */
    private ArrayList<ReviewModel> reviewModelsList;
    private ReviewsAdapter reviewsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviews);
        getSupportActionBar().hide();
        init();
    }

    private void init() {
        // The medium face goes on titles and counts; the light face is used only for the
        // empty-reviews message.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        vendor_id = getIntent().getStringExtra("vendor_id");
        reviewModelsList = new ArrayList<>();

        titletxt = (TextView) findViewById(R.id.titletxt);
        titletxt.setTypeface(typeface);
        backbtn = (RelativeLayout) findViewById(R.id.backbtn);

        vendor_avgrating = (TextView) findViewById(R.id.vendor_avgrating);
        totalratingscount = (TextView) findViewById(R.id.totalratingscount);
        totalratingscount.setTypeface(typeface);
        emptyreviews_txt = (TextView) findViewById(R.id.emptyreviews_txt);
        emptyreviews_txt.setTypeface(typeface1);

        //seek_bar
        seek_bar_five = (SeekBar) findViewById(R.id.seek_bar_five);
        // setClickable(false) alone does not stop a SeekBar thumb from being dragged; the touch
        // listeners set later in init do that.
        seek_bar_five.setClickable(false);
        fivestars_count = (TextView) findViewById(R.id.fivestars_count);
        fivestars_count.setTypeface(typeface);

        seek_bar_four = (SeekBar) findViewById(R.id.seek_bar_four);
        seek_bar_four.setClickable(false);
        fourtars_count = (TextView) findViewById(R.id.fourtars_count);
        fourtars_count.setTypeface(typeface);

        seek_bar_three = (SeekBar) findViewById(R.id.seek_bar_three);
        seek_bar_three.setClickable(false);
        threestars_count = (TextView) findViewById(R.id.threestars_count);
        threestars_count.setTypeface(typeface);

        seek_bar_two = (SeekBar) findViewById(R.id.seek_bar_two);
        seek_bar_two.setClickable(false);
        twostars_count = (TextView) findViewById(R.id.twostars_count);
        twostars_count.setTypeface(typeface);

        seek_bar_one = (SeekBar) findViewById(R.id.seek_bar_one);
        seek_bar_one.setClickable(false);
        onestars_count = (TextView) findViewById(R.id.onestars_count);
        onestars_count.setTypeface(typeface);

        //seek_bar title
        fivestar_title = (TextView) findViewById(R.id.fivestar_title);
        fivestar_title.setTypeface(typeface);
        fourstar_title = (TextView) findViewById(R.id.fourstar_title);
        fourstar_title.setTypeface(typeface);
        threestar_title = (TextView) findViewById(R.id.threestar_title);
        threestar_title.setTypeface(typeface);
        twostar_title = (TextView) findViewById(R.id.twostar_title);
        twostar_title.setTypeface(typeface);
        onestar_title = (TextView) findViewById(R.id.onestar_title);
        onestar_title.setTypeface(typeface);

        recyclerView = (RecyclerView) findViewById(R.id.reclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Returning true consumes every touch event, so the user cannot move the thumb; the bars
        // only show the values written in onPostExecute.
        seek_bar_one.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        seek_bar_two.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        seek_bar_three.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        seek_bar_four.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        seek_bar_five.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // The fetch starts only after every view above is bound, because onPostExecute writes into
        // those fields.
        displayReviews();
    }

    private void displayReviews() {
        // Without a network no request is made; only a toast appears and the views keep their
        // layout defaults.
        if (Utils.isNetworkAvailable(this)) {
            new ReviewsDisplayTask().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    private void calltoast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground runs the POST off
     * it, and onPostExecute closes the dialog and fills the views; the String arguments are not
     * used.
     */
    private class ReviewsDisplayTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(Revievs.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<String, String>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("vendor_id", vendor_id);
            // A null result from postData reaches onPostExecute and takes its "not responding"
            // branch.
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.REVIEWSLIST_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is closed before the null check, so it goes away whether or not a reply
            // arrived.
            utils.dismissDialog();
            Log.e("reviewslist response", "" + json);
            if (json != null) {
                reviewModelsList.clear();
                // Starts as the current time and serves as the fallback date when a review's
                // created_date cannot be parsed.
                Date date1 = new Date();
                // Reviews_count holds the counts ordered from one star to five stars. Index 0
                // feeds seek_bar_one and index 4 feeds seek_bar_five; a count the reply lacks is
                // "0".
                String stars_count[] = {"0", "0", "0", "0", "0"};
                // optString gives "" for a missing key, and a JSON null can come through as the
                // text "null", which is why both are checked below.
                String avgrating = json.optString("Average_rating");
                String totalratings = json.optString("Total_Ratings");


                // Turning empty or "null" text into "0" keeps Integer.valueOf below from receiving
                // them.
                if (totalratings == null || totalratings.equalsIgnoreCase("null") || totalratings.trim().length() == 0) {
                    totalratings = "0";
                }

                JSONArray countArray = json.optJSONArray("Reviews_count");
                if (countArray != null && countArray.length() > 0) {
                    for (int i = 0; i < countArray.length(); i++) {

                        // Reply entry i lands in stars_count[i], so the server's order (one star
                        // first) decides which bar each count feeds.
                        stars_count[i] = countArray.optString(i);
                    }
                }

                // The average also treats the text "false" as zero, which the total does not.
                if (avgrating == null || avgrating.equalsIgnoreCase("null") || avgrating.trim().length() == 0 || avgrating.equalsIgnoreCase("false")) {
                    avgrating = "0";
                }

                vendor_avgrating.setText("" + avgrating);
                totalratingscount.setText(totalratings + " " + getResources().getString(R.string.ratingsandreviews));

                // max is set first so the progress is not clamped to the default max
                seek_bar_one.setMax(Integer.valueOf(totalratings));
                // Every bar shares the same max, so their lengths compare directly; with a total
                // of "10" and a one-star count of "3", bar one is 30% filled.
                seek_bar_one.setProgress(Integer.valueOf(stars_count[0]));

                seek_bar_two.setMax(Integer.valueOf(totalratings));
                seek_bar_two.setProgress(Integer.valueOf(stars_count[1]));

                seek_bar_three.setMax(Integer.valueOf(totalratings));
                seek_bar_three.setProgress(Integer.valueOf(stars_count[2]));

                seek_bar_four.setMax(Integer.valueOf(totalratings));
                seek_bar_four.setProgress(Integer.valueOf(stars_count[3]));

                seek_bar_five.setMax(Integer.valueOf(totalratings));
                seek_bar_five.setProgress(Integer.valueOf(stars_count[4]));

                onestars_count.setText("(" + stars_count[0] + ")");
                twostars_count.setText("(" + stars_count[1] + ")");
                threestars_count.setText("(" + stars_count[2] + ")");
                fourtars_count.setText("(" + stars_count[3] + ")");
                fivestars_count.setText("(" + stars_count[4] + ")");


                // A bar is hidden only when its count text is exactly "0"; INVISIBLE keeps its
                // space in the layout and the "(0)" count text stays visible.
                if (stars_count[0].equalsIgnoreCase("0")) {
                    seek_bar_one.setVisibility(View.INVISIBLE);
                } else {
                    seek_bar_one.setVisibility(View.VISIBLE);
                }

                if (stars_count[1].equalsIgnoreCase("0")) {
                    seek_bar_two.setVisibility(View.INVISIBLE);
                } else {
                    seek_bar_two.setVisibility(View.VISIBLE);
                }

                if (stars_count[2].equalsIgnoreCase("0")) {
                    seek_bar_three.setVisibility(View.INVISIBLE);
                } else {
                    seek_bar_three.setVisibility(View.VISIBLE);
                }

                if (stars_count[3].equalsIgnoreCase("0")) {
                    seek_bar_four.setVisibility(View.INVISIBLE);
                } else {
                    seek_bar_four.setVisibility(View.VISIBLE);
                }

                if (stars_count[4].equalsIgnoreCase("0")) {
                    seek_bar_five.setVisibility(View.INVISIBLE);
                } else {
                    seek_bar_five.setVisibility(View.VISIBLE);
                }


                // Each entry becomes one ReviewModel, with an empty or "null" rating stored as
                // "0".
                JSONArray ratingDetails = json.optJSONArray("Rating_details");
                if (ratingDetails != null && ratingDetails.length() > 0) {

                    for (int j = 0; j < ratingDetails.length(); j++) {
                        ReviewModel model = new ReviewModel();
                        JSONObject ratingobj = ratingDetails.optJSONObject(j);
                        model.setPerfumename(ratingobj.optString("perfume_name"));
                        String rating = ratingobj.optString("rating");
                        if (rating == null || rating.equalsIgnoreCase("null") || rating.trim().length() == 0) {
                            rating = "0";
                        }
                        model.setRating(rating);
                        model.setUsername(ratingobj.optString("user_name"));
                        model.setReview(ratingobj.optString("review"));

                        String date = ratingobj.optString("created_date");
                        try {
                            // If parsing fails, date1 keeps its previous value, so the review
                            // shows the prior review's date or, for the first one, the current
                            // time.
                            date1 = dateFormat.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        date = "";

                        // The date is rebuilt as month name, day and year; a created_date with
                        // month 03 and day 05 becomes "Mar 05," followed by the four-digit year,
                        // with no space after the comma, and the month name follows the device
                        // locale.
                        date = date + android.text.format.DateFormat.format("MMM", date1);
                        date = date + " " + android.text.format.DateFormat.format("dd", date1);
                        date = date + "," + android.text.format.DateFormat.format("yyyy", date1);
                        model.setDate(date);

                        reviewModelsList.add(model);
                    }
                }

                // A new adapter is set on every non-null reply, even an empty one, so any earlier
                // list is replaced.
                reviewsAdapter = new ReviewsAdapter(Revievs.this, reviewModelsList);
                recyclerView.setAdapter(reviewsAdapter);

                // The empty-reviews message is shown only when no rating entries were read.
                if (reviewModelsList.size() > 0) {
                    emptyreviews_txt.setVisibility(View.GONE);
                } else {
                    emptyreviews_txt.setVisibility(View.VISIBLE);
                }
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }

        }
    }
}
