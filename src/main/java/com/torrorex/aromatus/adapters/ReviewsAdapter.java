/*
 * Shows a list of reviews, one row per ReviewModel, with the perfume name, a read-only star
 * rating, a "by user on date" line and the review text. The holder sets fonts and makes the rating
 * bar display-only once. onBindViewHolder fills the text and rating for each position.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.ReviewModel;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.MyViewHolder> {

    private Activity context;
    private ArrayList<ReviewModel> reviewModelsList;
    private Typeface typeface,typeface1;
    /**
     * Holds the most recently bound review and is overwritten on every bind.
     */
    private ReviewModel reviewModel;



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView perfumename,username_datetxt,reviewtxt;
        public RatingBar ratingbar;

        public MyViewHolder(View view) {
            super(view);
            perfumename = (TextView) view.findViewById(R.id.perfumename);
            perfumename.setTypeface(typeface1);

            // The rating bar is made display-only once per holder, because these settings are the
            // same for every row.
            ratingbar=(RatingBar) view.findViewById(R.id.ratingbar);
            ratingbar.setClickable(false);
            ratingbar.setFocusableInTouchMode(false);
            ratingbar.setIsIndicator(true);

            username_datetxt = (TextView) view.findViewById(R.id.username_datetxt);
            username_datetxt.setTypeface(typeface1);

            reviewtxt = (TextView) view.findViewById(R.id.reviewtxt);
            reviewtxt.setTypeface(typeface1);

        }
    }


    public ReviewsAdapter(Activity context, ArrayList<ReviewModel> reviewModelsList) {
        this.context = context;
        this.reviewModelsList = reviewModelsList;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        this.typeface1 = Typeface.createFromAsset(context.getAssets(),"fonts/GT-Walsheim-Pro-Light.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviewsmodel, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        reviewModel = reviewModelsList.get(position);

        holder.perfumename.setText(reviewModel.getPerfumename());
        // The rating string must parse as a float, e.g. "4" fills four stars.
        holder.ratingbar.setRating(Float.valueOf(reviewModel.getRating()));
        // Builds the line as review-by text, user name, review-on text and date, joined by single
        // spaces, e.g. "by Sam on 12-05".
        holder.username_datetxt.setText(context.getResources().getString(R.string.review_by)+" "
                +reviewModel.getUsername()
                +" "
                +context.getResources().getString(R.string.review_on)
                +" "
                +reviewModel.getDate());
        holder.reviewtxt.setText(reviewModel.getReview());



    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so the list must be non-null.
        return reviewModelsList.size();
    }



}
