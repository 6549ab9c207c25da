/*
 * Keeps one location listener registered while the service runs and forwards each fix to the app's
 * position manager. onStartCommand picks a single provider and asks for updates spaced by
 * MIN_TIME_MS and MIN_DISTANCE_M. onDestroy unregisters that same listener. START_STICKY asks the
 * system to recreate the service if its process is killed.
 */
package com.dalnoria.social.wizzluck;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Started on every MainActivity resume. It listens for location fixes, network first and GPS
 * otherwise, and hands each fix to managers.LocationManager, which geocodes it, stores it in Me and
 * sends it to the server.
 */
public class BackgroundLocationService extends Service {

    /**
     * Both limits go to requestLocationUpdates: at least 60000 ms (one minute) and 100 m between
     * fixes, and the platform treats the time as a hint.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 100;

    /**
     * Looked up in onStartCommand and kept so onDestroy can remove the listener; it stays null if
     * the service is destroyed before any start.
     */
    private LocationManager locationManager;
    /**
     * The app's own class of the same simple name as the platform LocationManager, hence the fully
     * qualified name; one instance lives as long as the service.
     */
    private com.dalnoria.social.wizzluck.managers.LocationManager myPositionManager =
            new com.dalnoria.social.wizzluck.managers.LocationManager();

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates were requested from onStartCommand on the main thread, so fixes are
            // delivered on the main looper.
            myPositionManager.updateMyPosition(BackgroundLocationService.this, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a location permission nothing is requested. A repeated start replaces the
        // earlier request of the same listener.
        if (locationManager != null
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Only one provider is ever requested: network when listed, GPS otherwise, and nothing
            // when neither is listed. getAllProviders also lists disabled providers, so a disabled
            // network provider is still chosen over GPS.
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            }
        }
        // After the process is killed the system may restart the service with a null intent, which
        // this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
