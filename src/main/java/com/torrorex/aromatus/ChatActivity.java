/*
 * Runs a chat screen between a user and a vendor whose ids come from the launching intent. The
 * first load from onCreate, and every send, goes through setChatData, which starts ChatTask only
 * when the network is up. The task posts the current message, sender and chosen image paths, then
 * rebuilds the whole list from the reply's "chat_data". The attach button checks the storage-read
 * permission, then opens a full-screen gallery dialog built from MediaStore paths, and the chosen
 * paths go into selected_urlsList. str_message, str_sentby and selected_urlsList must be set
 * before setChatData runs, because the task reads them.
 */
package com.torrorex.aromatus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.adapters.ChatAdapter;
import com.torrorex.aromatus.adapters.GalleryItemsAdapter;
import com.torrorex.aromatus.dataModel.ChatModel;
import com.torrorex.aromatus.parserclass.JSONParser;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    private ImageView imgback, msg_submitbtn,attachbtn;
    private TextView txttitle;
    public RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Typeface typeface, typeface1;
    private EditText et_msg;
    /**
     * str_message and str_sentby start empty, so the first load sends neither a message nor a
     * sender. str_sentby becomes "user" at the first send and stays that way.
     */
    private String str_message="", str_sentby="", str_userid, str_vendorid;
    private ArrayList<ChatModel> chatModelsList;
    private ChatAdapter chatAdapter;
    private ChatModel chatModel;
    private Utils utils;
    /**
     * Holds the paths from the latest gallery query. Positions picked in the gallery adapter are
     * indexes into this same list instance.
     */
    private ArrayList<String> allimages_urlsList;
    /**
     * Holds the paths to upload with the next ChatTask. The gallery dialog or sendImage fills it,
     * and it is cleared only after a non-null server reply.
     */
    private ArrayList<String> selected_urlsList;
    /**
     * Kept as a field so sendImage can dismiss the gallery opened by displayImagesDialog. It is
     * null until that method has run once.
     */
    private Dialog dialog;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        getSupportActionBar().hide();

        typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
        typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
        chatModelsList=new ArrayList<>();
        allimages_urlsList=new ArrayList<>();
        selected_urlsList=new ArrayList<>();
        utils=new Utils();

        str_userid=getIntent().getStringExtra("user_id");
        str_vendorid=getIntent().getStringExtra("vendor_id");

        imgback = (ImageView) findViewById(R.id.back);
        txttitle = (TextView) findViewById(R.id.titlebuy);
        txttitle.setText(getResources().getString(R.string.chat_title));
        txttitle.setTypeface(typeface);

        et_msg = (EditText) findViewById(R.id.editText);
        et_msg.setTypeface(typeface1);
        msg_submitbtn=(ImageView)findViewById(R.id.msg_submitbtn);
        attachbtn=(ImageView)findViewById(R.id.attachbtn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter=new ChatAdapter(this,chatModelsList);
        recyclerView.setAdapter(chatAdapter);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        msg_submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank entry, or the literal text "null", becomes an empty message, so ChatTask
                // leaves out the "message" field. Tapping send with nothing typed still posts
                // sent_by and refreshes the chat.
                str_message=et_msg.getText().toString();
                if(str_message==null || str_message.equalsIgnoreCase("null") || str_message.trim().length()==0){
                    str_message="";
                }
                str_sentby="user";

                setChatData();
            }
        });

        attachbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and later the gallery opens at once only if the permission is
                    // already granted. Otherwise it opens from onRequestPermissionsResult once the
                    // user allows it.
                    if (checkPermissionREAD_EXTERNAL_STORAGE(ChatActivity.this)) {
                        displayImagesDialog();
                    }
                } else {
                    displayImagesDialog();
                }


            }
        });


        // The message and sender are still empty here, so this request carries only the key and
        // the two ids and loads the existing conversation.
        setChatData();

    }

    private void setChatData() {
        // When offline nothing is posted, and the pending message and images stay in their fields
        // for the next tap.
        if(Utils.isNetworkAvailable(this)){
            new ChatTask().execute();
        }else {
            calltoast(getResources().getString(R.string.no_internet));
        }
    }
    public  void displayImagesDialog() {
        // MediaStore is queried again on each opening. The adapter and the send handler below both
        // index this new list.
        allimages_urlsList.clear();
        allimages_urlsList=getAllShownImagesPath(this);
        final GalleryItemsAdapter galleryItemsAdapter=new GalleryItemsAdapter(this,allimages_urlsList);
        dialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.layout_imagesdialog);
        final TextView selecttxt=(TextView)dialog.findViewById(R.id.selecttxt);
        selecttxt.setTextColor(Color.WHITE);
        selecttxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text colour works as a one-shot flag: the first tap makes it translucent and
                // calls setSelection, and later taps do nothing because the colour is no longer
                // white.
                if(selecttxt.getCurrentTextColor()==Color.WHITE) {
                    selecttxt.setTextColor(Color.parseColor("#50000000"));
                    galleryItemsAdapter.setSelection();
                }
            }
        });
        ImageView backbtn=(ImageView)dialog.findViewById(R.id.back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView sendbtn=(ImageView)dialog.findViewById(R.id.sendbtn);
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eleven or more selections only show a toast and leave the dialog open, and zero
                // selections show another toast. One to ten selections are mapped to paths; for
                // example, positions [3, 7] copy entries 3 and 7 of allimages_urlsList into
                // selected_urlsList.
                final ArrayList<Integer> pos_list=galleryItemsAdapter.getSelectedPositions();
                if(pos_list.size()>10){
                    Toast.makeText(getApplicationContext(),"limit exceeded",Toast.LENGTH_SHORT).show();
                }
                else {
                    if(pos_list.size()>0){

                        selected_urlsList.clear();
                        for(int i=0;i<pos_list.size();i++){
                            String url = allimages_urlsList.get(pos_list.get(i));
                            selected_urlsList.add(url);
                        }
                        dialog.dismiss();
                        str_sentby="user";
                        setChatData();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Select images to send",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        RecyclerView images_recyclerview=(RecyclerView)dialog.findViewById(R.id.images_recyclerview);

        // GridLayoutManager is a subclass of LinearLayoutManager, so it fits this variable, and it
        // lays the images out in four columns.
        LinearLayoutManager gridLayoutManager= new GridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setReverseLayout(false);
        images_recyclerview.setLayoutManager(gridLayoutManager);
        images_recyclerview.setAdapter(galleryItemsAdapter);
        dialog.show();
    }

    /**
     * Sends the single image at gallery position pos and replaces any earlier selection.
     * displayImagesDialog must have run first, because this method reads that method's list and
     * dismisses its dialog.
     */
    public void sendImage(int pos){
        selected_urlsList.clear();
        String url = allimages_urlsList.get(pos);
        selected_urlsList.add(url);
        str_sentby="user";
        dialog.dismiss();
        setChatData();

    }

    /**
     * Walks every row of the external image store in the provider's default order and collects the
     * DATA column, which is each image's file path. ChatTask later passes these paths to the
     * upload call. The list is empty when the store has no images.
     */
    private ArrayList<String> getAllShownImagesPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String PathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            PathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(PathOfImage);
        }
        cursor.close();
        return listOfAllImages;
    }

    /**
     * Returns true only when reading storage is already allowed or the device is below Android
     * 6.0. When it returns false, it has either shown the rationale dialog or asked the system
     * directly, and the answer arrives later in onRequestPermissionsResult. context must be an
     * Activity because of the casts.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    showDialog(getResources().getString(R.string.external_storage), context, Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * The dialog has only a positive button, which sends the same request code as
     * checkPermissionREAD_EXTERNAL_STORAGE. Cancelling it requests nothing, so the gallery stays
     * closed until the next tap.
     */
    public void showDialog(final String msg, final Context context,
                           final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(getResources().getString(R.string.permission));
        alertBuilder.setMessage(msg +" "+getResources().getString(R.string.permission));
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // grantResults is empty when the permission request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displayImagesDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.must_allow), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }



    /**
     * onPreExecute and onPostExecute run on the UI thread, so only they touch views.
     * doInBackground reads the outer fields at the moment it runs rather than copying them when
     * the task starts.
     */
    private class ChatTask extends AsyncTask<String,String, JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(ChatActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser postreq = new JSONParser();
            Map<String, String> params = new HashMap<String, String>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", str_userid);
            params.put("vendor_id", str_vendorid);
            // An empty list of chosen images means no attachment.
            if(str_message.trim().length()>0) {
                params.put("message", str_message);
            }
            if(str_sentby.trim().length()>0){
                params.put("sent_by", str_sentby);
            }

            Log.e("user id",""+str_userid);
            Log.e("vendor id",""+str_vendorid);
            Log.e("message",""+str_message);
            Log.e("sent by",""+str_sentby);


            // Posts the parameters and the selected paths to BASE_URL plus CHAT_URL, using
            // "file[]" as the field name for the files.
            JSONObject json = postreq.getJSONFromFileData(StringConstants.BASE_URL + StringConstants.CHAT_URL, params,selected_urlsList,"file[]");


            return json;
        }
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("Chat response",""+json);
            // A null reply leaves the typed text and the selected images in place for a retry. Any
            // non-null reply counts as success, and the list is rebuilt from scratch.
            if(json!=null){
                chatModelsList.clear();
                str_message="";
                et_msg.setText("");

                selected_urlsList.clear();
                JSONArray chatArray=json.optJSONArray("chat_data");
                String baseimage_path=json.optString("images_path");

                if(chatArray!=null && chatArray.length()>0){
                    for(int i=0;i<chatArray.length();i++){
                        ChatModel chatModel=new ChatModel();
                        JSONObject chatobj=chatArray.optJSONObject(i);
                        String txtmessage=chatobj.optString("message");
                        String imagepath=chatobj.optString("file");
                        String user_or_client=chatobj.optString("sent_by");
                        chatModel.setDateAndTime(chatobj.optString("date"));
                        // Any other sender value, in any case, becomes "client", and so does a
                        // missing one.
                        if(user_or_client.equalsIgnoreCase("user")){
                            chatModel.setUser_or_client("user");
                        }else {
                            chatModel.setUser_or_client("client");
                        }

                        // org.json's optString returns "" for a missing key. Text is checked
                        // before image, so when an entry has both, the image branch overwrites the
                        // text. For example, images_path "p" with file "a.jpg" gives the URL
                        // "p/a.jpg" and an empty message.
                        if(txtmessage!=null && !txtmessage.equalsIgnoreCase("null") && txtmessage.trim().length()>0) {
                            chatModel.setTxt_or_image("txt");
                            chatModel.setMessage(txtmessage);
                            chatModel.setImageUrl("");
                        }
                        if(imagepath!=null && !imagepath.equalsIgnoreCase("null") && imagepath.trim().length()>0) {
                            chatModel.setTxt_or_image("image");
                            chatModel.setMessage("");
                            chatModel.setImageUrl(baseimage_path+"/"+imagepath);
                        }
                        // An entry with neither text nor an image is still added to the list,
                        // flagged with setNomessage(true).
                        if((txtmessage!=null && !txtmessage.equalsIgnoreCase("null") && txtmessage.trim().length()!=0) || (imagepath!=null && !imagepath.equalsIgnoreCase("null") && imagepath.trim().length()!=0)) {
                            chatModel.setNomessage(false);
                        }else {
                            chatModel.setNomessage(true);
                        }
                        chatModelsList.add(chatModel);

                    }
                }

                // Scrolls to the last entry, which is the newest, and then tells the adapter that
                // the whole list changed.
                recyclerView.scrollToPosition(chatModelsList.size() - 1);
                chatAdapter.notifyDataSetChanged();
            }else {
                calltoast(getResources().getString(R.string.not_responding));
            }
        }
    }
    private void calltoast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
