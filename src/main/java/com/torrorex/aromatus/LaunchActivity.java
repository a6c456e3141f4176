/*
 * Shows a splash layout, applies the saved language to the app's resources, and after a fixed
 * delay opens either the main screen or the login screen, then finishes itself. The choice comes
 * from SessionManagement's logged-in state when the delay ends, not at startup. For a logged-in
 * user, the name, email and image are passed on as extras. The pending jump is dropped if the
 * activity is destroyed first.
 */
package com.torrorex.aromatus;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;

import java.util.HashMap;
import java.util.Locale;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds, so the splash stays up for four seconds.
     */
    private static int SPLASH_TIME_OUT = 4000;

    private SessionManagement sessionManagement;
    private HashMap<String, String> user = new HashMap<>();
    /**
     * Created during construction on the main thread, so the delayed Runnable runs there and can
     * start activities directly.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        sessionManagement = new SessionManagement(LaunchActivity.this);
        // Applied before the delayed jump, so the next screen loads its strings in the chosen
        // language.
        setLanguageConversion();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (sessionManagement.isLoggedIn()) {

                    // Extras are copied by key; a key missing from the map becomes a null extra.
                    user = sessionManagement.getUserDetails();
                    Intent i = new Intent(LaunchActivity.this,PerfumeMain.class);
                    i.putExtra("username",user.get("name"));
                    i.putExtra("usermail",user.get("email"));
                    i.putExtra("userimage",user.get("userimage"));
                    startActivity(i);
                    overridePendingTransition(R.anim.slidein, R.anim.slideout);
                    // Finishing takes the splash off the back stack, so Back from the next screen
                    // does not return here.
                    finish();
                } else {

                    Intent i = new Intent(LaunchActivity.this, Login.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slidein, R.anim.slideout);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash cancels the screen it would open.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Language "0" maps to English and "1" to Arabic; any other value leaves the configuration
     * untouched. The change is made on the application context's resources, not only this
     * activity's.
     */
    public void setLanguageConversion() {
        if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
            Resources res = getApplicationContext().getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("en");
            res.updateConfiguration(conf, dm);
        } else if (sessionManagement.getLanguage().equalsIgnoreCase("1")) {
            Resources res = getApplicationContext().getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("ar");
            res.updateConfiguration(conf, dm);
        }
    }
}
