package com.torrorex.aromatus.helperclasses;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the place at a latitude and longitude off the main thread, since the geocoder may ask
 * the network. The screen's onPostExecute gets the one match asked for, or null when the lookup
 * failed.
 */
public class ReverseGeocodeTask extends AsyncTask<Double, String, List<Address>> {

    private Geocoder geocoder;

    public ReverseGeocodeTask(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    @Override
    protected List<Address> doInBackground(Double... point) {
        try {
            return geocoder.getFromLocation(point[0], point[1], 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
