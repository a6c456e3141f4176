/*
 * Signs an email address up for the newsletter. Pressing Subscribe checks that the field is not
 * blank, that it matches an email pattern and that the network is up, and the first failing check
 * gets a toast. When all pass, NewsLetterTask posts the address with the API key. It shows the
 * server's message in English or Arabic according to the session language, and clears the field.
 * The email field carries the value from the click handler to the background task.
 */
package com.torrorex.aromatus.menufragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrorex.aromatus.PerfumeMain;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NewsLetter extends Fragment {
    private PerfumeMain mainActivity;
    private Typeface typeface, typeface1;
    private EditText et_email;
private String email="";
private Utils utils;
private SessionManagement sessionManagement;
    private Button subscribebtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newslettersignup_layout, container, false);
        mainActivity = (PerfumeMain) getActivity();
        typeface = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        utils=new Utils();
        sessionManagement=new SessionManagement(getActivity());
    et_email=(EditText)view.findViewById(R.id.et_email) ;
    et_email.setTypeface(typeface1);
    subscribebtn=(Button)view.findViewById(R.id.subscribebtn);
    subscribebtn.setTypeface(typeface);
    subscribebtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            subscribeFunction();
        }
    });
        return view;
    }
    /**
     * The checks run in order (blank, pattern, network), and only the first failure is reported.
     */
    private void subscribeFunction(){
        email=et_email.getText().toString();
        if (email==null || email.trim().length()==0){
            calltoast(getResources().getString(R.string.enter_email));
        }else {
            if(!signupEmail(email)){
                calltoast(getResources().getString(R.string.enter_validmail));
            }else{
                if (Utils.isNetworkAvailable(mainActivity)) {

                    new NewsLetterTask().execute();

                } else
                    calltoast(getResources().getString(R.string.no_internet));
            }
        }
    }
    private boolean signupEmail(String email){
        String emailPattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    private void calltoast(String msg) {
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts the email to the newsletter endpoint behind a progress dialog.
     */
    private class NewsLetterTask extends AsyncTask<String, String, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> postparam = new HashMap<String, String>();
            postparam.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            postparam.put("email", email);


            JSONObject json = postreq.postData(postparam, StringConstants.BASE_URL + StringConstants.NEWSLETTERSIGNUP_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("newsletter response", "" + json);
            if (json != null) {
                String str_message="";
// The field is cleared on any response, whatever its status.
et_email.setText("");
                // Language "0" selects "message", and any other setting selects "message_ar";
                // optString gives "" for a missing key, which shows an empty toast.
                if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
                    str_message = json.optString("message");
                } else {
                    str_message = json.optString("message_ar");
                }
                calltoast(str_message);
            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }

        }
    }
}
