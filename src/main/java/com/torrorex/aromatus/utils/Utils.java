package com.torrorex.aromatus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrorex.aromatus.dataModel.PerfumesDataModel;

import java.util.ArrayList;

/**
 * Network check, a progress spinner shared by the tasks of one screen, bitmap resizing and the
 * values that screens hand over to each other.
 */
public class Utils {

    public static boolean giftAdded = false;
    public static String homeFilterStatus = "empty";
    public static String productFilterStatus = "empty";
    public static ArrayList<PerfumesDataModel> perfumesDataModelsList = new ArrayList<>();

    private ProgressDialog progressDialog;
    private int openTasks;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** One spinner for all the tasks started on this instance; it stays until the last one ends. */
    public void showProgressDialog(Context context) {
        openTasks++;
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (openTasks > 0) {
            openTasks--;
        }
        if (openTasks == 0 && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
