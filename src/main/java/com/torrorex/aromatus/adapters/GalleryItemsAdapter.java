/*
 * Shows image URLs as a grid of square cells, each a quarter of the screen width, and loads each
 * image with Glide. Until setSelection is called, tapping a cell passes its position to the
 * hosting ChatActivity's sendImage. After that, each cell shows a checkbox, and a tap toggles the
 * cell's flag in a Boolean list parallel to the URLs. getSelectedPositions reads those flags back
 * as indices.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrorex.aromatus.ChatActivity;
import com.torrorex.aromatus.R;

import java.util.ArrayList;

public class GalleryItemsAdapter extends RecyclerView.Adapter<GalleryItemsAdapter.MyViewHolder> {

    Activity context;
    private ArrayList<String> allimages_urlsList = new ArrayList<>();
    /**
     * One flag per URL, at the same index, sized once in the constructor.
     */
    private ArrayList<Boolean> checkslist = new ArrayList<>();
    /**
     * Switches taps from sending to toggling; only setSelection sets it, and nothing in this class
     * sets it back.
     */
    private boolean selection = false;

    private int height, width;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView item_image;
        public CheckBox checkBox;
        public RelativeLayout itemgrid;

        /**
         * On a screen 1080 pixels wide, the image is 270 by 270 pixels, matching the cell size set
         * in onCreateViewHolder.
         */
        public MyViewHolder(View view) {
            super(view);
            item_image = (ImageView) view.findViewById(R.id.singleimage);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            itemgrid = (RelativeLayout) view.findViewById(R.id.itemgrid);
            item_image.getLayoutParams().height = width / 4;
            item_image.getLayoutParams().width = width / 4;
        }
    }


    public GalleryItemsAdapter(Activity context, ArrayList<String> allimages_urlsList) {
        this.context = context;
        this.allimages_urlsList = allimages_urlsList;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        for(int i=0;i<allimages_urlsList.size();i++) {
            checkslist.add(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the view layout params, which are resized right
        // after.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.galleryitem_model, parent, false);

        // four square cells per screen width
        itemView.getLayoutParams().width = width / 4;
        itemView.getLayoutParams().height = width / 4;

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Memory and disk caching are turned off, so each bind loads the image again; the
        // placeholder covers both loading and failure.
        Glide.with(context).load(allimages_urlsList.get(position)).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.item_image);

        holder.itemgrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // in selection mode a tap toggles the item, otherwise it opens it
                if(selection) {
                    // Toggling redraws every row so that this cell's checkbox picks up the new
                    // flag.
                    if(checkslist.get(position)) {
                        checkslist.set(position, false);
                        notifyDataSetChanged();
                    }else {
                        checkslist.set(position, true);
                        notifyDataSetChanged();
                    }
                }else {
                    // The cast assumes the hosting activity is a ChatActivity; any other activity
                    // would throw a ClassCastException.
                    ChatActivity chatActivity = (ChatActivity)context;
                    chatActivity.sendImage(position);
                }
            }
        });

        // Visibility and checked state are set on every bind, because holders are reused between
        // rows.
        if(selection) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checkslist.get(position));
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return allimages_urlsList.size();
    }

    /**
     * Once this is called, every row shows its checkbox after the redraw.
     */
    public void setSelection() {
        selection = true;
        notifyDataSetChanged();
    }

    /**
     * Returns the checked indices in ascending order, or an empty list when none is checked.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> listofpos = new ArrayList<>();
        for(int i=0;i<checkslist.size();i++) {
            if(checkslist.get(i)) {
                listofpos.add(i);
            }
        }
        return listofpos;
    }
}
