/*
 * Runs the login screen. A tap on the button reads the email and password and checks that neither
 * is blank and that a network is up. It then posts them with the API key on a background task.
 * When the reply's status is true, it stores the returned user and cart details in the session,
 * opens PerfumeMain with the name, email and image, and closes itself. Every outcome is shown as a
 * toast, in English or Arabic depending on the session language. The two text links open the
 * sign-up and forgot-password screens with the same slide animation.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.StringConstants;
import com.torrorex.aromatus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private EditText et_email, et_password;
    private Button btnlogin;
    private TextView signup, forgotpwd;
    /**
     * Written by checkvalidity on the main thread just before the task starts, and read by
     * doInBackground, so they must be set before execute is called.
     */
    private String str_email, str_password;
    /**
     * The medium face goes on the button; the light face goes on the two fields and the two links.
     */
    private Typeface typeface, typeface1;
    /**
     * One instance per screen, so that the show in onPreExecute and the dismiss in onPostExecute
     * work on the same dialog and counter.
     */
    private Utils utils;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        sessionManagement = new SessionManagement(this);
        utils = new Utils();
        et_email = (EditText) findViewById(R.id.et_email);
        et_email.setTypeface(typeface1);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setTypeface(typeface1);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        btnlogin.setTypeface(typeface);
        signup = (TextView) findViewById(R.id.signup);
        signup.setTypeface(typeface1);
        forgotpwd = (TextView) findViewById(R.id.forgotpwd);
        forgotpwd.setTypeface(typeface1);

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkvalidity();
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Signup.class));
                overridePendingTransition(R.anim.slidein, R.anim.slideout);
            }
        });
        forgotpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, ForgotPwd.class));
                overridePendingTransition(R.anim.slidein, R.anim.slideout);
            }
        });
    }

    /**
     * The checks run in order: email, then password, then network, and the first failure ends the
     * method with its toast. Whitespace counts as empty, so an email of "  " trims to length 0 and
     * shows enter_email. The untrimmed strings are what get sent.
     */
    private void checkvalidity() {
        str_email = et_email.getText().toString();
        str_password = et_password.getText().toString();
        if (str_email.trim().length() == 0) {
            calltoast(getResources().getString(R.string.enter_email));
        } else if (str_password.trim().length() == 0) {
            calltoast(getResources().getString(R.string.enter_password));
        } else if (Utils.isNetworkAvailable(this)) {
            // An AsyncTask can run only once, so each valid tap builds a new one.
            new LoginRequest().execute();
        } else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    private void calltoast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on the
     * main thread, where the dialog, the toasts and startActivity may touch the views.
     */
    private class LoginRequest extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(Login.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            Map<String, String> params = new HashMap<>();
            // The form has three fields: the API key plus the raw email and password. The result
            // of postData goes to onPostExecute, which treats null as "server not responding".
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("email", str_email);
            params.put("password", str_password);
            return new PostAndGetRequestClass().postData(params, StringConstants.BASE_URL + StringConstants.LOGIN_URL);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed first, so the spinner goes away on every path, including the
            // early return for a null reply.
            utils.dismissDialog();
            if (json == null) {
                calltoast(getResources().getString(R.string.not_responding));
                return;
            }
            // A language setting of "0" picks "message"; any other value picks "message_ar". The
            // toast is shown for failures as well as successes.
            String message = sessionManagement.getLanguage().equalsIgnoreCase("0") ? json.optString("message") : json.optString("message_ar");
            calltoast(message);
            // The status is compared as text, ignoring case. A missing status reads as "" through
            // optString, so the user stays on this screen.
            if (json.optString("status").equalsIgnoreCase("true")) {
                JSONObject userdetails = json.optJSONObject("user_details");
                String image = userdetails.optString("user_image");
                // The literal text "null" or a blank value means no image, and an empty string is
                // stored. Otherwise the reply's path is prefixed: a path "p" and image "a.jpg"
                // give "p/a.jpg".
                if (image.equalsIgnoreCase("null") || image.trim().length() == 0) {
                    image = "";
                } else {
                    image = json.optString("user_image_path") + "/" + image;
                }
                // Arguments go in this order: uid, first name, email, password, phone, cart item
                // count, cart total, image. The two cart values come from the top level of the
                // reply, not from user_details.
                sessionManagement.createLoginSession(userdetails.optString("uid"), userdetails.optString("first_name"),
                        userdetails.optString("email_id"), userdetails.optString("password"), userdetails.optString("phone_number"),
                        json.optString("total_cart_items"), json.optString("cart_total_amount"), image);
                Intent i = new Intent(Login.this, PerfumeMain.class);
                i.putExtra("username", userdetails.optString("first_name"));
                i.putExtra("usermail", userdetails.optString("email_id"));
                i.putExtra("userimage", image);
                startActivity(i);
                overridePendingTransition(R.anim.slidein, R.anim.slideout);
                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            }
        }
    }
}
