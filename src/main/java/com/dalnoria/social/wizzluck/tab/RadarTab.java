/*
 * Draws nearby users as placemarks on a radar view that turns with the device heading. It shows
 * only users inside a 100-degree forward cone and within the chosen range. A loader fetches the
 * nearby list from the server, and onLoadFinished stores it in the shared Me instance.
 * initPlaceMarks then builds a wave view and a shadow view for each qualifying user, and
 * rotateImage calls updateRadar to place them. The heading comes from the orientation sensor in
 * compass mode or from horizontal swipes otherwise, and the seek bar sets the range in meters.
 * After each load a 15-second timer requests the list again, and touching a placemark opens that
 * profile or, when placemarks overlap, a temporary strip of profiles.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.model.Position;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.CircleTransformation;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.Point;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own sensor listener and loader callback; mDegree, currentDegree,
 * distanceRadar and userRadar are shared state that updateRadar reads on every call.
 */
public class RadarTab extends TrackedFragment implements SensorEventListener, LoaderManager.LoaderCallbacks<JSONObject> {

    private static final String TAG = "RadarTab";

    /**
     * Request parameters for the nearby loader; onCreateLoader overwrites the same two keys on
     * each restart, so the one map is reused.
     */
    private HashMap<String, String> mParams = new HashMap<>();

    private View view;
    /**
     * Users currently drawn on the radar, filled by initPlaceMarks; both placement passes in
     * updateRadar and the touch hit test walk this list.
     */
    private List<UserProfile> userRadar = new ArrayList<>();
    /**
     * Profiles listed in the overlap strip after a placemark touch; cleared on each touch and on
     * each successful load.
     */
    private List<UserProfile> topUserList = new ArrayList<>();
    private Me me = Me.getInstance();
    private static final long TIME_ELAPSE_MILLISECONDS = 172800000; // 48h in ms

    private static final int SWIPE_MIN_DISTANCE = 40;

    private ImageView mImageRadar;
    private LinearLayout topLinearLayout, linearLayout;
    private static final long DELAY_SCROLL_VIEW_MILLISECONDS = 10000;
    private ImageView imageViewTuto;
    private static final int DELAYED_TUTO = 5000;

    /**
     * Rotation in degrees at which the last radar animation ended. It is set only to the negated
     * heading, so calibrateAngle adds it to turn a geographic bearing into a bearing relative to
     * the top of the screen.
     */
    private float currentDegree = 0f;

    private AbsoluteLayout radarLayout;

    private Activity activity;
    /**
     * Single Point reused by angleToPoint, whose coordinates are overwritten on each call;
     * getLeftMargin also replaces a negative x with its absolute value.
     */
    private Point point = new Point();
    /**
     * Radar size in pixels, read lazily in rotateImage because the layout has no size until it has
     * been measured; half_width is used to center horizontal offsets.
     */
    private Integer width = 0;
    private Integer half_width = 0;
    private Integer height = 0;

    private ImageView arrow;
    //Zoom Widget

    private SeekBar mSeekBar;

    //Compas widget

    private SensorManager mSensorManager;
    /**
     * Current heading in degrees, taken from the sensor azimuth in compass mode or accumulated by
     * swipes otherwise.
     */
    private Float mDegree = 0f;
    /**
     * Degrees added to mDegree per scroll event in swipe mode; onScroll sets it to 2 or -2 once a
     * drag passes SWIPE_MIN_DISTANCE, and until then the initial 20 is used.
     */
    private Float mDeplacement = 20f;
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
    /**
     * True while the orientation sensor drives the heading; toggled from the options menu, and
     * read by onResume and onPause to decide whether the listener is registered.
     */
    private Boolean compass = true;

    /**
     * Radar range in meters; starts at 500, which is also the seek bar's maximum, and is kept
     * above 0 because getSize and getTopMargin divide by it.
     */
    private Integer distanceRadar = 500;

    private Toast toastDistance = null;

    /**
     * Loader id passed to restartLoader and matched in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_NEARBY = 60;
    /**
     * Timer that triggers the next nearby request; kept so that a new result or onDestroy can
     * cancel the pending one.
     */
    private CountDownTimer pollTimer;

    private static final long HOURS = 48; // 48h

    /**
     * Builds the radar screen and wires the zoom bar, the arrow and swipe handling. It then either
     * locks the radar when the user's own profile is hidden or starts loading nearby users.
     * Without an activity it returns null, and when any expected child view is missing it returns
     * the view with nothing wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_radar_tab, container, false);
        activity = getActivity();
        if (view == null) {
            Log.d(TAG, "rootView is null");
            return view;
        }

        if (activity == null) {
            Log.d(TAG, "activity is null");
            return null;
        }

        radarLayout = (AbsoluteLayout) view.findViewById(R.id.radarLayout);
        mImageRadar = (ImageView) view.findViewById(R.id.me);
        topLinearLayout = (LinearLayout) view.findViewById(R.id.top_linear_layout);
        linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_scroll);
        mSeekBar = (SeekBar) view.findViewById(R.id.zoom);
        arrow = (ImageView) view.findViewById(R.id.arrow);


        if (radarLayout == null || mImageRadar == null || topLinearLayout == null || linearLayout == null
                || mSeekBar == null || arrow == null) {
            Log.e(TAG, "return view");
            return view;
        }

        // Tapping the arrow closes the overlap strip and brings the zoom bar back, the same swap
        // the strip's delayed runnable performs.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topLinearLayout.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.VISIBLE);
            }
        });

        topLinearLayout.setVisibility(View.GONE);
        // Tints the zoom bar's progress track with the app color by multiplying it.
        mSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seek_bar_distance_color_progress), PorterDuff.Mode.MULTIPLY);
        // Max and progress both start at the 500 m default, so the bar opens at full range.
        mSeekBar.setMax(distanceRadar);
        mSeekBar.setProgress(distanceRadar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps one to one to meters; 0 is raised to 1 so the divisions by
                // distanceRadar in getSize and getTopMargin never see zero.
                distanceRadar = progress;
                if (distanceRadar == 0)
                    distanceRadar = 1;
                // The previous toast is cancelled, so rapid dragging shows only the latest
                // distance instead of queueing one toast per step.
                if (toastDistance != null)
                    toastDistance.cancel();
                toastDistance = Toast.makeText(getActivity(), (distanceRadar.toString() + "m"), Toast.LENGTH_LONG);
                toastDistance.show();
                // Repositions the existing placemarks for the new range without reloading; users
                // beyond the new range are hidden, not removed.
                updateRadar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSensorManager = (SensorManager) activity.getSystemService(activity.SENSOR_SERVICE);

        // Swipes go through MyGestureDetector; this listener is attached to the root view only
        // when the compass is off or absent, see onCreateOptionsMenu.
        gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        setHasOptionsMenu(true);

        // When the user's own visibility is off, the radar shows a lock overlay, hides both
        // controls and draws nobody, and no request is made.
        if (!me.getProfile().getFilterMe().getVisible()) {
            view.findViewById(R.id.radar_lock).setVisibility(View.VISIBLE);
            topLinearLayout.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            userRadar.clear();
        } else {
            // Requests fresh data and meanwhile draws placemarks from whatever nearby list Me
            // already holds.
            getNearByPeople();
            view.findViewById(R.id.radar_lock).setVisibility(View.GONE);
            startTuto(view);
            initPlaceMarks();
            ((MainActivity) getActivity()).switchNavigationDrawerToggle(false);
        }
        return view;
    }

    /**
     * Adds the compass toggle item. Without an orientation sensor the icon shows compass off and
     * swipes control the heading; with a sensor, the icon and the touch listener follow the
     * compass flag.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, R.id.compass, Menu.NONE, R.string.action_compass);
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
            view.setOnTouchListener(gestureListener);
            item.setIcon(R.drawable.ic_no_compass);
        } else {
            if (compass) {
                item.setIcon(R.drawable.ic_compass);
                view.setOnTouchListener(null);
            } else {
                view.setOnTouchListener(gestureListener);
                item.setIcon(R.drawable.ic_no_compass);
            }
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Re-registers the orientation listener only in compass mode, pairing with onPause, and clears
     * the drawn user list if the profile became hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!me.getProfile().getFilterMe().getVisible())
            userRadar.clear();
        if (compass && mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }


    /**
     * For TYPE_ORIENTATION, values[0] is the azimuth in degrees; it is rounded to whole degrees
     * and compared with the stored heading before being kept. Every event rotates and repositions
     * the radar, even when mDegree did not change.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Float azimuth = (float) Math.round(event.values[0]);
        Float diff = mDegree - azimuth;

        if (diff < 1) diff = -diff;
        if (diff > 0.7) {
            mDegree = (float) Math.round(event.values[0]);
        }
        rotateImage();
    }

    /**
     * Turns the background image to the current heading and then repositions every placemark;
     * every heading change and every rebuild goes through here.
     */
    private void rotateImage() {
        // Width and height are 0 until the layout is measured, so they are read again on each call
        // until both are known, then kept.
        if (width == 0 || height == 0) {
            width = radarLayout.getWidth();
            half_width = width / 2;
            height = radarLayout.getHeight();
        }

        // Rotates around the image center, from the previous end angle to the negated heading, so
        // the image turns opposite to the device.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -mDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(500);
        // fillAfter keeps the final rotation once the 500 ms animation ends; without it the image
        // would return to its unrotated state.
        ra.setFillAfter(true);

        mImageRadar.startAnimation(ra);
        // Saved so the next animation starts where this one ends and calibrateAngle uses the same
        // rotation.
        currentDegree = -mDegree;
        updateRadar();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stops sensor updates while paused, only in compass mode, since the listener is registered
     * only then.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (compass && mSensorManager != null) {
            mSensorManager.unregisterListener(this);

        }
    }

    /**
     * Cancels the pending poll so that no request is started after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollTimer != null)
            pollTimer.cancel();
    }

    /**
     * Probes view ids upward from the requested one, stopping once a lookup in this fragment's
     * view finds nothing; when the requested id is free it comes back unchanged.
     */
    private int findId(Integer id) {
        View v = view.findViewById(id);
        while (v != null) {
            v = view.findViewById(id++);
        }
        return id;
    }


    /**
     * Places every drawn user in two passes, shadows first and then waves, each time removing the
     * view and adding it back with new absolute coordinates. A re-added view goes to the end of
     * the child list, so the second pass leaves all waves above all shadows. Returns at once
     * without a location, since bearings need it.
     */
    private void updateRadar() {
        if (me.getLocation() == null)
            return;

        /** put all shadows before waves  */
        for (UserProfile user : userRadar) {
            // getDistance is scaled by 1000 to match the meters of distanceRadar.
            Double distance = user.getDistance() * 1000;
            Position position = user.getPosition();
            if (position == null)
                continue;

            Integer id = user.getIdShadow();
            // Negative ids are skipped, as are ids with no matching view below.
            if (id < 0)
                continue;

            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(id);
            if (relativeLayout == null)
                continue;

            Double angle = getDegreesAzimuth(position);
            angle = calibrateAngle(angle);
            // Visible cone: with heading 60 and a user due east at bearing 90, calibrateAngle
            // gives 30, inside the cone; a user due south at 180 gives 120 and is hidden.
            if ((angle > 310 || angle < 50) && user.getDistance() * 1000 < distanceRadar) {

                // Closer users get larger placemarks, see getSize.
                Integer size = getSize(distance.intValue());
                relativeLayout.setVisibility(View.VISIBLE);

                radarLayout.removeView(relativeLayout);
                // angleToPoint fills the shared point; both margins locate the placemark's center,
                // so half the size is subtracted to get its top-left corner.
                this.point = angleToPoint(angle);
                AbsoluteLayout.LayoutParams paramsRelative = new AbsoluteLayout.LayoutParams(
                        size, size,
                        getLeftMargin(this.point) - size / 2,
                        getTopMargin(this.point, distance.intValue()) - size / 2
                );

                radarLayout.addView(relativeLayout, paramsRelative);
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }

        /** put all waves */
        for (UserProfile user : userRadar) {
            Double distance = user.getDistance() * 1000;
            Position position = user.getPosition();
            if (position == null)
                continue;

            Integer id = user.getIdLayout();
            if (id < 0)
                continue;

            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(id);
            if (relativeLayout == null)
                continue;

            Double angle = getDegreesAzimuth(position);
            angle = calibrateAngle(angle);
            if ((angle > 310 || angle < 50) && user.getDistance() * 1000 < distanceRadar) {

                Integer size = getSize(distance.intValue());
                relativeLayout.setVisibility(View.VISIBLE);

                radarLayout.removeView(relativeLayout);
                this.point = angleToPoint(angle);
                AbsoluteLayout.LayoutParams paramsRelative = new AbsoluteLayout.LayoutParams(
                        size, size,
                        getLeftMargin(this.point) - size / 2,
                        getTopMargin(this.point, distance.intValue()) - size / 2
                );

                radarLayout.addView(relativeLayout, paramsRelative);
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps distance linearly between two resource sizes: 0 m gives size_placemark_1 and the full
     * range gives size_placemark_4. With range 500 and distance 250 the scale is 100 - 50 = 50, so
     * the size lands halfway, e.g. 60 if the two were 40 and 80. Integer math truncates each step;
     * returns 0 without an activity.
     */
    private Integer getSize(Integer distance) {
        Integer size = 0;
        Activity activity = getActivity();
        if (activity == null)
            return size;
        size = 100 - ((distance * 100) / distanceRadar);
        Integer min = activity.getResources().getInteger(R.integer.size_placemark_4);
        Integer max = activity.getResources().getInteger(R.integer.size_placemark_1);
        size = min + (((max - min) * size) / 100);
        return size;
    }


    /**
     * Bearing in radians, clockwise from north, treating the latitude and longitude differences as
     * flat coordinates. pi/2 minus atan(dlat/dlon) measures from the north axis, and the sign of
     * dlon then picks the half-plane. Equal positive differences give pi/2 - pi/4 = pi/4,
     * north-east; equal differences with dlon negative give pi/2 + pi/4 + pi = 7pi/4, north-west.
     */
    private double getAzimuth(Position destination) {
        Location myLocation = me.getLocation();
        Double angle = 0.0;
        Double longitudinalDifference = destination.getLongitude() - myLocation.getLongitude();
        Double latitudinalDifference = destination.getLatitude() - myLocation.getLatitude();

        angle = (Math.PI * .5d) - Math.atan(latitudinalDifference / longitudinalDifference);

        // With zero longitude difference the ratio is infinite or undefined, so the last two
        // branches set due south (pi) or due north (0), the latter also for the same point.
        if (longitudinalDifference > 0) angle = angle;
        else if (longitudinalDifference < 0) angle = angle + Math.PI;
        else if (latitudinalDifference < 0) angle = Math.PI;
        else angle = 0.0;

        return angle;
    }

    private double getDegreesAzimuth(Position destination) {
        return Math.toDegrees(getAzimuth(destination));
    }

    /**
     * Adds the current rotation (the negated heading) to a bearing and wraps once into the 0 to
     * 360 range; for example bearing 10 with heading 30 gives -20, which wraps to 340.
     */
    private Double calibrateAngle(Double angle) {
        Double coef = angle + currentDegree;
        if (coef >= 360.0)
            coef -= 360;
        else if (coef < 0)
            coef += 360;
        return coef;
    }

    /**
     * Converts a screen bearing into a unit vector stored in the shared point, with x = sin and y
     * = cos, so 0 degrees gives y 1 (straight up) and 90 gives x 1 (to the right).
     */
    private Point angleToPoint(Double angle) {
        angle = Math.toRadians(angle);
        this.point.x = Math.sin(angle);
        this.point.y = Math.cos(angle);
        return this.point;
    }

    /**
     * Turns the vector's x into a horizontal pixel position, scaled so that |x| of 0.777 reaches
     * the layout edge, then mirrored through width - leftMargin. With width 1000 and x = 0.3885,
     * leftMargin is 500 - 50 * 500 / 100 = 250 and the result is 750; x = -0.3885 gives 250.
     */
    private Integer getLeftMargin(Point point) {
        Integer leftMargin;

        if (point.x < 0) {
            point.x = -point.x;
            leftMargin = (int) (((point.x * 100 / 0.777) * half_width / 100)) + half_width;

        } else if (point.x > 0) {
            leftMargin = half_width - ((int) ((point.x) * 100 / 0.777)) * half_width / 100;
        } else {
            leftMargin = half_width;
        }
        return width - leftMargin;

    }

    /**
     * Vertical pixel position: the distance picks a point between one sixth and three quarters of
     * the height, nearer users lower. With height 1200, range 500 and distance 100, coef is 80, so
     * 200 + (900 - 200) * 80 / 100 = 760.
     */
    private Integer getTopMargin(Point point, Integer distance) {
        Integer topMargin;

        Integer coef = 100 - ((distance * 100) / distanceRadar);
        Integer top = height * 1 / 6;
        Integer bottom = height * 3 / 4;
        topMargin = top + (((bottom - top) * coef) / 100);

        Integer abs_top = height / 14;
        // Lift for marks near straight ahead: (y - 0.63) * 100 / 0.37 percent of height / 14,
        // about the full 85 px at y = 1 for height 1200, and close to zero at the cone edges where
        // y is about 0.64.
        topMargin -= (int) ((point.y - 0.63) * 100.0 / 0.37) * abs_top / 100;

        // A resource padding is subtracted last, only while an activity is attached.
        if (getActivity() != null)
            topMargin -= getActivity().getResources().getInteger(R.integer.margin_top_padding);

        return topMargin;
    }

    /**
     * Adds one row with the user's round picture to the overlap strip; tapping it stores the user
     * as Me's temporary profile and switches MainActivity to the other-profile screen.
     */
    private void addUserToList(final UserProfile userProfile) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = layoutInflater.inflate(R.layout.fragment_profile_radar, null, false);

        Picasso.with(getActivity()).load(userProfile.getProfilePicture().getUrl()).transform(new CircleTransformation()).into((ImageView)
                itemView.findViewById(R.id.profilePicture));

        linearLayout.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.setTmpProfile(userProfile);
                ((MainActivity) activity).displayView(FRAGMENT.OTHER_PROFILE);
            }
        });
    }


    /**
     * Only LOADER_NEARBY is handled, and any other id yields null; the bundle must carry DISTANCE
     * and NUMBER strings, as getNearByPeople provides.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        RequestLoader loader = null;
        switch (id) {
            case LOADER_NEARBY:
                mParams.put("DISTANCE", args.getString("DISTANCE"));
                mParams.put("NUMBER", args.getString("NUMBER"));
                loader = new RequestLoader(getActivity(), Action.loadNearby, me.getToken(), mParams);
                break;
        }
        return loader;
    }

    /**
     * A null result shows a server-unavailable toast and schedules no further poll. On success 1
     * the shared nearby list and both local lists are replaced by the results, and the radar is
     * rebuilt when a location is known; any other success value keeps the old lists. Either way a
     * fresh 15-second timer then requests again, unless parsing threw.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        if (data == null || loader == null) {
            if (data == null && getActivity() != null)
                showToast(getResources().getString(R.string.server_unavailable));
            return;
        }

        switch (loader.getId()) {
            case LOADER_NEARBY:
                try {
                    Log.d(TAG, data.toString());
                    if (data.getInt("success") == 1) {
                        me.getNearBy().clear();
                        topUserList.clear();
                        userRadar.clear();
                        UserProfile user;
                        JSONObject json;
                        for (int i = 0; i < data.getJSONArray("results").length(); ++i) {
                            json = (JSONObject) data.getJSONArray("results").get(i);
                            user = new UserProfile(json);
                            me.getNearBy().add(user);
                        }
                        // Without a location the new list is only stored, and the drawn placemarks
                        // stay as they are.
                        if (me.getLocation() != null)
                            initPlaceMarks();
                    }

                    // poll again in 15 seconds; a result delivered again replaces the pending
                    // poll instead of starting a second chain
                    if (pollTimer != null)
                        pollTimer.cancel();
                    // Only onFinish matters; the one-second ticks are ignored.
                    pollTimer = new CountDownTimer(15000, 1000) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            getNearByPeople();
                        }
                    }.start();

                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    showToast(getResources().getString(R.string.unable_to_update_nearby_list));
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * Rebuilds the radar from Me's nearby list. It keeps users with a position, a distance of at
     * most 0.5 (the 500 m range once scaled by 1000), a login within 48 hours and no hidden
     * filter. For each one it inflates a wave carrying the picture and a shadow, assigns three
     * fresh ids and adds both views. Without a location nothing is drawn and a toast is shown.
     */
    private void initPlaceMarks() {

        // Ids restart at 1 on each rebuild; removeAllViews below drops the old placemarks first,
        // and findId skips ids still in use in the view.
        Integer id = 1;
        Calendar calendar;
        calendar = Calendar.getInstance();
        Long time;

        // Every placemark, the radar's user list and the overlap list are rebuilt from scratch on
        // each refresh.
        radarLayout.removeAllViews();
        linearLayout.removeAllViews();
        userRadar.clear();

        if (me.getLocation() == null)
            showToast(getResources().getString(R.string.location_not_detect));
        else {
            // With the user's own profile hidden the radar stays empty, but rotateImage still
            // runs.
            if (me.getProfile().getFilterMe().getVisible()) {
                for (final UserProfile userProfile : me.getNearBy()) {
                    if (userProfile.getPosition() != null && userProfile.getDistance() <= 0.5) {
                        // show people only if their last login is < 48h and their filterme is visible
                        if (userProfile.getLastLogin() == null)
                            continue;
                        // Milliseconds elapsed since the user's last login, measured against the
                        // current clock.
                        time = calendar.getTime().getTime() - userProfile.getLastLogin().getTime();
                        if (time > TIME_ELAPSE_MILLISECONDS)
                            continue;
                        if (userProfile.getFilterMe() != null && !userProfile.getFilterMe().getVisible())
                            continue;
                        // Inserted at the front, so userRadar ends up in the reverse order of the
                        // nearby list.
                        userRadar.add(0, userProfile);

                        final View view = View.inflate(getActivity(), R.layout.layout_placemark, null);
                        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
                        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

                        final View viewShadow = View.inflate(getActivity(), R.layout.layout_shadow, null);
                        RelativeLayout relativeLayoutShadow = (RelativeLayout) viewShadow.findViewById(R.id.relative_layout_shadow);

                        // Each ++id moves past the id just assigned before probing, so the wave,
                        // the image and the shadow get distinct ids, e.g. 2, 3 and 4 when none are
                        // taken.
                        id = findId(++id);
                        userProfile.setIdLayout(id);
                        relativeLayout.setId(id);
                        id = findId(++id);
                        userProfile.setIdPlaceMark(id);
                        imageView.setId(id);
                        id = findId(++id);
                        userProfile.setIdShadow(id);
                        relativeLayoutShadow.setId(id);

                        // Touching the wave opens the profile or the overlap strip, see
                        // OnTouchProfile.
                        relativeLayout.setOnTouchListener(new OnTouchProfile(userProfile));
                        if (getActivity() != null)
                            Picasso.with(getActivity()).load(userProfile.getProfilePicture().getUrl()).transform(new CircleTransformation()).into(imageView);
                        // 100 by 100 is only an initial size; updateRadar replaces these params
                        // with the computed size and position.
                        RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(100, 100);

                        radarLayout.addView(viewShadow, paramsRelative);         //add shadow into each other
                        radarLayout.addView(relativeLayout, paramsRelative);     //add wave into each other
                    }
                }
            }
            // Positions the new views at once instead of waiting for the next sensor event.
            rotateImage();
        }
    }

    /**
     * Restarts the nearby loader, which drops any running request and starts a new one with
     * DISTANCE 10 and NUMBER 10. Does nothing when detached, so a timer that fires after detach
     * sends no request.
     */
    private void getNearByPeople() {
        if (getActivity() != null) {
            Bundle bundle;
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                bundle = new Bundle();
                bundle.putString("DISTANCE", "10");
                bundle.putString("NUMBER", "10");
                loaderManager.restartLoader(LOADER_NEARBY, bundle, this);
            }
        }
    }

    private class OnClickProfile implements View.OnClickListener {

        private UserProfile userProfile;
        private Boolean touched = false;


        public OnClickProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
        }


        @Override
        public void onClick(View v) {

            Rect rectClicked = null;
            Rect rectInter = null;
            ImageView layoutClicked = null;
            ImageView layoutInter = null;
            Boolean show = false;
            int[] loc = new int[2];


            topUserList.clear();
            linearLayout.removeAllViews();
            layoutClicked = (ImageView) radarLayout.findViewById(userProfile.getIdPlaceMark());
            if (layoutClicked == null)
                return;
            layoutClicked.getLocationInWindow(loc);
            rectClicked = new Rect(loc[0], loc[1], loc[0] + layoutClicked.getWidth(), loc[1] + layoutClicked.getHeight());
            Log.d("USER INTER count list", Integer.toString(userRadar.size()));

            for (UserProfile user : userRadar) {
                Log.d("USER INTER test", user.getPseudo());

                if (user.getIdPlaceMark().equals(userProfile.getIdPlaceMark()))
                    continue;
                layoutInter = (ImageView) radarLayout.findViewById(user.getIdPlaceMark());
                if (layoutInter == null)
                    continue;
                if (layoutInter.getVisibility() == View.GONE)
                    continue;
                layoutInter.getLocationInWindow(loc);
                rectInter = new Rect(loc[0], loc[1], loc[0] + layoutInter.getWidth(), loc[1] + layoutInter.getHeight());
                if (rectClicked.intersect(rectInter)) {
                    topUserList.addAll(userRadar);
                    show = true;
                }
            }

            if (!show) {
                me.setTmpProfile(userProfile);
                ((MainActivity) activity).displayView(FRAGMENT.OTHER_PROFILE);
            } else {
                for (UserProfile user : topUserList) {
                    addUserToList(user);
                    Log.d("TOP USER ", user.getPseudo());
                }

                touched = false;
                topLinearLayout.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topLinearLayout.setVisibility(View.GONE);
                        mSeekBar.setVisibility(View.VISIBLE);
                        linearLayout.removeAllViews();
                    }
                }, DELAY_SCROLL_VIEW_MILLISECONDS);
            }
        }
    }

    /**
     * Touch handler for a placemark wave. On ACTION_UP it compares the window rectangle of this
     * user's picture with every other visible picture. With no overlap it opens this user's
     * profile; otherwise it fills the strip, swaps the zoom bar for it and restores both after 10
     * seconds.
     */
    private class OnTouchProfile implements View.OnTouchListener {

        private UserProfile userProfile;
        private Boolean touched = false;

        public OnTouchProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Rect rectClicked = null;
            Rect rectInter;
            ImageView layoutClicked;
            ImageView layoutInter;
            Boolean show = false;
            int[] loc = new int[2];

            int action = event.getAction();
            switch (action) {
                // Returning true on ACTION_DOWN is needed to receive the later events of the
                // gesture. Only the ACTION_UP that ends it runs the hit test below.
                case MotionEvent.ACTION_DOWN:
                default: {
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    touched = true;
                    topUserList.clear();
                    linearLayout.removeAllViews();
                    // If the picture view is not found, false is returned and nothing opens.
                    layoutClicked = (ImageView) radarLayout.findViewById(userProfile.getIdPlaceMark());
                    if (layoutClicked == null)
                        return false;

                    layoutClicked.getLocationInWindow(loc);
                    rectClicked = new Rect(loc[0], loc[1], loc[0] + layoutClicked.getWidth(), loc[1] + layoutClicked.getHeight());
                    Log.d("USER INTER count list", Integer.toString(userRadar.size()));

                    for (UserProfile user : userRadar) {
                        Log.d("USER INTER test", user.getPseudo());

                        if (user.getIdPlaceMark().equals(userProfile.getIdPlaceMark()))
                            continue;
                        layoutInter = (ImageView) radarLayout.findViewById(user.getIdPlaceMark());
                        if (layoutInter == null)
                            continue;
                        if (layoutInter.getVisibility() == View.GONE)
                            continue;
                        layoutInter.getLocationInWindow(loc);
                        rectInter = new Rect(loc[0], loc[1], loc[0] + layoutInter.getWidth(), loc[1] + layoutInter.getHeight());
                        // Rect.intersect shrinks rectClicked to the overlap when it returns true,
                        // and the loop stops at the first hit.
                        if (rectClicked.intersect(rectInter)) {
                            // The strip receives the whole radar list, the touched user included.
                            topUserList.addAll(userRadar);
                            show = true;
                            break;
                        }
                    }
                }
            }

            if (!show) {
                me.setTmpProfile(userProfile);
                ((MainActivity) activity).displayView(FRAGMENT.OTHER_PROFILE);
            } else {
                for (UserProfile user : topUserList) {
                    addUserToList(user);
                    Log.d("TOP USER ", user.getPseudo());
                }

                touched = false;
                topLinearLayout.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.GONE);
                // After 10 seconds the strip is emptied and hidden and the zoom bar returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topLinearLayout.setVisibility(View.GONE);
                        mSeekBar.setVisibility(View.VISIBLE);
                        linearLayout.removeAllViews();
                    }
                }, DELAY_SCROLL_VIEW_MILLISECONDS);

            }
            return true;
        }


    }

    /**
     * Shows a toast only while attached, since makeText needs the activity as its context.
     */
    private void showToast(String msg) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Shows the tutorial overlay on the first three radar openings. The "check_radar" counter in
     * the PROFILE_APP preferences is read now; 5 seconds later it is incremented and the overlay
     * fades over 700 ms and is hidden. At a count of 3 or more the overlay is hidden at once.
     */
    private void startTuto(View view) {
        imageViewTuto = (ImageView) view.findViewById(R.id.tuto_radar);

        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PROFILE_APP", Context.MODE_PRIVATE);

        if (sharedPreferences.getInt("check_radar", 0) < 3) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor;
                    editor = sharedPreferences.edit();
                    // The count is read again when the runnable runs, so it includes any
                    // increments made since scheduling.
                    editor.putInt("check_radar", sharedPreferences.getInt("check_radar", 0) + 1);
                    editor.commit();

                    Animation a = new AlphaAnimation(1.00f, 0.00f);
                    final int duration = 700;
                    a.setDuration(duration);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    imageViewTuto.startAnimation(a);
                    imageViewTuto.setVisibility(View.GONE);
                }
            }, DELAYED_TUTO);           //5 sec

        } else {
            imageViewTuto.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles compass mode from the menu item, only when an orientation sensor exists. Turning it
     * off unregisters the listener and attaches the swipe listener; turning it on does the
     * reverse. The flag flips last, after the branch has used its old value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, item.toString());
        // Handle item selection
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
            switch (item.getItemId()) {
                case R.id.compass: {
                    if (compass) {
                        mSensorManager.unregisterListener(this);
                        view.setOnTouchListener(gestureListener);
                        item.setIcon(R.drawable.ic_no_compass);
                    } else {
                        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                                SensorManager.SENSOR_DELAY_UI);
                        view.setOnTouchListener(null);
                        item.setIcon(R.drawable.ic_compass);
                    }
                    compass = !compass;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Swipe control of the heading when the compass is off. Each scroll event wraps mDegree back
     * into range and then adds mDeplacement, so a long drag turns the radar 2 degrees per event.
     * onDown returns true so the detector keeps receiving the gesture.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Direction comes from the total distance since the gesture started, not from the
            // per-event distanceX.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                // right to left swipe
                mDeplacement = 2f;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                // left to right swipe
                mDeplacement = -2f;
            }
            // The wrap happens before the step; for example mDegree -1 becomes 360, and a step of
            // -2 then gives 358.
            if (mDegree > 360)
                mDegree = 0f;
            else if (mDegree < 0f)
                mDegree = 360f;

            mDegree += mDeplacement;
            rotateImage();
            // false reports the scroll as not consumed, and the touch listener passes the
            // detector's result on.
            return false;
        }
    }
}
