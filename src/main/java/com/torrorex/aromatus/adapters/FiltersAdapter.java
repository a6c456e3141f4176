/*
 * Shows a list of filter names, each with a checkbox, and keeps at most one checked in a Boolean
 * list parallel to the names. Checking a box clears the others and redraws the list. The caller
 * reads the choice back with getSelectedType or getSelectedIndex, or clears it with resetFilters.
 * The checked list is sized once in the constructor, so the names list must keep that size
 * afterward.
 */
package com.torrorex.aromatus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrorex.aromatus.R;

import java.util.ArrayList;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.MyViewHolder> {

    Context context;
    /**
     * One flag per filter name, at the same index as in filterModelsList.
     */
    private ArrayList<Boolean> checkedList = new ArrayList<>();
    private ArrayList<String> filterModelsList = new ArrayList<>();
    private Typeface typeface, typeface1;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView type_txt;
        public CheckBox checkBox;

        /**
         * As an inner class, the holder uses the adapter's typeface1, which the constructor has
         * already set by the time rows are created.
         */
        public MyViewHolder(View view) {
            super(view);
            type_txt = (TextView) view.findViewById(R.id.type_txt);
            type_txt.setTypeface(typeface1);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }


    public FiltersAdapter(Context context, ArrayList<String> filterModelsList) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

        this.context = context;
        this.filterModelsList = filterModelsList;

        // Every filter starts unchecked.
        for(int i=0;i<filterModelsList.size();i++) {
            checkedList.add(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filtermodel, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The checked state comes from checkedList rather than from the view, so a recycled row
        // shows the right state.
        holder.checkBox.setChecked(checkedList.get(position));
        holder.type_txt.setText(filterModelsList.get(position));
        // The listener captures this bind's position and is replaced on every bind, so it always
        // refers to the row's current item.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // only one filter can be checked at a time
                if (cb.isChecked()) {
                    setAllFalseExceptChecked(position);
                }else{
                    // Unchecking only records false, which can leave no filter selected.
                    checkedList.set(position, cb.isChecked());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return filterModelsList.size();
    }

    /**
     * With four filters and clickedposition 2, the flags become false, false, true, false, and the
     * full redraw clears any other box on screen.
     */
    public void setAllFalseExceptChecked(int clickedposition) {
        for(int i=0;i<checkedList.size();i++) {
            if(i == clickedposition) {
                checkedList.set(i, true);
            }else {
                checkedList.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps the first checked index to a label read from string resources: 0 Offers, 1 Womens, 2
     * Mens, 3 Unisex. With nothing checked, or with a checked index of 4 or more, it returns the
     * literal "empty".
     */
    public String getSelectedType() {
        String type = "empty";
        for(int i=0;i<checkedList.size();i++) {
            if(checkedList.get(i)) {
                if(i == 0) {
                    type = context.getResources().getString(R.string.Offers);
                }else if(i == 1) {
                    type = context.getResources().getString(R.string.Womens);
                }else if(i == 2) {
                    type = context.getResources().getString(R.string.Mens);
                }else if(i == 3) {
                    type = context.getResources().getString(R.string.Unisex);
                }
                break;
            }
        }
        return type;
    }

    /**
     * Returns the checked index as text, for example "2", or "empty" when nothing is checked.
     */
    public String getSelectedIndex() {
        String type = "empty";
        for(int i=0;i<checkedList.size();i++) {
            if(checkedList.get(i)) {
                type = "" + i;
                break;
            }
        }
        return type;
    }

    /**
     * Clears every flag and redraws, so all boxes show unchecked.
     */
    public void resetFilters() {
        for(int i=0;i<checkedList.size();i++) {
            checkedList.set(i, false);
        }
        notifyDataSetChanged();
    }

}
