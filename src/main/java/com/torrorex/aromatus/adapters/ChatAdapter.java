/*
 * Renders a chat conversation in a RecyclerView. Each row inflates one layout that holds a user
 * side and a client side, and each side has a text variant and an image variant. The constructor
 * reads the screen size and loads fonts into fields that the inner view holder reads when it is
 * built, so those fields must be set before any holder is created. onBindViewHolder then uses the
 * item's ChatModel flags to pick one side and one variant and hides the rest, loading images with
 * Glide and filling in message and date text.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.ChatModel;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    /**
     * Passed to Glide.with so that image loads are tied to this activity.
     */
    private Activity context;
    private ArrayList<ChatModel> chatModelsList = new ArrayList<>();
    /**
     * Holds whichever item was bound last; it is overwritten on every bind and read only within
     * that bind.
     */
    private ChatModel chatModel;

    /**
     * Screen size in pixels, filled in by the constructor; width sets the size of image messages.
     */
    private int height, width;
    private Typeface typeface, typeface1;

    /**
     * Being a non-static inner class, the holder reads the adapter's typeface1 and width fields
     * directly when it is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout userlayout, clientlayout, usertxtmsg_layout, userimgmsg_layout, clienttxtmsg_layout, clientimgmsg_layout;

        public TextView usertxt_msg, usertxtmsg_date, userimgmsg_date, clienttxt_msg, clienttxtmsg_date, clientimgmsg_date;

        public ImageView userimage_msg, clientimage_msg;

        public MyViewHolder(View view) {
            super(view);

            userlayout = (RelativeLayout) view.findViewById(R.id.userlayout);
            usertxtmsg_layout = (RelativeLayout) view.findViewById(R.id.usertxtmsg_layout);
            userimgmsg_layout = (RelativeLayout) view.findViewById(R.id.userimgmsg_layout);

            clientlayout = (RelativeLayout) view.findViewById(R.id.clientlayout);
            clienttxtmsg_layout = (RelativeLayout) view.findViewById(R.id.clienttxtmsg_layout);
            clientimgmsg_layout = (RelativeLayout) view.findViewById(R.id.clientimgmsg_layout);

            usertxt_msg = (TextView) view.findViewById(R.id.usermsg_txt);
            // Every message and date text uses the light font held in typeface1.
            usertxt_msg.setTypeface(typeface1);
            usertxtmsg_date = (TextView) view.findViewById(R.id.usertxtmsg_date);
            usertxtmsg_date.setTypeface(typeface1);
            userimgmsg_date = (TextView) view.findViewById(R.id.userimgmsg_date);
            userimgmsg_date.setTypeface(typeface1);

            clienttxt_msg = (TextView) view.findViewById(R.id.clientmsg_txt);
            clienttxt_msg.setTypeface(typeface1);
            clienttxtmsg_date = (TextView) view.findViewById(R.id.clienttxtmsg_date);
            clienttxtmsg_date.setTypeface(typeface1);
            clientimgmsg_date = (TextView) view.findViewById(R.id.clientimgmsg_date);
            clientimgmsg_date.setTypeface(typeface1);

            userimage_msg = (ImageView) view.findViewById(R.id.usermsg_image);
            clientimage_msg = (ImageView) view.findViewById(R.id.clientmsg_image);

            // image messages are shown as squares of half the screen width
            userimage_msg.getLayoutParams().width = width / 2;
            // On a screen 1080 pixels wide, each image becomes 540 by 540 pixels.
            userimage_msg.getLayoutParams().height = width / 2;
            clientimage_msg.getLayoutParams().width = width / 2;
            clientimage_msg.getLayoutParams().height = width / 2;
        }
    }


    public ChatAdapter(Activity context, ArrayList<ChatModel> chatModelsList) {
        this.context = context;
        this.chatModelsList = chatModelsList;

        // The screen size is read once here and reused for every holder.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Both fonts are loaded from the assets folder once, rather than once per row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same chatmodel layout and viewType is not consulted; which parts show
        // is decided at bind time.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatmodel, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The list is the same object handed to the constructor, so later changes the caller makes
        // to it are what gets bound.
        chatModel = chatModelsList.get(position);

        // A row flagged as having no message collapses both sides, so it takes up no space.
        if (chatModel.isNomessage()) {
            holder.userlayout.setVisibility(View.GONE);
            holder.clientlayout.setVisibility(View.GONE);
        }else {
            // Both sides are first reset to visible, because a recycled holder may still carry
            // GONE from an earlier no-message row; the branch below then hides one of them.
            holder.userlayout.setVisibility(View.VISIBLE);
            holder.clientlayout.setVisibility(View.VISIBLE);

            // Matching ignores case, so "User" also picks the user side. A null value here throws
            // a NullPointerException, and a value matching neither word leaves both sides visible.
            if (chatModel.getUser_or_client().equalsIgnoreCase("user")) {

                holder.userlayout.setVisibility(View.VISIBLE);
                holder.clientlayout.setVisibility(View.GONE);

                if (chatModel.getTxt_or_image().equalsIgnoreCase("txt")) {

                    // Both sub-layouts are set on every bind, because a recycled holder may still
                    // show the other variant from an earlier item.
                    holder.usertxtmsg_layout.setVisibility(View.VISIBLE);
                    holder.userimgmsg_layout.setVisibility(View.GONE);

                    holder.usertxt_msg.setText(chatModel.getMessage());
                    holder.usertxtmsg_date.setText(chatModel.getDateAndTime());

                } else if (chatModel.getTxt_or_image().equalsIgnoreCase("image")) {

                    holder.usertxtmsg_layout.setVisibility(View.GONE);
                    holder.userimgmsg_layout.setVisibility(View.VISIBLE);

                    // Glide shows the placeholder while loading and when the load fails; with
                    // memory caching skipped and disk caching off, each bind fetches the image
                    // again.
                    Glide.with(context).load(chatModel.getImageUrl()).placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.userimage_msg);

                    holder.userimgmsg_date.setText(chatModel.getDateAndTime());

                }
            } else if (chatModel.getUser_or_client().equalsIgnoreCase("client")) {

                // Mirrors the user branch for the client side, with the same txt and image
                // choices.
                holder.userlayout.setVisibility(View.GONE);
                holder.clientlayout.setVisibility(View.VISIBLE);

                if (chatModel.getTxt_or_image().equalsIgnoreCase("txt")) {

                    holder.clienttxtmsg_layout.setVisibility(View.VISIBLE);
                    holder.clientimgmsg_layout.setVisibility(View.GONE);

                    holder.clienttxt_msg.setText(chatModel.getMessage());
                    holder.clienttxtmsg_date.setText(chatModel.getDateAndTime());

                } else if (chatModel.getTxt_or_image().equalsIgnoreCase("image")) {

                    holder.clienttxtmsg_layout.setVisibility(View.GONE);
                    holder.clientimgmsg_layout.setVisibility(View.VISIBLE);

                    Glide.with(context).load(chatModel.getImageUrl()).placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.clientimage_msg);

                    holder.clientimgmsg_date.setText(chatModel.getDateAndTime());

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size.
        return chatModelsList.size();
    }


}
