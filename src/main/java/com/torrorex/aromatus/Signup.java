/*
 * Collects name, email, password and mobile number, validates them locally and registers the
 * account through a POST request. A successful registration stores a login session and chains a
 * second request that asks for an OTP for the mobile number. When that succeeds, the OTP screen
 * opens with the number. Server messages are picked from message or message_ar according to the
 * session language setting.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Signup extends AppCompatActivity {
    private TextView welcometitle,signuptitle,alreadyhaveaccount_title,login,nametitle,passwordtitle,emailtitle,mobilenumbertitle;
    private Button create;
    private EditText et_name,et_email,et_password,et_mobile;
    private Typeface typeface,typeface1;
    /**
     * Snapshot of the form taken on submit; both background tasks read these fields, so they must
     * be set before either task starts.
     */
    private String str_name,str_email,str_password,str_mobile;
    private Utils utils;
    private SessionManagement sessionManagement;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        initialize();

    }

    private void initialize() {
        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1= Typeface.createFromAsset(getAssets(),
                "fonts/GT-Walsheim-Pro-Light.ttf");
        sessionManagement=new SessionManagement(this);
        utils=new Utils();
        welcometitle=(TextView)findViewById(R.id.welcometitle);
        welcometitle.setTypeface(typeface);
        signuptitle=(TextView)findViewById(R.id.signuptitle);
        signuptitle.setTypeface(typeface1);
        nametitle=(TextView)findViewById(R.id.nametitle);
        nametitle.setTypeface(typeface1);
        emailtitle=(TextView)findViewById(R.id.emailtitle);
        emailtitle.setTypeface(typeface1);
        passwordtitle=(TextView)findViewById(R.id.passwordtitle);
        passwordtitle.setTypeface(typeface1);
        mobilenumbertitle=(TextView)findViewById(R.id.mobilenumbertitle);
        mobilenumbertitle.setTypeface(typeface1);
        alreadyhaveaccount_title=(TextView)findViewById(R.id.alreadyhaveaccount_title);
        alreadyhaveaccount_title.setTypeface(typeface1);
        login=(TextView)findViewById(R.id.login);
        login.setTypeface(typeface1);
        create=(Button)findViewById(R.id.create);
        create.setTypeface(typeface);
        et_name=(EditText)findViewById(R.id.et_name);
        et_name.setTypeface(typeface1);
        et_email=(EditText)findViewById(R.id.et_email);
        et_email.setTypeface(typeface1);
        et_password=(EditText)findViewById(R.id.et_password);
        et_password.setTypeface(typeface1);
        et_mobile=(EditText)findViewById(R.id.et_mobile);
        et_mobile.setTypeface(typeface1);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login with CLEAR_TOP and NEW_TASK, then finishes this screen so back does
                // not return to the form.
                Intent i = new Intent(Signup.this, Login.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
                finish();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkvalidity();
            }
        });
    }

    /**
     * Checks run in order and only the first failure is toasted: name present, email present,
     * email format, password present, password of at least 6 characters, mobile present;
     * registration is tried only when all pass.
     */
    private void checkvalidity() {
        str_name=et_name.getText().toString();
        str_email=et_email.getText().toString();
        str_password=et_password.getText().toString();
        str_mobile=et_mobile.getText().toString();
        // Text of only spaces counts as empty because of the trim.
        if(str_name.equals("") || str_name.trim().length()==0) {
            calltoast(getResources().getString(R.string.enter_name));
        }else if(str_email.equals("") || str_email.trim().length()==0) {
            calltoast(getResources().getString(R.string.enter_email));
        }else if(!signupEmail(str_email)){
            calltoast(getResources().getString(R.string.enter_validmail));
        }else if(str_password.equals("") || str_password.trim().length()==0) {
            calltoast(getResources().getString(R.string.enter_password));
        }else if(str_password.length()<6){
            calltoast(getResources().getString(R.string.password_must_6));
        }else if(str_mobile.equals("") || str_mobile.trim().length()==0) {
            calltoast(getResources().getString(R.string.enter_mobile));
        }else {
            registerFunction();
        }
    }
    private boolean signupEmail(String email) {
        boolean check = false;
        String emailPattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        check = matcher.matches();
        return check;
    }
    private void calltoast(String message) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the request only when a network is available; otherwise a toast is shown and nothing
     * is sent.
     */
    private void registerFunction() {
        // check internet
        if(Utils.isNetworkAvailable(Signup.this)) {
            // call webservice
            new Registration().execute();
        }else {
            // if internet is not available then show below toast
            calltoast(getResources().getString(R.string.no_internet));
        }
    }
    private class Registration extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(Signup.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("name", str_name);
            params.put("email", str_email);
            params.put("mobile", str_mobile);
            // The password is sent as typed, spaces included.
            params.put("password", str_password);

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.SIGNUP_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Register response",""+json);
            if(json!=null) {
                String status=json.optString("status");
                String message="";
                // Language "0" selects message and any other value selects message_ar; the message
                // is toasted whatever the status.
                if(sessionManagement.getLanguage().equalsIgnoreCase("0")){
                    message = json.optString("message");
                }else {
                    message = json.optString("message_ar");
                }
                calltoast(message);
                // On success the uid from user_data and the submitted fields start the login
                // session, then the OTP request is chained.
                if(status.equalsIgnoreCase("true")){
                    String userid=json.optJSONObject("user_data").optString("uid");
                    sessionManagement.createLoginSession(userid,str_name,str_email,str_password,str_mobile,"0","0",""
                    );
                    // Checked again before the second request; without a network the account is
                    // created but no OTP is requested.
                    if(Utils.isNetworkAvailable(Signup.this)) {
                        new OtpRequestClass().execute();
                    }else {
                        calltoast(getResources().getString(R.string.no_internet));
                    }
                }
            }else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
    private class OtpRequestClass extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(Signup.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            // Only the API key and the mobile number are posted.
            params.put("mobile", str_mobile);

            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.OTPSEND_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("otp send request",""+json);
            if(json!=null) {
                String otp_status=json.optString("status");
                String message="";
                if(sessionManagement.getLanguage().equalsIgnoreCase("0")){
                    message = json.optString("message");
                }else {
                    message = json.optString("message_ar");
                }
                calltoast(message);
                // On success the OTP screen opens with the number under mobile_number; this screen
                // is not finished, so back returns to the form.
                if(otp_status.equalsIgnoreCase("true")){
                    Intent i=new Intent(Signup.this,OTP.class);
                    i.putExtra("mobile_number",str_mobile);
                    startActivity(i);
                    overridePendingTransition(R.anim.slidein, R.anim.slideout);
                }
            }else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
}
