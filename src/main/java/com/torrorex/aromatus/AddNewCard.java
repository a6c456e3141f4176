/*
 * Shows the new-card screen with the action bar hidden and a fixed title, and wires only the back
 * arrow, which closes it.
 */
package com.torrorex.aromatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AddNewCard extends AppCompatActivity {

    ImageView imgback;
    TextView txttitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_card);
        getSupportActionBar().hide();

        imgback = (ImageView) findViewById(R.id.back);
        txttitle = (TextView) findViewById(R.id.titlebuy);
        // The title is a fixed string here rather than a string resource, so it stays the same in
        // every language.
        txttitle.setText("New Card");

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen and returns to the one that opened it.
                finish();
            }
        });

    }
}
