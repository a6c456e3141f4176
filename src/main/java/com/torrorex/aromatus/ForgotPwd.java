/*
 * Collects an email address, checks it locally, and posts it with the API key to the
 * forgot-password endpoint on a background task. A submit click runs validation, then a network
 * check, then the task. The task reads the email from a field that is filled just before it
 * starts. The server reply is shown as a toast in English or Arabic according to the stored
 * language, and a "true" status closes the screen.
 */
package com.torrorex.aromatus;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotPwd extends AppCompatActivity {

    private Button submitbtn;
    private Typeface typeface, typeface1;
    private EditText et_email;
    /**
     * Set on each submit before the task is launched, and read by doInBackground to build the
     * request body.
     */
    private String str_email;
    private Utils utils;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        init();
    }

    private void init() {
        sessionManagement = new SessionManagement(ForgotPwd.this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils = new Utils();

        et_email = (EditText) findViewById(R.id.loginemailid);
        et_email.setTypeface(typeface1);

        submitbtn = (Button) findViewById(R.id.bfpwd);
        submitbtn.setTypeface(typeface);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordFunction();
            }
        });
    }

    private void forgotPasswordFunction() {
        str_email = et_email.getText().toString();

        // Checks run in order and stop at the first failure: blank or whitespace-only input, then
        // the pattern, then connectivity, so no request is sent for input that fails locally.
        if (str_email == "" || str_email.trim().length() == 0) {
            calltoast(getResources().getString(R.string.enter_email));
        } else if (!signupEmail(str_email)) {
            calltoast(getResources().getString(R.string.enter_validmail));
        } else {
            if (Utils.isNetworkAvailable(this)) {

                new ForgotpasswordTask().execute();
            } else {
                calltoast(getResources().getString(R.string.no_internet));
            }
        }
    }

    private void calltoast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean signupEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The progress dialog shown in onPreExecute is dismissed at the start of onPostExecute on
     * every outcome, including a null reply.
     */
    private class ForgotpasswordTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(ForgotPwd.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params1.put("email", str_email);
            JSONObject json = postreq.postData(params1, StringConstants.BASE_URL + StringConstants.FORGOTPWD_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject s) {
            utils.dismissDialog();
            Log.e("forgotpassword response", "" + s);
            // When no JSON object came back, the generic not-responding toast is shown and the
            // form stays open.
            if (s != null) {
                String fstatus = s.optString("status");
                String fmessage = "";

                // Language "0" selects the English "message" key; any other value falls back to
                // "message_ar". optString yields "" when the key is absent, which gives an empty
                // toast.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    fmessage = s.optString("message");
                } else {
                    fmessage = s.optString("message_ar");
                }

                Toast.makeText(getApplicationContext(), fmessage, Toast.LENGTH_LONG).show();

                // Only a status of "true", in any letter case, ends the activity; any other status
                // leaves the user on the form to try again.
                if (fstatus.equalsIgnoreCase("true")) {
                    finish();
                }

            } else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
}
