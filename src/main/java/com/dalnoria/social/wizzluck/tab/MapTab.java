/*
 * Shows a map centred on the user's own position, with a coloured marker for the user and for each
 * nearby user. onCreateView builds the MapView, sets its UI options and creates the GPS tracker,
 * but only when the map loads. Each onResume clears the map and redraws it through initMap.
 * initMap reads positions from the shared Me singleton, asking the tracker for a fix only when Me
 * holds none yet. moveCamera and changeMapType use googleMap without a null check, so they must
 * only run after the map has loaded.
 */
package com.dalnoria.social.wizzluck.tab;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.GPSTracker;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapTab extends TrackedFragment {

    /**
     * Stays null when the map fails to load; onResume then skips initMap, and placeMarker checks
     * it itself.
     */
    private GoogleMap googleMap;
    private MapView mapView;
    private GPSTracker gps;
    private List<String> idName = new ArrayList<String>();
	private final static String TAG = "wizzluckMapTab";
    Me me = Me.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_tab, container, false);
        if (view == null)
        {
            Log.e(TAG, "view is null");
            view = null;
        }
        else
        {
            //Init google map
            mapView = (MapView) view.findViewById(R.id.map);
            // MapView must be sent onCreate with the saved state before getMap is called on it.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();// needed to get the map to display immediately
            // getMap may return null when no map can be created; gps is then never built, which
            // works only because initMap runs solely when googleMap is non-null.
            googleMap = mapView.getMap();
            if (googleMap != null)
            {
                UiSettings settings = googleMap.getUiSettings();
                // The own-location layer is turned on below but its recentre button is hidden;
                // centring is done by initMap through moveCamera.
                settings.setMyLocationButtonEnabled(false);
                settings.setZoomControlsEnabled(true);
                settings.setCompassEnabled(true);
                settings.setZoomControlsEnabled(true);
                settings.setZoomGesturesEnabled(true);
                settings.setAllGesturesEnabled(true);
                googleMap.setMyLocationEnabled(true);
                changeMapType(GoogleMap.MAP_TYPE_NORMAL);
                gps = new GPSTracker(getActivity());
            }
            else
            {
                showToast("Unable to load google map");
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment's lifecycle: it is paused in onPause, destroyed with
        // the view, and told of low memory.
        mapView.onResume();
        if (null != googleMap)
        {
            // Clearing first stops each resume from stacking a second copy of every marker on the
            // map.
            googleMap.clear();
            initMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Centres the camera, then adds nearby-user markers and finally the "Me" marker. It runs only
     * after clear(), so it always draws onto an empty map.
     */
    private void initMap()
    {
        if (gps.canGetLocation() || me.getLocation() != null)
        {
            // A location already held by Me wins; GPS only seeds Me when it has none, so later GPS
            // movement is not picked up here.
            if (me.getLocation() == null)
                me.setLocation(gps.getLocation());
            Location location = me.getLocation();
            // Without a fix yet the camera stays where it is until a position is known.
            if (location != null)
                moveCamera(location.getLatitude(), location.getLongitude());
        }
        if (me.getNearBy().size() > 0)
        {
            for (final UserProfile user : me.getNearBy())
            {
                // A user needs a position and a distance not above 15.0 to get a marker. The
                // negated comparison also lets a NaN distance through, e.g. a distance of 12.0
                // shows and 15.5 does not.
                if (user.getPosition() != null && !(user.getDistance() > 15.0))
                {
                    idName.add(user.getPseudo());
                    float color;
                    // Marker hue on the 0–360 scale of defaultMarker: 240 (blue) for male users
                    // and 330 (rose) otherwise.
                    if(user.getIsMale())
                    	color = 240.0f;
                    else 
                    	color = 330.0f;
                    placeMarker(user.getPosition().getLatitude(), user.getPosition().getLongitude(), user.getPseudo(), color);
                }
            }
        }
        // Added last with hue 0 (red), so it is drawn after the nearby markers.
        if (me.getLocation() != null)
            placeMarker(me.getLocation().getLatitude(), me.getLocation().getLongitude(),"Me", 0.0f);
    }

    //Place a marker to a specific location
    public void placeMarker(double lat, double lng)
    {
        // Shorthand for an untitled marker in the same blue hue used for male users.
        placeMarker(lat, lng, "", 240.0f);
    }

    //Place a marker to a specific location with a title and a colored icon
    public void placeMarker(double lat, double lng, String title, float color)
    {
        if (googleMap != null)
        {
            MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(lat, lng)).title(title);
            markerOpt.icon(BitmapDescriptorFactory.defaultMarker(color));
            googleMap.addMarker(markerOpt);
        }
    }

    //Move camera to a specific location
    public void moveCamera(double lat, double lng)
    {
        LatLng latLng = new LatLng(lat, lng);
        // Animates to the point at zoom level 15 while keeping the current bearing and tilt
        // defaults of the builder.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    //Change map type
    public void changeMapType(int type)
    {
        googleMap.setMapType(type);
    }

    private void showToast(String msg)
    {
        // Toasts need a context, so nothing is shown once the fragment is detached.
        if (getActivity() != null)
        {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
