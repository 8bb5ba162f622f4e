package com.veltedor.MyAppAPI.Services;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.List;

public class MapService {
    // geocodes an address with the device's geocoder; the callback runs on the main thread
    public static void getLocationFromAddress(final String address, final ApiServiceCallback<LatLng> callback) {
        // Geocoder blocks, so it runs on the AsyncTask worker thread.
        new AsyncTask<Void, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(Void... voids) {
                try {
                    // This asks for at most one match. Geocoder can throw IOException when no
                    // backend or network is available, and that ends as a null location.
                    List<Address> addresses = new Geocoder(AppContext.context).getFromLocationName(address, 1);
                    if (addresses != null && !addresses.isEmpty())
                        return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(LatLng location) {
                // No match becomes a 404 with an empty errorCode, so callers treat it like an API
                // not-found.
                callback.result(location, location == null ? new ApiServiceErrorInfo(404, "", "Location not found") : null);
            }
        }.execute();
    }
}
