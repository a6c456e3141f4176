/*
 * Runs the phone verification screen: four digit boxes that move focus forward as each is filled,
 * a 30-second countdown, a resend button, and two background POST tasks that share the API key and
 * mobile number. Filling the fourth box joins the digits and, while the countdown is still
 * running, posts them for verification. A "true" status stops the timer and leaves for the main
 * screen or the login screen, depending on the session. Resend clears the boxes, posts a send
 * request and restarts the countdown when that reply arrives. The handler, the time field and the
 * runnable th are shared by all these paths.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OTP extends AppCompatActivity {

    private EditText ed1, ed2, ed3, ed4;
    private TextView mobileno, waitingtitle, notreceivetitle, enterdigits_title, timetxt;
    private Button resendcode;
    private Typeface typeface, typeface1;
    private ImageView editmobile;
    /**
     * Used when the starting intent carries no "mobile_number" extra; str_otp is rebuilt from the
     * four boxes and blanked on resend.
     */
    private String str_mobile = "+910000000000", str_otp;
    private Utils utils;
    private SessionManagement sessionManagement;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Remaining countdown in milliseconds; th lowers it by 1000 per tick, and verification is only
     * attempted while it is above zero.
     */
    private long time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");

        if (getIntent().getStringExtra("mobile_number") != null) {
            str_mobile = getIntent().getStringExtra("mobile_number");
        }
        utils = new Utils();
        sessionManagement = new SessionManagement(this);

        waitingtitle = (TextView) findViewById(R.id.waitingtitle);
        waitingtitle.setTypeface(typeface);

        enterdigits_title = (TextView) findViewById(R.id.enterdigits_title);
        enterdigits_title.setTypeface(typeface);

        notreceivetitle = (TextView) findViewById(R.id.notreceivetitle);
        notreceivetitle.setTypeface(typeface);

        ed1 = (EditText) findViewById(R.id.ed1);
        ed1.setTypeface(typeface1);

        ed2 = (EditText) findViewById(R.id.ed2);
        ed2.setTypeface(typeface1);

        ed3 = (EditText) findViewById(R.id.ed3);
        ed3.setTypeface(typeface1);

        ed4 = (EditText) findViewById(R.id.ed4);
        ed4.setTypeface(typeface1);

        mobileno = (TextView) findViewById(R.id.mobile_number);
        mobileno.setText(str_mobile);
        mobileno.setTypeface(typeface);

        editmobile = (ImageView) findViewById(R.id.edit_mobile);

        resendcode = (Button) findViewById(R.id.resendcode);
        resendcode.setTypeface(typeface);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        timetxt = (TextView) findViewById(R.id.timetxt);
        timetxt.setTypeface(typeface1);

        // The first tick runs at once through post, so the label reads "29" right away rather than
        // "30".
        time = 30000;
        handler.post(th);

        editmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile screen on top without finishing this one.
                Intent intent = new Intent(OTP.this, ProfileUpdateScreen.class);
                startActivity(intent);
            }
        });
        resendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boxes are cleared and focus returns to the first one. Emptying ed4 does not
                // start a verification, because its watcher ignores empty text.
                str_otp = "";
                ed1.setText("");
                ed2.setText("");
                ed3.setText("");
                ed4.setText("");
                ed1.requestFocus();
                calltoast(getResources().getString(R.string.please_enter) + " " + 1234);

                // The countdown is not reset here; it restarts only in
                // OtpRequestClass.onPostExecute, after the send request returns.
                if (Utils.isNetworkAvailable(OTP.this)) {
                    new OtpRequestClass().execute();
                } else {
                    calltoast(getResources().getString(R.string.no_internet));
                }
            }
        });

        ed1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                System.out.println("///count///" + editable.length());
                // Each of the first three watchers moves focus to the next box once its own box
                // has any text; ed4 has no next box and triggers verification instead.
                if (editable.length() > 0) {
                    ed2.requestFocus();
                }
            }
        });

        ed2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    ed3.requestFocus();
                }
            }
        });

        ed3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    ed4.requestFocus();
                }
            }
        });


        ed4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    str_otp = "";
                    // For example, boxes "1", "2", "3", "4" give "1234". If an earlier box is
                    // empty, the result has length 3 or less and only the "enter" toast appears.
                    str_otp = ed1.getText().toString() + ed2.getText().toString() + ed3.getText().toString() + ed4.getText().toString();
                    if (str_otp.length() > 3) {
                        // An expired countdown blocks verification until a resend restarts it.
                        if (time > 0) {
                            if (Utils.isNetworkAvailable(OTP.this)) {
                                new OtpVerificationClass().execute();
                            } else {
                                calltoast(getResources().getString(R.string.no_internet));
                            }
                        } else {
                            calltoast(getResources().getString(R.string.click_on_resend));
                        }
                    } else {
                        calltoast(getResources().getString(R.string.enter));
                    }
                }
            }
        });
        calltoast(getResources().getString(R.string.please_enter) + " " + 1234 );
    }

    private void calltoast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the mobile number and code to the verify endpoint; on success it stops the countdown
     * before leaving, so th no longer touches this screen.
     */
    private class OtpVerificationClass extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(OTP.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            PostAndGetRequestClass postreq = new PostAndGetRequestClass();

            Map<String, String> params1 = new HashMap<String, String>();
            params1.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params1.put("mobile", str_mobile);
            params1.put("otp", str_otp);


            JSONObject json = postreq.postData(params1, StringConstants.BASE_URL + StringConstants.OTPVERIFY_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            utils.dismissDialog();
            Log.e("otp verification", "" + jsonObject);
            if (jsonObject != null) {

                String otpverify_status = jsonObject.optString("status");
                String otp_message = "";
                // As in the send reply, "0" reads "message" and any other language reads
                // "message_ar".
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    otp_message = jsonObject.optString("message");
                } else {
                    otp_message = jsonObject.optString("message_ar");
                }

                calltoast(otp_message);

                if (otpverify_status.equalsIgnoreCase("true")) {
                    handler.removeCallbacks(th);
                    if (sessionManagement.isLoggedIn()) {

                        HashMap<String, String> user = sessionManagement.getUserDetails();
                        Intent i = new Intent(OTP.this, PerfumeMain.class);
                        // CLEAR_TOP and NEW_TASK, followed by finishAffinity, close this screen
                        // and those beneath it, so Back does not return to code entry.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("username", user.get("name"));
                        i.putExtra("usermail", user.get("email"));
                        i.putExtra("userimage", user.get("userimage"));
                        startActivity(i);
                        overridePendingTransition(R.anim.slidein, R.anim.slideout);
                        finishAffinity();
                    } else {
                        Intent i = new Intent(OTP.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        overridePendingTransition(R.anim.slidein, R.anim.slideout);
                        finishAffinity();
                    }
                }
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }

    /**
     * Asks the server to send a new code to str_mobile; the reply text is toasted whatever its
     * status.
     */
    private class OtpRequestClass extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(OTP.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            PostAndGetRequestClass postreq = new PostAndGetRequestClass();

            Map<String, String> params1 = new HashMap<String, String>();
            params1.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params1.put("mobile", str_mobile);


            JSONObject json = postreq.postData(params1, StringConstants.BASE_URL + StringConstants.OTPSEND_URL);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            utils.dismissDialog();
            Log.e("otp send request", "" + jsonObject);
            if (jsonObject != null) {
                String otpsend_status = jsonObject.optString("status");
                String otp_message = "";
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    otp_message = jsonObject.optString("message");
                } else {
                    otp_message = jsonObject.optString("message_ar");
                }

                calltoast(otp_message);
            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }

            // The countdown is reset on every outcome, including a null reply. Any pending tick is
            // removed first so two chains of th never run at once; then time goes back to 30000
            // and the spinner is shown again.
            handler.removeCallbacks(th);
            time = 30000;
            progressBar.setVisibility(View.VISIBLE);
            handler.post(th);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so th does not update views after the activity is gone.
        handler.removeCallbacks(th);
        super.onDestroy();
    }

    /**
     * Self-rescheduling tick: each run lowers time by one second, shows the whole seconds left and
     * posts itself again after 1000 ms. Starting from 30000, it shows 29 down to 0; on the next
     * run, with time at 0, it hides the spinner and stops.
     */
    Runnable th = new Runnable() {
        @Override
        public void run() {
            if (time > 0) {
                time = time - 1000;
                timetxt.setText((time / 1000) + " " + getResources().getString(R.string.sec));
                handler.postDelayed(th, 1000);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(th);
            }
        }
    };
}
