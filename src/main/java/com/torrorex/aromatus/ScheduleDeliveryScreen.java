/*
 * Lets the user choose a delivery date and time slot, then passes the order details it received,
 * plus "date" and "time", on to Payment. init copies the incoming extras into fields, builds a
 * horizontal slot list with SelectTimeAdapter and a horizontal calendar, and sets defaults for
 * both choices. The calendar listener and setSelectedTime overwrite selected_date and
 * selected_time, and the proceed button reads them only when clicked, so the latest choice wins.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.aromatus.adapters.SelectTimeAdapter;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleDeliveryScreen extends AppCompatActivity {
    private RelativeLayout backbtn;
    /**
     * Slot labels sent as the "time" extra. setSelectedTime indexes into this array by position.
     */
    private String[] time_array = new String[]{"10:00 AM - 12:00 PM", "12:00 PM - 02:00 PM", "02:00 PM - 04:00 PM",
            "04:00 PM - 06:00 PM", "06:00 PM - 08:00 PM", "08:00 PM - 10:00 PM"};
    private TextView selectdate_title, selecttime_title, titletxt;
    private Button proceedtoPay;
    private Typeface typeface, typeface1;
    /**
     * The empty lists made in init are replaced by the intent's lists, which are null when the
     * extra is absent; either way they are forwarded as received.
     */
    private ArrayList<String> cartidsList;
    private ArrayList<String> giftcartidsList;
    private String user_id, vendor_id, couponCode, topayamount, deliverycharge_amt,
            str_address, str_house, str_landmark, str_saveas, cartTotalAmount, discountAmount;
    String str_name, str_phone_number;
    String str_extra_details;
    private HorizontalCalendarView calendarView;
    private RecyclerView recyclerView;
    private DateFormat dateFormat;
    private SelectTimeAdapter timeAdapter;
    /**
     * selected_date is zero-padded yyyy-MM-dd until the user taps a day, and unpadded
     * year-month-day after.
     */
    private String selected_date, selected_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_delivery_screen);
        getSupportActionBar().hide();
        init();
    }

    private void init() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        cartidsList = new ArrayList<>();
        giftcartidsList = new ArrayList<>();

        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        vendor_id = intent.getStringExtra("vendor_id");
        // The "cart_id[ ]" and "gift_cart_id[ ]" keys must match the sender exactly and are reused
        // unchanged for Payment.
        cartidsList = intent.getStringArrayListExtra("cart_id[ ]");
        giftcartidsList = intent.getStringArrayListExtra("gift_cart_id[ ]");
        couponCode = intent.getStringExtra("coupon_code");
        topayamount = intent.getStringExtra("total_amount");
        deliverycharge_amt = intent.getStringExtra("delivery_charges");
        str_address = intent.getStringExtra("address");
        str_house = intent.getStringExtra("flatno");
        str_landmark = intent.getStringExtra("landmark");
        str_saveas = intent.getStringExtra("address_type");
        str_phone_number = intent.getStringExtra("phone_number");
        str_name = intent.getStringExtra("name");
        str_extra_details = intent.getStringExtra("extra_details");
        cartTotalAmount = intent.getStringExtra("bill_total");
        discountAmount = intent.getStringExtra("discount_amt");

        //by default time selected
        selected_time = time_array[0];

        backbtn = (RelativeLayout) findViewById(R.id.backbtn);
        titletxt = (TextView) findViewById(R.id.titletxt);
        titletxt.setTypeface(typeface);

        proceedtoPay = (Button) findViewById(R.id.btnproceed);
        proceedtoPay.setTypeface(typeface);

        selectdate_title = (TextView) findViewById(R.id.selectdate_title);
        selectdate_title.setTypeface(typeface1);
        selecttime_title = (TextView) findViewById(R.id.selecttime_title);
        selecttime_title.setTypeface(typeface1);

        recyclerView = (RecyclerView) findViewById(R.id.time_recycler_view);
        // Horizontal and not reversed, so slot index 0 is drawn leftmost.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built from time_array itself, so the listed slots and the labels
        // setSelectedTime picks come from one source.
        timeAdapter = new SelectTimeAdapter(ScheduleDeliveryScreen.this, time_array);
        recyclerView.setAdapter(timeAdapter);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /* Custom settings */
        // The calendar shows its start date selected, so that day is the date until another is tapped.
        Date startDate = new Date();
        // Formatted with the zero-padded yyyy-MM-dd pattern, so a day in month 3 reads as "-03-"
        // in this default.
        selected_date = dateFormat.format(startDate);
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(ScheduleDeliveryScreen.this, R.id.calendarView)
                .startDate(startDate)
                .showMonthName(false)
                .build();

        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Date date, int position) {
                // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; no
                // padding is added, so month index 2 and day 5 end as "-3-5" rather than "-03-05".
                selected_date = String.valueOf(date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + (date.getDate());
            }
        });


        // Without a tap, the "date" extra is the calendar's start date and "time" the first slot.
        proceedtoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every extra received in init is forwarded under the same key, with the chosen
                // date and slot added as "date" and "time".
                Intent i = new Intent(getApplicationContext(), Payment.class);
                i.putExtra("user_id", user_id);
                i.putExtra("vendor_id", vendor_id);
                i.putStringArrayListExtra("cart_id[ ]", cartidsList);
                i.putStringArrayListExtra("gift_cart_id[ ]", giftcartidsList);
                i.putExtra("coupon_code", couponCode);
                i.putExtra("total_amount", topayamount);
                i.putExtra("delivery_charges", deliverycharge_amt);
                i.putExtra("address", str_address);
                i.putExtra("flatno", str_house);
                i.putExtra("landmark", str_landmark);
                i.putExtra("address_type", str_saveas);
                i.putExtra("name", str_name);
                i.putExtra("phone_number", str_phone_number);
                i.putExtra("extra_details", str_extra_details);
                i.putExtra("bill_total", cartTotalAmount);
                i.putExtra("discount_amt", discountAmount);
                i.putExtra("date", selected_date);
                i.putExtra("time", selected_time);
                startActivity(i);
            }
        });
    }

    /**
     * Returns tomorrow in yyyy-MM-dd; adding to DAY_OF_YEAR through Calendar rolls over month and
     * year ends correctly.
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date currentDatePlustOne = c.getTime();
        return (dateFormat.format(currentDatePlustOne));
    }

    /**
     * pos must be 0 to 5, one per slot in time_array; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSelectedTime(int pos) {
        selected_time = time_array[pos];
    }

}
