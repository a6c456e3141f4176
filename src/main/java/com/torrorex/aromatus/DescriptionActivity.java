/*
 * Shows a read-only text screen: the "info" intent extra fills the body in the light font under a
 * medium-font title, and tapping the back layout closes the screen.
 */
package com.torrorex.aromatus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DescriptionActivity extends Activity {
    private Typeface typeface,typeface1;
    private RelativeLayout imgback;
    private TextView title,info;
    private String str_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 =Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        // The launching screen supplies the body text; this screen neither parses nor changes it.
        str_info=getIntent().getStringExtra("info");
        title=(TextView)findViewById(R.id.title);
        title.setTypeface(typeface);
        imgback = (RelativeLayout) findViewById(R.id.back_imagelayout);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        info = (TextView) findViewById(R.id.infotxt);
        info.setText(str_info);
        info.setTypeface(typeface1);

    }
}
