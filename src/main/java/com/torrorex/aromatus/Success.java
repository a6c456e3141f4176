/*
 * Shows the confirmation screen for a finished order. It stamps today's date and reads the payment
 * type, transaction id, total and vendor name from the launching intent, then fills the labelled
 * text views using two asset fonts. The back arrow, the continue button and the system back key
 * all lead to gotoHome. That method reads the stored user details, opens PerfumeMain with those
 * details as extras, and finishes this screen so it drops out of the back stack.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;

import java.util.Date;
import java.util.HashMap;

public class Success extends AppCompatActivity {
    private TextView titletxt,thankyou_title,checkinfo_title,payment_title,date_title,payment_typetitle,paymenttype_txt;
    private RelativeLayout imgback;
    private Button btncontinue;
    /**
     * ordered_date is built in onCreate; the other three hold the intent extras as received, and
     * getStringExtra yields null for any extra the caller did not put.
     */
    private String ordered_date="",payment_type,transaction_id,total_amount,vendor_name="";
    private Typeface typeface,typeface1;
    private TextView date_txt,details_title,details_txt,transno_title,transactiontxt,ordertotal_title,ordertotal_txt;
    /**
     * Refilled from the session on each gotoHome call, so the initial empty map is never read.
     */
    private HashMap<String,String> user =new HashMap<>();
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        getSupportActionBar().hide();
        // The Medium face is used for headings and the continue button, the Light face for field
        // labels and values.
        typeface= Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1=Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        sessionManagement=new SessionManagement(Success.this);
        Date date = new Date();
        // Builds the text as abbreviated month, a space, two-digit day, a comma and four-digit
        // year with no space after the comma; the month name follows the device's default locale.
        ordered_date="";
        ordered_date = ordered_date+DateFormat.format("MMM", date);
        ordered_date = ordered_date+" "+DateFormat.format("dd", date);
        ordered_date = ordered_date+","+DateFormat.format("yyyy", date);
        Intent intent=getIntent();
        payment_type=intent.getStringExtra("payment_type");
        transaction_id=intent.getStringExtra("transaction_id");
        total_amount=intent.getStringExtra("total_amount");
        vendor_name=intent.getStringExtra("vendor_name");

        titletxt=(TextView)findViewById(R.id.titletxt);
        titletxt.setTypeface(typeface);
        thankyou_title=(TextView)findViewById(R.id.thankyou_title);
        thankyou_title.setTypeface(typeface);
        checkinfo_title=(TextView)findViewById(R.id.checkinfo_title);
        checkinfo_title.setTypeface(typeface);
        imgback=(RelativeLayout)findViewById(R.id.backbtn);
        date_txt=(TextView)findViewById(R.id.date_txt);
        date_txt.setTypeface(typeface1);
        date_txt.setText(ordered_date);
        paymenttype_txt=(TextView)findViewById(R.id.paymenttype_txt);
        paymenttype_txt.setText(payment_type);
        paymenttype_txt.setTypeface(typeface1);
        details_txt=(TextView)findViewById(R.id.details_txt);
        details_txt.setTypeface(typeface1);
        details_txt.setText(vendor_name);
        transactiontxt=(TextView)findViewById(R.id.transactiontxt);
        transactiontxt.setText("#"+transaction_id);
        transactiontxt.setTypeface(typeface1);
        ordertotal_txt=(TextView)findViewById(R.id.ordertotal_txt);
        ordertotal_txt.setText(total_amount);
        ordertotal_txt.setTypeface(typeface1);
        payment_title=(TextView)findViewById(R.id.payment_title);
        payment_title.setTypeface(typeface1);
        date_title=(TextView)findViewById(R.id.date_title);
        date_title.setTypeface(typeface1);
        payment_typetitle=(TextView)findViewById(R.id.payment_typetitle);
        payment_typetitle.setTypeface(typeface1);
        details_title=(TextView)findViewById(R.id.details_title);
        details_title.setTypeface(typeface1);
        transno_title=(TextView)findViewById(R.id.transno_title);
        transno_title.setTypeface(typeface1);
        ordertotal_title=(TextView)findViewById(R.id.ordertotal_title);
        ordertotal_title.setTypeface(typeface1);

        // The back arrow does exactly what the continue button does, so both exits send the same
        // user extras.
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome();
            }
        });
        btncontinue=(Button)findViewById(R.id.btncontinue);
        btncontinue.setTypeface(typeface);
        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHome();
            }
        });
    }

    /**
     * Replaces the default pop back to the previous screen with the same jump to the home screen.
     */
    @Override
    public void onBackPressed() {
        gotoHome();
    }

    private void gotoHome() {
        // Read at click time rather than in onCreate, so the extras reflect whatever the session
        // holds when the user leaves.
        user=sessionManagement.getUserDetails();
        Intent intent = new Intent(getApplicationContext(), PerfumeMain.class);
        // CLEAR_TOP removes activities stacked above an existing PerfumeMain. NEW_TASK is needed
        // because the intent is started from the application context, which is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("username", user.get("name"));
        intent.putExtra("usermail",user.get("email"));
        intent.putExtra("userimage",user.get("userimage"));
        startActivity(intent);
        // Finishing here means back from PerfumeMain does not return to this confirmation.
        finish();
    }
}
