/*
 * Shows service-provider search results as rows and narrows them by name prefix as the user types.
 * The constructor reads the screen size and loads the fonts once. getView sizes each row from
 * those values, loads its image and sets a click that opens PerfumeDetails. The filter searches
 * tempItems, a copy of the starting list, and publishResults moves the matches into the adapter
 * through clear and add.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.PerfumeDetails;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.dataModel.ServiceProviderSearchModel;

import java.util.ArrayList;

public class ServiceProviderSearchAdapter extends ArrayAdapter<ServiceProviderSearchModel> {

    /**
     * items is the list handed to the superclass. tempItems is a copy taken at construction, so
     * every search runs against the full starting set even after the shown rows have been cleared.
     * suggestions holds the latest matches.
     */
    ArrayList<ServiceProviderSearchModel> items, tempItems, suggestions;

    private String vendor_phone;

    private Activity context;
    /**
     * Screen size in pixels, read once; getView sizes each row as a share of it.
     */
    private int width,height;

    /**
     * Loaded from assets here so that binding a row does not read a font file each time.
     */
    private Typeface typeface, typeface1;

    public ServiceProviderSearchAdapter(Activity context, ArrayList<ServiceProviderSearchModel> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.items = objects;
        this.tempItems = new ArrayList<>(objects);
        this.suggestions = new ArrayList<>(objects);
        this.context=context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceProviderSearchModel item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.serviceprovidersearch_model, parent, false);
        }
        RelativeLayout grid=(RelativeLayout)convertView.findViewById(R.id.grid_of_item);
        // Row height is 10% of screen height. Multiplying before dividing keeps integer precision:
        // 1920*10/100 = 192, whereas 10/100 alone would give 0.
        grid.getLayoutParams().height=height*10/100;
        ImageView item_image=(ImageView) convertView.findViewById(R.id.item_image);
        // The image is a square whose side is 10% of the screen width, for example 108 px on a
        // 1080 px screen. Its height also uses the width so that it stays square.
        item_image.getLayoutParams().width=width*10/100;
        item_image.getLayoutParams().height=width*10/100;
        // The placeholder shows while the image loads and again if it fails. fit() scales to the
        // view's size, which the lines above have just set.
        Picasso.with(context).load(item.getImage_url()).placeholder(R.drawable.placeholder).error(
                R.drawable.placeholder).fit().into(item_image);
        TextView item_name=(TextView)convertView.findViewById(R.id.item_name);
        item_name.setTypeface(typeface);
        item_name.setText(item.getItemName());
        // The listener is set on every bind so that a recycled row opens the item now shown in it,
        // not the item it showed before.
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendor_phone = item.getVendor_mobileno();
                // A null value, the literal text "null" in any case, or a blank string all become
                // "".
                if(vendor_phone == null || vendor_phone.equalsIgnoreCase("null") || vendor_phone.trim().length() == 0){
                    vendor_phone = "";
                }
                // The details screen receives only the vendor id and the item name as the title.
                Intent intent = new Intent(context, PerfumeDetails.class);
                intent.putExtra("vendorid", item.getVendorid());
                intent.putExtra("title", item.getItemName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Returns the custom prefix filter instead of ArrayAdapter's own filter.
     */
    public Filter getFilter() {
        return myFilter;
    }

    Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            ServiceProviderSearchModel item=(ServiceProviderSearchModel)resultValue;
            return item.getItemName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            // A null constraint yields empty results with count 0, so publishResults leaves the
            // shown rows as they are.
            if(constraint != null){
                // Each pass fills a new list, so it never changes one that is being published.
                suggestions = new ArrayList<>();
                for( ServiceProviderSearchModel item: tempItems){
                    // The match is a case-insensitive prefix test: "ro" matches "Rose Oud" but not
                    // "Dark Rose". Both sides use the default locale's lowercase.
                    if(item.getItemName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(item);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }else{
                filterResults = new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ServiceProviderSearchModel> c = (ArrayList<ServiceProviderSearchModel>) results.values;
            // Rows are replaced only when at least one item matched. A query with no matches keeps
            // the previous rows on screen.
            if(results != null && results.count > 0) {
                clear();
                for (ServiceProviderSearchModel captureModel : c) {
                    add(captureModel);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
