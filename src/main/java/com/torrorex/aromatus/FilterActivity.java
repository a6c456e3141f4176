/*
 * Lets the user pick a filter and hands the choice back by writing a static status field on Utils
 * instead of an activity result. The intent supplies the title and the option list. The title,
 * compared case-insensitively with R.string.typesof or R.string.SHOWPERFUMEWITH, decides whether
 * Utils.productFilterStatus or Utils.homeFilterStatus is written. Reset writes "reset", and apply
 * writes the adapter's current selection; either action closes the screen only after writing.
 */
package com.torrorex.aromatus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.FiltersAdapter;
import com.torrorex.aromatus.utils.Utils;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity{
    private Typeface typeface,typeface1;
    private RelativeLayout imgback;
    private Button applyfilterbtn;
    private TextView filterscreen_title,filterTitle,resetbtn;
    private RecyclerView recyclerView;
    private FiltersAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private String filtertypes;
    private ArrayList<String> filtersList;
    private ArrayList<String> cat_idslist;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filterscreen);
        getSupportActionBar().hide();

        init();
    }

    private void init() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        filtersList=new ArrayList<>();
        // These empty lists are replaced at once by the intent extras, and filtersList is what the
        // adapter shows.
        cat_idslist=new ArrayList<>();
        filtertypes=getIntent().getStringExtra("filtertitle");
        filtersList=getIntent().getStringArrayListExtra("filterlist");
        cat_idslist=getIntent().getStringArrayListExtra("cat_idslist");
        imgback = (RelativeLayout) findViewById(R.id.back_imagelayout);
        filterscreen_title=(TextView)findViewById(R.id.filterscreen_title);
        filterscreen_title.setTypeface(typeface);
        filterTitle=(TextView)findViewById(R.id.filtertitletxt);
        resetbtn=(TextView)findViewById(R.id.resetbtn);
        resetbtn.setTypeface(typeface);
        filterTitle.setText(filtertypes);
        filterTitle.setTypeface(typeface);
        applyfilterbtn=(Button)findViewById(R.id.btnproceed);
        applyfilterbtn.setTypeface(typeface);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);



        mAdapter = new FiltersAdapter(getApplicationContext(), filtersList);
        recyclerView.setAdapter(mAdapter);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the adapter's choices, writes "reset" to the status field that
                // matches the title, and closes the screen. If the title matches neither string,
                // the choices are cleared but the screen stays open.
                if(mAdapter!=null) {
                    mAdapter.resetFilters();
                    if(filtertypes.equalsIgnoreCase(getResources().getString(R.string.typesof))) {
                        Utils.productFilterStatus = "reset";
                        finish();
                    }else if(filtertypes.equalsIgnoreCase(getResources().getString(R.string.SHOWPERFUMEWITH))){
                        Utils.homeFilterStatus="reset";
                        finish();
                    }
                }
            }
        });

        applyfilterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAdapter!=null){
                    // The SHOWPERFUMEWITH screen reads getSelectedType and writes
                    // Utils.homeFilterStatus. The adapter returns "empty" when nothing is chosen,
                    // which keeps the screen open with a toast.
                    if(filtertypes.equalsIgnoreCase(getResources().getString(R.string.SHOWPERFUMEWITH))){
                        String type=  mAdapter.getSelectedType();
                        if(!type.equalsIgnoreCase("empty")){
                            Utils.homeFilterStatus=type;
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.choose_option),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(filtertypes.equalsIgnoreCase(getResources().getString(R.string.typesof))){
                        // The typesof screen reads getSelectedIndex instead and writes
                        // Utils.productFilterStatus. If the title matches neither string, this
                        // button does nothing.
                        String type=mAdapter.getSelectedIndex();
                        if(!type.equalsIgnoreCase("empty")){
                            Utils.productFilterStatus=type;
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.choose_option),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
}
