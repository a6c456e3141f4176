/*
 * Shows item types as cards one third of the screen wide, each with a circular image and a name
 * bound from TypesOfModel. The constructor captures the screen width and loads the font before any
 * holder is created, because MyViewHolder uses both. A 1080 px screen gives 360 px cards with 216
 * px images.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.TypesOfModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ItemTypesAdapter extends RecyclerView.Adapter<ItemTypesAdapter.MyViewHolder>  {

    Activity context;
    private int width,height;
    /**
     * The empty initial list is replaced by the list passed to the constructor.
     */
    private ArrayList<TypesOfModel> typesOfModelsList =new ArrayList<TypesOfModel>();
    private Typeface typeface;
    private TypesOfModel typesOfModel;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView item_image;
        public TextView item_name;
        public RelativeLayout item_grid;
        public MyViewHolder(View view) {
            super(view);

            item_name = (TextView) view.findViewById(R.id.item_name);
            item_name.setTypeface(typeface);

            item_image =(CircleImageView) view.findViewById(R.id.item_image);
            item_grid =(RelativeLayout) view.findViewById(R.id.item_grid);

            // The circular image is width/5 square, smaller than the width/3 card that holds it.
            item_image.getLayoutParams().height = width/5;
            item_image.getLayoutParams().width = width/5;

        }
    }


    // Passing data to constructor
    public ItemTypesAdapter(Activity context, ArrayList<TypesOfModel> typesOfModelsList) {
        // The font must load before onCreateViewHolder runs, since the holder applies it to the
        // name.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        this.typesOfModelsList = typesOfModelsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemtypes_model, parent, false);

        // Overrides the XML width so three cards span the screen.
        itemView.getLayoutParams().width = width /3;

        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // typesOfModel is overwritten on each bind and holds only the most recent item.
        typesOfModel = typesOfModelsList.get(position);
        holder.item_name.setText(typesOfModel.getType_name());
        // The placeholder shows while loading and on failure; fit() scales the image to the size
        // set in the holder.
        Picasso.with(context).load(typesOfModel.getType_img_url()).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).fit().into(holder.item_image);
        holder.item_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return typesOfModelsList.size();
    }
}
