/*
 * Hosts the main screen: a toolbar, a navigation drawer and one content container whose fragment
 * is swapped as drawer or toolbar items are chosen. onCreate sets up the drawer, runs the home
 * entry so Home loads first, and fills the drawer header with the user's name, email and picture
 * from the intent. Fragment changes go through changeFragment, which replaces the container
 * without a back stack, so onBackPressed decides by hand where Back goes. The drawer also offers a
 * language switch that restarts this activity in the new locale, and a logout that clears the
 * session but keeps the chosen language.
 */
package com.torrorex.aromatus;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.menufragments.BookMarks;
import com.torrorex.aromatus.menufragments.Cart;
import com.torrorex.aromatus.menufragments.Home;
import com.torrorex.aromatus.menufragments.MangeAddressTwo;
import com.torrorex.aromatus.menufragments.NewsLetter;
import com.torrorex.aromatus.menufragments.OrderHistory;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class PerfumeMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private CircleImageView profilepic;
    private TextView profile_name;
    private TextView profile_mail;
    private Home home;
    private String  userimage,filterData;
    /**
     * Kept as a field so Back and the toolbar actions can move the drawer's checked item to match
     * the fragment they show.
     */
    private NavigationView navigationView;
    private SessionManagement sessionManagement;
    TextView toolbarTitle;Typeface typeface,typeface1;
    AppBarLayout appBarLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfume_main);
        filterData="empty";
        sessionManagement=new SessionManagement(this);

        typeface=Typeface.createFromAsset(getAssets(),"fonts/GT-Walsheim-Pro-Regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
        toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title1);
        toolbarTitle.setTypeface(typeface);
        appBarLayout=(AppBarLayout)findViewById(R.id.appBar);
        // Elevation is zeroed only on Lollipop and later, where View elevation exists; the same
        // check is repeated for each drawer entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides, and syncState draws the toolbar's drawer icon to match
        // the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // setCheckedItem only highlights the entry; performIdentifierAction runs the home entry
        // through onNavigationItemSelected, which loads Home and closes the drawer. That branch
        // uses appBarLayout, so this call must stay after appBarLayout is looked up.
        navigationView.setCheckedItem(R.id.home);
        navigationView.getMenu().performIdentifierAction(R.id.home,0);
       //get header view reference by id
        View headerView= navigationView.inflateHeaderView(R.layout.nav_header_perfume_main);
        profile_name=(TextView)headerView.findViewById(R.id.profName);
        profile_mail=(TextView)headerView.findViewById(R.id.profEmail);
        profilepic=(CircleImageView)headerView.findViewById(R.id.imageView);
        //get name param value from intent extras
        if (getIntent().getStringExtra("username")!=null&&getIntent().getStringExtra("usermail")!=null){
            userimage=getIntent().getStringExtra("userimage");
            profile_name.setText(getIntent().getStringExtra("username"));
            profile_mail.setText(getIntent().getStringExtra("usermail"));
            if (userimage!=null&&userimage.trim().length()>0){
                Picasso.with(PerfumeMain.this)
                        .load(userimage)
                        .placeholder(R.mipmap.profileicon)
                        .error(R.mipmap.profileicon)
                        .fit()
                        .into(profilepic);
            }
        }
        //global header view click function
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                Intent intent=new Intent(PerfumeMain.this,ProfileUpdateScreen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only with the drawer closed does Back act on the
        // content.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With no back stack, the current fragment decides the result: Home asks whether to
            // exit, and Cart, OrderHistory, MangeAddressTwo, BookMarks and NewsLetter return to
            // Home and re-check the home entry. For any other fragment, Back has no effect,
            // because super.onBackPressed is never called.
            Fragment f =getFragmentManager().findFragmentById(R.id.content);
            if (f instanceof Home){
                exitDialog();
            }
            else if (f instanceof Cart){
                navigationView.setCheckedItem(R.id.home);
                changeFragment(new Home());
            }
            else if (f instanceof OrderHistory){
                navigationView.setCheckedItem(R.id.home);
                changeFragment(new Home());
            }
            if (f instanceof MangeAddressTwo){
                navigationView.setCheckedItem(R.id.home);
                changeFragment(new Home());
            }
            if (f instanceof BookMarks){
                navigationView.setCheckedItem(R.id.home);
                changeFragment(new Home());
            }
            if (f instanceof NewsLetter){
                navigationView.setCheckedItem(R.id.home);
                changeFragment(new Home());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.perfume_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            // Toolbar shortcuts swap the fragment directly, so the drawer's checked item is set by
            // hand to stay in step; these paths skip the elevation reset done in
            // onNavigationItemSelected.
            case R.id.action_cart:
                navigationView.setCheckedItem(R.id.cart);
                changeFragment(new Cart());
                return true;
            case R.id.action_bookmark:
                navigationView.setCheckedItem(R.id.bookmarks);
                changeFragment(new BookMarks());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //for fragment transition home-fragment to other fragments
    public void changeFragment(Fragment fragment){
        FragmentManager fragmentManager =getFragmentManager();
        FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the content container, and with no
        // addToBackStack, Back never pops to the previous fragment.
        fragmentTransaction.replace(R.id.content,fragment);
        fragmentTransaction.commit();
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each content entry zeroes the app bar elevation and then swaps the fragment; the
        // language entry opens a dialog and leaves the current fragment in place.
        if (id == R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changeFragment(new Home());
        } else if (id == R.id.cart) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changeFragment(new Cart());
        } else if (id == R.id.hist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changeFragment(new OrderHistory());
        } else if (id == R.id.madd) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changeFragment(new MangeAddressTwo());
        }
        else  if (id == R.id.bookmarks) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changeFragment(new BookMarks());
        }
        else  if (id == R.id.news) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changeFragment(new NewsLetter());
        }
        else if (id==R.id.changelanguage){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout.setElevation(0);
            }
            changelanguageDialog();
        }
        else if (id == R.id.out) {
            //clear shared preference
            String lang = sessionManagement.getLanguage();
            sessionManagement.setLogin(false);
            sessionManagement.logoutUser();
            sessionManagement.setLanguage(lang);
            Intent intent=new Intent(getApplicationContext(),Login.class);
            // CLEAR_TOP and NEW_TASK open Login, and finish() closes this screen so Back from
            // Login cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.logout),Toast.LENGTH_SHORT).show();
        }
        // Reached for every item, logout included, and returning true marks the tapped item as
        // selected in the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    private void changelanguageDialog() {
        final  Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.changelanguage_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnok=(Button) dialog.findViewById(R.id.btnapply);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.language_group);
        RadioButton engbtn = (RadioButton) dialog.findViewById(R.id.englishButton);
        RadioButton arabicbtn=(RadioButton) dialog.findViewById(R.id.arabicButton);
        // A stored language of "0" preselects English; any other value preselects Arabic.
        if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
            engbtn.setChecked(true);
            arabicbtn.setChecked(false);

        }else{
            engbtn.setChecked(false);
            arabicbtn.setChecked(true);
        }
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is matched by the radio button's visible text, "English" or "Arabic"
                // in any case; with no checked button, or with other text, the dialog just closes.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton=(RadioButton) dialog.findViewById(selectedId);
                if (radioButton!=null){
                    if (radioButton.getText().toString().equalsIgnoreCase("English")) {
                        Resources res = getApplicationContext().getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        // The locale is changed on the application's resources and stored as "0"
                        // for English or "1" for Arabic. PerfumeMain is then started again with
                        // the current intent's extras, so the header keeps its name, email and
                        // picture while the screens reload in the new language.
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, dm);
                        sessionManagement.setLanguage("0");
                        Intent i = new Intent(PerfumeMain.this,PerfumeMain.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtras(getIntent());
                        startActivity(i);
                    }else if (radioButton.getText().toString().equalsIgnoreCase("Arabic")){
                        Resources res = getApplicationContext().getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = new Locale("ar");
                        res.updateConfiguration(conf, dm);
                        sessionManagement.setLanguage("1");
                        Intent i = new Intent(PerfumeMain.this,PerfumeMain.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtras(getIntent());
                        startActivity(i);
                    }
                }
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sizing the window after show() widens the dialog to the screen width while its height
        // wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public void exitAppMethod(){
        // Sends the user to the launcher home screen; this activity is not finished, so the app
        // stays in the background and can be resumed.
        Intent intent=new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Confirms leaving from the Home fragment: OK sends the app to the home screen, while Cancel,
     * Back or a tap outside only close the dialog.
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.okcanceldialogbox);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnok=(Button) dialog.findViewById(R.id.btnapply);
        TextView text=(TextView)dialog.findViewById(R.id.text);
        text.setText(getResources().getString(R.string.exit_message));
        text.setTypeface(typeface);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAppMethod();
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
}
