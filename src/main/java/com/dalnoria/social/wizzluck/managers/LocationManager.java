/*
 * Reverse-geocodes a device location and reports it to the server. updateMyPosition starts
 * RetrieveAddressTask, which looks up one address off the main thread and fills the shared
 * addressField. Its onPostExecute stores the location, plus the address when one was found, on the
 * Me singleton. It then starts a second task that reads both back from Me and sends coordinates
 * and address parts, with the saved profile token, through RequestManager. The location is stored
 * and sent even when geocoding fails, together with whatever address Me already holds.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.model.AddressField;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationManager {

    private static final String TAG = "LocationManager";
    Context context;
    Me me = Me.getInstance();
    /**
     * Reused across lookups: each successful geocode overwrites its fields and hands this same
     * instance to Me.
     */
    private AddressField addressField = new AddressField();

    /**
     * The task gets the context parameter rather than the field, and runs asynchronously, so this
     * returns before any lookup or send.
     */
    public void updateMyPosition(final Context context, final Location location) {
        RetrieveAddressTask task = new RetrieveAddressTask(context);
        task.execute(location);
    }

    private class RetrieveAddressTask extends AsyncTask<Location, Void, Boolean> {

        Context mContext;
        private Location location;

        public RetrieveAddressTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(Location... locations) {

            // Address names such as the country come back in the device's default locale.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = null;
            // Only the first location is used; it is kept in a field so onPostExecute can store it
            // on Me.
            location = locations[0];
            try {
                // Call the synchronous getFromLocation() method with the latitude and
                // longitude of the current location.
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // Catch network or other I/O problems.
                return false;
            } catch (IllegalArgumentException e) {
                // Catch invalid latitude or longitude values.
                String errorString = "Illegal arguments " +
                        Double.toString(location.getLatitude()) + ", " +
                        Double.toString(location.getLongitude()) +
                        " passed to address service";
                Log.e(TAG, errorString);
                Log.e(TAG, e.toString());
                return false;
            }

            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                // Copy its parts into the address field.
                addressField.setNum(address.getSubThoroughfare());
                // Any part the geocoder lacks is copied as null, so the matching request parameter
                // is null as well.
                addressField.setStreet(address.getThoroughfare());
                addressField.setCity(address.getLocality());
                addressField.setCountry(address.getCountryName());
                addressField.setCountryCode(address.getCountryCode());
                addressField.setZipcode(address.getPostalCode());

                // True only when at least one address came back; onPostExecute updates Me's
                // address only in that case.
                return true;
            } else {
                return false;
            }
        }


        /**
         * Runs on the main thread once the lookup is done.
         */
        protected void onPostExecute(Boolean addressRecovery) {
            if (addressRecovery) {
                me.setAddressField(addressField);
            }
            // Stored whatever the geocode outcome, so sendLocation always finds a location to
            // report.
            me.setLocation(location);

            // The network send moves to another background task, because this callback runs on the
            // main thread.
            AsyncTask<Void, Void, String> sendLocationAsync = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    sendLocation();
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                }


            };
            sendLocationAsync.execute();
        }

        /**
         * Builds the request from Me rather than from the task's fields, so it sends whatever Me
         * holds when it runs.
         */
        private void sendLocation() {
            Log.e(TAG, "sendLocation");

            Location location = me.getLocation();
            if (location != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("LATITUDE", Double.toString(location.getLatitude()));
                params.put("LONGITUDE", Double.toString(location.getLongitude()));

                AddressField addressField = me.getAddressField();
                if (addressField != null) {
                    // Keeps only the leading digits of the house number: 12B becomes 12, while B12
                    // and a null number both become an empty string.
                    String num = "";
                    if (addressField.getNum() != null) {
                        for (char c : addressField.getNum().toCharArray()) {
                            if (c >= '0' && c <= '9') {
                                num += c;
                            } else {
                                break;
                            }
                        }
                    }
                    params.put("ADDRESS_NUM", num);
                    params.put("ADDRESS_STREET", addressField.getStreet());
                    params.put("ADDRESS_CITY", addressField.getCity());
                    params.put("ADDRESS_COUNTRY", addressField.getCountry());
                    params.put("ADDRESS_COUNTRY_CODE", addressField.getCountryCode());
                    params.put("ADDRESS_ZIP_CODE", addressField.getZipcode());
                }

                // The auth token comes from the PROFILE_APP preferences; if none is saved, an
                // empty string is sent.
                SharedPreferences settings = mContext.getSharedPreferences("PROFILE_APP", Context.MODE_PRIVATE);
                RequestManager requestManager = new RequestManager(WLApplication.getInstance());
                requestManager.setLocation(settings.getString("TOKEN", ""), params);

                Log.e(TAG, "Location updated");
            }
        }
    }
}
