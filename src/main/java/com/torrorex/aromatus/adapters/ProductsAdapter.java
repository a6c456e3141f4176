/*
 * Shows products as cells with an image, name, categories, rating and starting price. Each cell's
 * click opens PerfumeDetails for that item's vendor, titled with the item name. Fonts are loaded
 * once in the constructor and applied by each Holder as it is created.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.PerfumeDetails;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.ServiceProviderModel;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.Holder> {

    /**
     * The empty list is replaced by the constructor's argument, so the adapter shows whatever list
     * the caller passes.
     */
    private ArrayList<ServiceProviderModel> items_list = new ArrayList<>();
    private Activity activity;
    /**
     * Holds whichever item was bound last; the click handler reads its item from the list by
     * position instead.
     */
    private ServiceProviderModel serviceProviderModel;
    private String vendor_phone;
    private Typeface typeface,typeface1;

    public ProductsAdapter(Activity activity, ArrayList<ServiceProviderModel> vendors_list) {
        this.activity = activity;
        this.items_list = vendors_list;

        this.typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        this.typeface1 = Typeface.createFromAsset(activity.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.products_cell, parent, false);
        Holder holder = new Holder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {


        serviceProviderModel = items_list.get(position);
        holder.prdName.setText(serviceProviderModel.getItemName());
        holder.categories.setText(serviceProviderModel.getProvidedfor());
        holder.rating.setText(serviceProviderModel.getRating());
        // The starts-from text is followed directly by "$" and the price, e.g. a price of "25"
        // ends the line with "$25".
        holder.startsFrom.setText(activity.getResources().getString(R.string.starts_from) + "$" + serviceProviderModel.getPriceStartsFrom());
        Picasso.with(activity).load(serviceProviderModel.getImage_url())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .fit()
                .into(holder.prd);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing phone, the literal "null" or a blank value becomes "".
                vendor_phone = items_list.get(position).getVendor_mobileno();

                if (vendor_phone == null || vendor_phone.equalsIgnoreCase("null") || vendor_phone.trim().length() == 0) {
                    vendor_phone = "";
                }

                // The vendor id and item name are passed under the extra keys "vendorid" and
                // "title".
                Intent intent = new Intent(activity, PerfumeDetails.class);
                intent.putExtra("vendorid",items_list.get(position).getVendorid());
                intent.putExtra("title",items_list.get(position).getItemName());
                activity.startActivity(intent);
            }
        });
    }



    @Override
    public int getItemCount() {
        return items_list.size();
    }

    /**
     * Uses the adapter's typefaces, so it relies on the constructor having loaded them: the medium
     * font for the name and the light font for the other texts.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView prd;
        TextView prdName, categories, rating, startsFrom;

        public Holder(View itemView) {
            super(itemView);
            prd = (ImageView) itemView.findViewById(R.id.prd);

            prdName = (TextView) itemView.findViewById(R.id.prdname);
            prdName.setTypeface(typeface);

            categories = (TextView) itemView.findViewById(R.id.categories);
            categories.setTypeface(typeface1);

            rating = (TextView) itemView.findViewById(R.id.rating);
            rating.setTypeface(typeface1);

            startsFrom = (TextView) itemView.findViewById(R.id.startsFrom);
            startsFrom.setTypeface(typeface1);

        }
    }


}
