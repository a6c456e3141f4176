/*
 * Shows delivery time slots from a string array with exactly one highlighted as selected. Tapping
 * a slot stores its position, passes it to the hosting ScheduleDeliveryScreen through
 * setSelectedTime, and rebinds the list so the highlight moves.
 */
package com.torrorex.aromatus.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorex.aromatus.R;
import com.torrorex.aromatus.ScheduleDeliveryScreen;

public class SelectTimeAdapter extends RecyclerView.Adapter<SelectTimeAdapter.MyViewHolder> {

    private Activity context;
    private String[] time_array;
    /**
     * Starts at 0, so the first slot is highlighted before any tap.
     */
    private int selectedposition;



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView time_txt;

        public MyViewHolder(View view) {
            super(view);
            time_txt=view.findViewById(R.id.time_txt);
        }
    }


    public SelectTimeAdapter(Activity context, String[] time_array) {
        this.context = context;
        this.selectedposition=0;
        this.time_array=time_array;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_time_model, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The selected slot gets a black background and white text, and others a white background
        // and grey text; both branches are set because holders are recycled.
        if(position==selectedposition){
            holder.time_txt.setBackgroundColor(Color.parseColor("#000000"));
            holder.time_txt.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            holder.time_txt.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.time_txt.setTextColor(Color.parseColor("#888888"));
        }

        holder.time_txt.setText(time_array[position]);

        holder.time_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedposition=position;
                // The hosting activity must be a ScheduleDeliveryScreen, or this cast throws
                // ClassCastException.
                ScheduleDeliveryScreen scheduleDeliveryScreen=(ScheduleDeliveryScreen)context;
                scheduleDeliveryScreen.setSelectedTime(position);
                // Rebinding every row repaints the previously selected slot as unselected.
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return time_array.length;
    }



}
