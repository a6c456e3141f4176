/*
 * Shows each bookmarked vendor's name in a RecyclerView row and opens PerfumeDetails for that
 * vendor when the row is tapped.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.aromatus.PerfumeDetails;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.BookMarksModel;

import java.util.ArrayList;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.MyViewHolder> {
    private ArrayList<BookMarksModel> bookMarksModelsList;
    private Activity context;
    /**
     * Overwritten on every bind, so it only holds the most recently bound row.
     */
    private BookMarksModel model;

    public BookmarksAdapter(Activity context,ArrayList<BookMarksModel> bookMarksModelsList) {
        this.context = context;
        this.bookMarksModelsList = bookMarksModelsList;
    }

    @Override
    public BookmarksAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmarks_model, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookmarksAdapter.MyViewHolder holder, final int position) {

        model = bookMarksModelsList.get(position);
        holder.vendorname_txt.setText(model.getVendorname());

        // The listener looks up the row again by the bound position and passes its vendor id as
        // "vendorid" and its vendor name as "title".
        holder.bookmark_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, PerfumeDetails.class);
                intent.putExtra("vendorid",bookMarksModelsList.get(position).getVendor_id());
                intent.putExtra("title",bookMarksModelsList.get(position).getVendorname());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookMarksModelsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView vendorname_txt;
        public RelativeLayout bookmark_row;

        /**
         * The child views are found once per holder and reused on every rebind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            vendorname_txt = (TextView) itemView.findViewById(R.id.vendor_name);
            bookmark_row = (RelativeLayout) itemView.findViewById(R.id.bookmark_row);
        }
    }
}
