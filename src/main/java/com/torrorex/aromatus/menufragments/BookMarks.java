/*
 * Shows the signed-in user's bookmarked vendors in a list. On view creation it reads the customer
 * id from the session and binds a RecyclerView to an adapter backed by a shared list. If the
 * network is up, it then runs a background task that posts the API key and user id to the
 * bookmark-list endpoint. The task's result handler refills that same list from the response's
 * "data" array and notifies the adapter. It shows an empty-state label when there are no
 * bookmarks, or a toast when no response arrives.
 */
package com.torrorex.aromatus.menufragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.aromatus.PerfumeMain;
import com.torrorex.aromatus.R;
import com.torrorex.aromatus.adapters.BookmarksAdapter;
import com.torrorex.aromatus.dataModel.BookMarksModel;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMarks extends Fragment {
    private Utils utils;
    private PerfumeMain mainActivity;
    private RecyclerView recyclerView;
    private BookmarksAdapter adapter;
    /**
     * Shared with the adapter by reference; the task clears and refills this instance rather than
     * replacing it, so the adapter sees the new rows.
     */
    private ArrayList<BookMarksModel> bookMarksModelsList;
    private TextView empty_bookmarks;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookmarks_fragment, container, false);
        mainActivity = (PerfumeMain) getActivity();
        utils=new Utils();
        bookMarksModelsList=new ArrayList<>();

        sessionManagement = new SessionManagement(getActivity());
        HashMap<String, String> userDetails = sessionManagement.getUserDetails();
        // user_id must be set before getBookMarksDataFromServer runs, because doInBackground reads
        // it when building the request.
        user_id = userDetails.get("customerid");

        empty_bookmarks=(TextView)view.findViewById(R.id.empty_bookmarks);
        // Stays hidden until a response shows there are no bookmarks.
        empty_bookmarks.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.reclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BookmarksAdapter(mainActivity, bookMarksModelsList);
        recyclerView.setAdapter(adapter);

        // The fetch runs on each view creation, after the adapter is attached, so results land in
        // a list that is already bound.
        getBookMarksDataFromServer();

        return view;
    }

    private void getBookMarksDataFromServer() {
        if (Utils.isNetworkAvailable(mainActivity)) {
            new BookMarksTask().execute();
        } else {
            // With no network no task starts, so the list stays empty and the empty label stays
            // hidden.
            calltoast(getResources().getString(R.string.no_internet));
        }
    }

    private class BookMarksTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed in onPostExecute whether or not a response
            // arrived.
            utils.showProgressDialog(mainActivity);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            PostAndGetRequestClass postreq = new PostAndGetRequestClass();
            Map<String, String> params = new HashMap<>();
            params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
            params.put("user_id", user_id);
            // Runs off the main thread; a null result is later treated as the server not
            // responding.
            JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.BOOKMARKLIST_URL);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            utils.dismissDialog();
            Log.e("bookmark list response", "" + json);
            if (json != null) {
                // Clearing first means a refetch replaces rows instead of appending duplicates.
                bookMarksModelsList.clear();
                JSONArray bookmarksArray = json.optJSONArray("data");
                // A missing or empty "data" array both show the empty label; for example
                // {"data":[]} leaves zero rows and the label visible.
                if (bookmarksArray != null && bookmarksArray.length() > 0) {
                    empty_bookmarks.setVisibility(View.GONE);
                    for (int i = 0; i < bookmarksArray.length(); i++) {
                        JSONObject bookmarkobj = bookmarksArray.optJSONObject(i);
                        BookMarksModel model = new BookMarksModel();
                        // optString yields an empty string when a key is missing, so a model is
                        // still added for that entry.
                        model.setVendor_id(bookmarkobj.optString("vendor_id"));
                        model.setVendorname(bookmarkobj.optString("vendor_name"));
                        bookMarksModelsList.add(model);
                    }
                } else {
                    empty_bookmarks.setVisibility(View.VISIBLE);
                }
                // Called in both branches, so a refetch that comes back empty also removes the old
                // rows.
                adapter.notifyDataSetChanged();
            } else {
                calltoast(mainActivity.getResources().getString(R.string.not_responding));
            }
        }
    }


    private SessionManagement sessionManagement;
    private String user_id;

    private void calltoast(String msg) {
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
