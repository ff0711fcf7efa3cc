/*
 * Keeps one process-wide Google Play services client for fused location and caches the last known
 * position in static fields. start builds the client once, registers the shared instance for
 * connection callbacks and connects; onConnected then reads the provider's last fix and stamps the
 * read time. getLocation returns that cached fix, first triggering a reconnect when the stamp is
 * more than ten minutes old, so callers get a value refreshed lazily rather than a live stream.
 */
package com.pridavo.light.scan;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pridavo.util.Logger;

public class GeoManager implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {
    private static GoogleApiClient googleApiClient = null;
    /**
     * Shared callback object registered with the client; all state is static, so every caller sees
     * the same client and location.
     */
    private static GeoManager instance = new GeoManager();
    private static Location lastLocation;
    /**
     * Zero means no connection has completed yet, which makes getLocation skip its age check.
     */
    public static long lastUpdateTime = 0;
    private static LocationRequest locationRequest;

    public static void start(Context context) {
        // The null check makes repeated start calls no-ops, so the client, its listeners and the
        // request are built only once.
        if(googleApiClient == null){
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(instance)
                    .addOnConnectionFailedListener(instance)
                    .addApi(LocationServices.API)
                    .build();
            createLocationRequest();
            connect();
        }
    }

    private static void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Values are milliseconds: updates every 10 s, and never faster than every 5 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.debug("GeoManager","onConnected");
        // Reads the fused provider's cached fix, which may be null when none is known; the time
        // below marks when this cache was read, not when the fix was taken.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        lastUpdateTime = System.currentTimeMillis();
    }

    public static Location getLocation(){
        // Reconnect to refresh the last known location once it is older than ten minutes
        if(lastUpdateTime != 0 && System.currentTimeMillis() - lastUpdateTime > 1000*60*10){
            // Connecting is asynchronous, so this call still returns the old location; the
            // refreshed one is stored when onConnected runs again.
            disconnect();
            connect();
        }
        return lastLocation;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.debug("GeoManager","onConnectionSuspended:"+cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.debug("GeoManager","onConnectionFailed:"+result.getErrorMessage());
    }

    public static void connect() {
        if(googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    public static void disconnect() {
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
