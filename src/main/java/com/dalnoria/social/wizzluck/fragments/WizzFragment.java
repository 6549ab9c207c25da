/*
 * Shows a radar of nearby users, with pins turned toward the heading the user faces.
 * loadNearByUsers sends a request through NearByDailyLuckManager, and the result comes back on the
 * EventBus as OnLoadNearByDailyLuckListEvent. onEvent sorts the list and calls initPlaceMarks,
 * which makes one hidden pin view per usable profile. updateRadar then places each pin that falls
 * in the current angle window and inside the slider's range. setupPins runs after a short delay
 * and merges overlapping pins into NearByGroup clusters that open a profile dialog when tapped.
 * The heading comes from the orientation sensor in compass mode, or from horizontal drags
 * otherwise, and the shared lists, the group map and the degree fields tie these steps together.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.constants.App;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.events.OnLoadNearByDailyLuckListEvent;
import com.dalnoria.social.wizzluck.events.OnUserRemovedEvent;
import com.dalnoria.social.wizzluck.managers.NearByDailyLuckManager;
import com.dalnoria.social.wizzluck.managers.NotificationHelper;
import com.dalnoria.social.wizzluck.managers.RadarManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.model.NearByGroup;
import com.dalnoria.social.wizzluck.model.Position;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.requests.NearByRequest;
import com.dalnoria.social.wizzluck.ui.WizzGLSurfaceView;
import com.dalnoria.social.wizzluck.utils.CircleTransformation;
import com.dalnoria.social.wizzluck.utils.Point;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class WizzFragment extends RoboFragment implements SensorEventListener {

    /**
     * Largest finger movement, in pixels on either axis, between ACTION_DOWN and ACTION_UP that
     * still counts as a tap on a pin.
     */
    private static final float CLICK_ACTION_THRESHOLD = 300;

    @InjectView(R.id.sb_distance)
    SeekBar sbDistance;

    @InjectView(R.id.iv_compass)
    ImageView ivCompass;

    @InjectView(R.id.fl_gl_container)
    FrameLayout flGlContainer;

    @Inject
    NearByDailyLuckManager mNearByDailyLuckManager;

    @Inject
    private SensorManager mSensorManager;

    @Inject
    RadarManager mRadarManager;

    @Inject
    NotificationHelper mNotificationManager;

    @Inject
    private TutorialManager tutorialManager;

    @InjectView(R.id.al_pins_container)
    private AbsoluteLayout radarLayout;

    private View rootView;

    /**
     * Held statically, so getInstance hands back the same fragment object on every call.
     */
    private static WizzFragment instance;
    public static final String TAG = "WizzFragment";
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Radar range in meters, taken from the slider's progress. It keeps 500 until the user first
     * moves the slider, because setupDistanceController sets progress 250 before the listener is
     * attached.
     */
    private int distanceRadar = 500;
    /**
     * -111 marks "no reading yet"; orientation azimuth values lie in 0..360, so a real reading
     * never equals it.
     */
    private float currentSensorDegree = -111;

    public static final int MAX_DISTANCE = 500;
    Me me = Me.getInstance();

    /**
     * Profiles that got a pin in initPlaceMarks. Each one is inserted at index 0, so with
     * me.getNearBy sorted by ascending distance this list runs farthest first.
     */
    private List<UserProfile> userRadar = new ArrayList<>();
    private List<UserProfile> topUserList = new ArrayList<>();

    private Handler mHandler = new Handler();
    private Toast toastDistance = null;
    /**
     * Size of radarLayout, read lazily in rotateImage. Before layout these stay 0 and are read
     * again on the next rotation.
     */
    private int width = 0, half_width = 0, height = 0;
    /**
     * mDegree is the heading, from the sensor or from drags; currentDegree is its negation, used
     * to calibrate pin angles; mDeplacement is the last drag step in degrees.
     */
    private float mDeplacement = 20, currentDegree = 0, mDegree = 0;
    private Point point = new Point();
    /**
     * True while setupPins runs; during that time addPinByUSerProfile repositions pins without
     * forcing them visible.
     */
    private boolean isExecutingCluster = false;
    private WizzGLSurfaceView wizzGLSurfaceView;
    private GestureDetector gestureDetector;
    private PinProfileDialogFragment dialogFragment;
    private Toolbar toolbar;


    /**
     * Creates the fragment lazily on first use.
     */
    public static WizzFragment getInstance() {
        if (instance == null) {
            instance = new WizzFragment();
        }
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the guarded register in onResume, so no events are delivered while the
        // fragment is stopped.
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // rootView is kept because findId and addPinByUSerProfile look pin ids up in it.
        return rootView = inflater.inflate(R.layout.fragment_wizz, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. The gesture detector and GL view exist before any touch, the slider
        // is set up before initPlaceMarks reads the range, and cached pins are drawn before the
        // fresh request's reply arrives in onEvent.
        showTutorial();
        setupGestureDetector();
        setupGlView();
        setupDistanceController();
        initPlaceMarks();
        loadNearByUsers();
        setupIvCompass();

        MainActivity activity = (MainActivity) getActivity();
        toolbar = activity.getToolbar();

        initToolBar();
    }

    private void showTutorial() {
        tutorialManager.showTutorialIfNeeded(TutorialTypes.WIZZ, null);
    }

    private void setupGestureDetector() {
        // Fed only from touchScrollRootViewListener, and only while compass mode is off.
        gestureDetector = new GestureDetector(getActivity(), new LookForUsersByTouch());
        radarLayout.setOnTouchListener(touchScrollRootViewListener);
    }

    private void setupGlView() {
        // Pauses and drops any previous GL view, so a recreated view replaces the old one in the
        // container instead of stacking.
        if (wizzGLSurfaceView != null) {
            wizzGLSurfaceView.onPause();
            wizzGLSurfaceView = null;
        }

        wizzGLSurfaceView = new WizzGLSurfaceView(getContext());
        flGlContainer.removeAllViews();
        flGlContainer.addView(wizzGLSurfaceView);
    }

    /**
     * Recolours the toolbar title and turns off the navigation drawer toggle while this screen is
     * shown.
     */
    private void initToolBar() {
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.title_wizz)).setTextColor(getResources().getColor(R.color.counter_text_color));
        }

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchNavigationDrawerToggle(false);
        }
    }

    private void setupIvCompass() {
        ivCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wizzGLSurfaceView != null) {
                    // Toggles between compass heading and drag heading, then updates the icon to
                    // match.
                    wizzGLSurfaceView.setEnabledUseGyro(!wizzGLSurfaceView.isEnabledUseGyro());
                    switchCompassEnabled();
                }
            }
        });
    }

    private void switchCompassEnabled() {
        if (wizzGLSurfaceView != null) {
            // The icon always mirrors the GL view's current gyro flag.
            ivCompass.setImageResource(wizzGLSurfaceView.isEnabledUseGyro() ? R.drawable.ic_compass : R.drawable.ic_no_compass);
        }
    }

    @Override
    public void onResume() {
        setHasOptionsMenu(true);
        super.onResume();

        // Skips registering when already registered, since this can run again without an onStop in
        // between.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        if (wizzGLSurfaceView != null) {
            wizzGLSurfaceView.onResume();
            switchCompassEnabled();
        }
        // Paired with unregisterSensorManager in onPause, so sensor updates only arrive while the
        // fragment is resumed.
        registerSensorManager();
    }

    @Override
    public void onPause() {
        setHasOptionsMenu(false);
        super.onPause();

        if (wizzGLSurfaceView != null) {
            wizzGLSurfaceView.onPause();
        }
        unregisterSensorManager();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wizz_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_notification:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showNotificationFragment();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupDistanceController() {
        // Tints the bar and the thumb. The thumb tint is applied only from API 16 on, where
        // getThumb is available.
        sbDistance.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seek_bar_distance_color_progress), PorterDuff.Mode.MULTIPLY);
        sbDistance.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.seek_bar_distance_color_progress), PorterDuff.Mode.MULTIPLY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sbDistance.getThumb().setColorFilter(getResources().getColor(R.color.seek_bar_distance_color_progress), PorterDuff.Mode.SRC_ATOP);
        }
        // Range 0..500 meters, starting at the middle, 250.
        sbDistance.setMax(MAX_DISTANCE);
        sbDistance.setProgress(MAX_DISTANCE / 2);
        sbDistance.incrementProgressBy(1);
        sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // map in meter
                userProfileGroups = null;
                distanceRadar = progress;
                // Keeps the range at least 1 meter, so getSize and getTopMargin never receive a
                // zero range.
                if (distanceRadar == 0) distanceRadar = 1;
                // Cancels the previous toast, so fast slider moves show only the newest value.
                if (toastDistance != null) toastDistance.cancel();
                toastDistance = Toast.makeText(getActivity(), String.valueOf(distanceRadar) + " " + getResources().getString(R.string.short_meters), Toast.LENGTH_LONG);
                toastDistance.show();
                updateRadar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // ON start
                initPlaceMarks();
                Log.v("eff", "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // stop
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupPins();
                    }
                }, 50);

            }
        });
    }

    private void updateRadar() {

        if (me.getLocation() != null) {
            if (userProfileGroups != null && !userProfileGroups.isEmpty()) {
                for (Map.Entry<Integer, NearByGroup> pair : userProfileGroups.entrySet()) {
                    final NearByGroup nearByGroup = pair.getValue();
                    if (nearByGroup.getUserProfiles() != null) {
                        for (UserProfile userProfile : nearByGroup.getUserProfiles()) {
                            addPinByUSerProfile(userProfile);
                        }
                    }
                }
            } else {
                for (UserProfile userProfile : userRadar) {
                    addPinByUSerProfile(userProfile);
                }
            }

        }

    }

    private void addPinByUSerProfile(UserProfile userProfile){
        // getDistance is in kilometers, so 0.2 becomes 200 meters.
        Double distance = userProfile.getDistance() * 1000; // pass to meters
        final Position position = userProfile.getPosition();
        if (position != null) {
            Integer id = userProfile.getIdLayout();

            // Only non-negative layout ids are looked up.
            if (id >= 0) {
                RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(id);
                if (relativeLayout != null) {
                    Double angle = mRadarManager.getDegreesAzimuth(position);
                    angle = mRadarManager.calibrateAngle(currentDegree, angle);
                    double appAngle = angle;
                    // Folds calibrated angles above 310 down by 310, so the visible window is
                    // (310, 360) plus [0, 50). For example 320 becomes 10 and is shown, 310 stays
                    // 310 and is hidden, and 200 is hidden.
                    if (appAngle > 310) {
                        appAngle = appAngle - 310;
                    }
                    // Distance gets a 20% margin. At a 500 m range, 0.3 km gives 360 and is shown,
                    // while 0.45 km gives 540 and is hidden.
                    if ((appAngle < 50) && userProfile.getDistance() * 1.2 * 1000 < distanceRadar) {

                        Integer size = mRadarManager.getSize(distanceRadar, distance.intValue());
                        if (!isExecutingCluster) relativeLayout.setVisibility(View.VISIBLE);
                        // AbsoluteLayout positions come only from LayoutParams, so the pin is
                        // removed and re-added with new ones to move it.
                        radarLayout.removeView(relativeLayout);
                        point = mRadarManager.angleToPoint(point, angle);
                        // Define the layout parameters
                        AbsoluteLayout.LayoutParams paramsRelative = new AbsoluteLayout.LayoutParams(size, size, mRadarManager.getLeftMargin(width, half_width, point) - size / 2, mRadarManager.getTopMargin(height, distanceRadar, point, distance.intValue()) - size);
                        radarLayout.addView(relativeLayout, paramsRelative);
                    } else {
                        relativeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void rotateImage() {
        // Dimensions are read once they are nonzero, so rotation before the first layout keeps
        // retrying.
        if (width == 0 || height == 0) {
            width = radarLayout.getWidth();
            half_width = width / 2;
            height = radarLayout.getHeight();
        }
        currentDegree = -mDegree;
        updateRadar();

    }

    private void registerSensorManager() {

        if (mSensorManager != null) {
            // Uses the orientation sensor at UI rate; values[0] is the azimuth used as the
            // heading.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensorManager() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // ignore changes smaller than 2 degrees after the first reading
        if (currentSensorDegree != -111 && Math.abs(event.values[0] - currentSensorDegree) < 2) {
            return;
        }

        currentSensorDegree = event.values[0];

        if (wizzGLSurfaceView != null && wizzGLSurfaceView.isEnabledUseGyro()){

            // tmp ends up as mDegree minus the rounded reading, made positive when below 1. For
            // example, mDegree 90 and reading 120 give -30, then 30, which is above 0.7, so
            // mDegree becomes 120.
            Float tmp = (float) Math.round(event.values[0]);
            tmp = mDegree - tmp;

            if (tmp < 1) {
                tmp = -tmp;
            }

            if (tmp > 0.7) {
                mDegree = Math.round(event.values[0]);
            }

            // Runs on every accepted reading in compass mode, even when mDegree did not change.
            rotateImage();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initPlaceMarks() {

        Calendar calendar = Calendar.getInstance();
        // Incremented before each findId, so the first id tried is 2.
        Integer nextId = 1;
        radarLayout.removeAllViews();
        userRadar.clear();
        if (me.getLocation() == null) {
            mNotificationManager.showToastCenter(getResources().getString(R.string.location_not_detect));
        } else {
            if (me.getProfile().getFilterMe().getVisible()) {
                // reset pins in other view.
                for (UserProfile userProfile : me.getNearBy()) {
                    // Clears the group flag on every nearby profile, so clustering starts fresh.
                    userProfile.setHasGroup(false);
                }
                userProfileGroups = null;
                for (UserProfile userProfile : me.getNearBy()) {
                    // ignore the profiles that not have any lastLogin or distance
                    if (((userProfile.getPosition() != null) && !(userProfile.getDistance() > 0.5)) && userProfile.getLastLogin() != null &&
                            (calendar.getTime().getTime() - userProfile.getLastLogin().getTime() <= App.TIME_ELAPSE_MILLISECONDS) &&
                            (userProfile.getFilterMe() == null || userProfile.getFilterMe().getVisible())) {


                        userRadar.add(0, userProfile);

                        View view = View.inflate(getActivity(), R.layout.layout_placemark, null);
                        // view the placemark

                        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
                        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

                        // view the shadow
                        View viewShadow = View.inflate(getActivity(), R.layout.layout_shadow, null);
                        RelativeLayout layoutShadow =  (RelativeLayout) viewShadow.findViewById(R.id.relative_layout_shadow);



                        // set ids
                        nextId++;
                        // Each kept profile takes three ids, for the pin layout, its image and its
                        // shadow. They are stored on the profile so later code finds the views by
                        // id.
                        nextId = findId(nextId);
                        userProfile.setIdLayout(nextId);
                        relativeLayout.setId(nextId);

                        nextId++;
                        nextId = findId(nextId);
                        userProfile.setIdPlaceMark(nextId);
                        imageView.setId(nextId);

                        nextId++;
                        nextId = findId(nextId);
                        userProfile.setIdShadow(nextId);
                        layoutShadow.setId(nextId);

                        if (getActivity() != null && userProfile.getProfilePicture() != null && userProfile.getProfilePicture().getUrl() != null) {

                            Picasso.with(getActivity())
                                    .load(userProfile.getProfilePicture().getUrl())
                                    .transform(new CircleTransformation())
                                    .into(imageView);
                        }

                        // Placeholder 100 by 100 size; updateRadar gives each pin its real size
                        // and position.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                        // 100 is approximately the width

                        radarLayout.addView(viewShadow, params);
                        radarLayout.addView(relativeLayout, params);

                        // Pins start hidden; updateRadar shows only those inside the angle window
                        // and range.
                        viewShadow.setVisibility(View.INVISIBLE);
                        relativeLayout.setVisibility(View.INVISIBLE);


                    }

                }

            }

            // Runs only when a location exists, placing the new pins right away.
            rotateImage();
        }
    }

    private synchronized void setupPins() {

        isExecutingCluster = true;

        if (me.getLocation() == null) {
            mNotificationManager.showToastCenter(getResources().getString(R.string.location_not_detect));
        } else {
            // The map is created only when absent; slider changes and initPlaceMarks reset it to
            // null.
            if (userProfileGroups == null) userProfileGroups = new HashMap<>();
            if (me.getProfile().getFilterMe().getVisible()) {
                for (final UserProfile userProfile : userRadar) {
                    final RelativeLayout relativeLayout = (RelativeLayout) radarLayout.findViewById(userProfile.getIdLayout());
                    if (relativeLayout != null) {
                        // get X, Y from relativeLayout
                        int[] locationContainer = new int[2];
                        relativeLayout.getLocationInWindow(locationContainer);
                        NearByGroup nearByGroup = findBesidePins(userProfile);

                        userProfileGroups.put(relativeLayout.getId(), nearByGroup);
                        final View profilesCountContainer = relativeLayout.findViewById(R.id.rl_group_count_container);
                        final TextView tvProfilesCount = (TextView) relativeLayout.findViewById(R.id.tv_profiles_count);

                        // The count badge is shown only for groups with more than one profile.
                        if (!nearByGroup.isOneUser()) {
                            profilesCountContainer.setVisibility(View.VISIBLE);
                            tvProfilesCount.setText(String.valueOf(nearByGroup.getUserProfiles().size()));
                        }

                        // add touch listener that opens the group on click
                        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                            private float actionDownX = 0.0f, actionDownY = 0.0f;

                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        actionDownX = event.getX();
                                        actionDownY = event.getY();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        float actionUpdX = event.getX();
                                        float actionUpdY = event.getY();
                                        if (isClick(actionDownX, actionUpdX, actionDownY, actionUpdY)) {
                                            actionShowProfileForGroup(userProfileGroups.get(relativeLayout.getId()).getUserProfiles());
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                        // Pins that updateRadar hid as out of range or out of the angle window
                        // stay hidden.
                        if (relativeLayout.getVisibility() != View.GONE)
                            relativeLayout.setVisibility(View.VISIBLE);

                    }
                }
            }
            isExecutingCluster = false;
        }
    }

    /**
     * Example: down at (10,10) and up at (200,350) gives dy = 340, which is above 300, so this is
     * not a click.
     */
    private boolean isClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHOLD
                || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    // Groups the pins that overlap the given one and removes their views from the radar.
    private NearByGroup findBesidePins(UserProfile currentUser) {

        NearByGroup nearByGroup = new NearByGroup();

        nearByGroup.addUserProfile(currentUser);
        double currentRadius = getRadius(currentUser);
        for (int i = 0; i < userRadar.size(); i++) {

            UserProfile userProfile = userRadar.get(i);
            if (currentUser != userProfile && !userProfile.isHasGroup()) {
                double radius = getRadius(userProfile);
                double distance = getDistanceBetweenCenters(currentUser, userProfile);
                double ratio;
                if (radius > currentRadius) {
                    ratio = Math.pow(radius, 2.0) / Math.pow(currentRadius, 2.0);
                } else {
                    ratio = Math.pow(currentRadius, 2.0) / Math.pow(radius, 2.0);
                }
                if (distance <= ((currentRadius + radius) * ratio) / 3) {
                    nearByGroup.addUserProfile(userProfile);
                    // remove view for not show.
                    radarLayout.removeView(radarLayout.findViewById(userProfile.getIdLayout()));
                }
            }
        }

        return nearByGroup;
    }

    private double getDistanceBetweenCenters(UserProfile currentUser, UserProfile userProfile) {
        // Plain Euclidean distance between the two pins' centres in window coordinates.
        return Math.sqrt(Math.pow(getCenterOfPin(currentUser)[0] - getCenterOfPin(userProfile)[0], 2.0) + Math.pow((getCenterOfPin(currentUser)[1] - getCenterOfPin(userProfile)[1]), 2.0));
    }

    private int[] getCenterOfPin(UserProfile currentUser) {

        int[] centerLocation = new int[2];
        // Centre is the window position plus half the view's width and height.
        RelativeLayout relativeLayout = (RelativeLayout) radarLayout.findViewById(currentUser.getIdLayout());

        // get X, Y from relativeLayout
        int[] locationContainer = new int[2];
        relativeLayout.getLocationInWindow(locationContainer);

        int heightFinal = locationContainer[1] + (relativeLayout.getHeight() / 2);
        int widthFinal = locationContainer[0] + (relativeLayout.getWidth() / 2);
        // set location on screen
        centerLocation[0] = widthFinal;
        centerLocation[1] = heightFinal;

        return centerLocation;
    }

    private double getRadius(UserProfile currentUser) {


        RelativeLayout relativeLayoutCurrent = (RelativeLayout) radarLayout.findViewById(currentUser.getIdLayout());

        // get X, Y from relativeLayout
        int[] locationContainerCurrent = new int[2];
        relativeLayoutCurrent.getLocationInWindow(locationContainerCurrent);

        int heightCurrent = locationContainerCurrent[1] + (relativeLayoutCurrent.getHeight() / 2);
        double radius = Math.sqrt(Math.pow(0.0, 2.0) + Math.pow((locationContainerCurrent[1] - heightCurrent), 2.0));
        return radius;
    }

    // Moves the id forward past ids already used in the root view.
    private int findId(Integer nextId) {
        View view = rootView.findViewById(nextId);
        while (view != null) {
            view = rootView.findViewById(nextId++);
        }

        return nextId;
    }

    private void actionShowProfileForGroup(List<UserProfile> userProfiles) {
        // Ignores null or empty groups. The dialog is kept in a field so OnUserRemovedEvent can
        // dismiss it.
        if (userProfiles != null && !userProfiles.isEmpty()) {
            dialogFragment = new PinProfileDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_profile_list_key", (Serializable) userProfiles);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getFragmentManager(), "profile_view_dialog");
        }
    }

    /**
     * Null means no clustering is active. updateRadar then places every pin in userRadar one by
     * one; otherwise it walks group members.
     */
    private Map<Integer, NearByGroup> userProfileGroups = null;

    public void onEvent(OnLoadNearByDailyLuckListEvent loadNearBuyListEvent) {

        if (loadNearBuyListEvent.isSuccess() && loadNearBuyListEvent.getPageType() == PageType.NEAR_BY) {
            me.getNearBy().clear();
            topUserList.clear();
            userRadar.clear();

            me.setNearBy(loadNearBuyListEvent.getUsers());
            Collections.sort(me.getNearBy(), new Comparator<UserProfile>() {
                @Override
                public int compare(UserProfile lhs, UserProfile rhs) {
                    return lhs.getDistance().compareTo(rhs.getDistance());

                }
            });


            if (me.getLocation() != null) {
                initPlaceMarks();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupPins();
                    }
                }, 500);


            }

            initPinsAfterUpdate();

            // reload the near by users after 30 seconds
            new CountDownTimer(30000L, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    loadNearByUsers();
                }
            }.start();

        }


    }

    private void initPinsAfterUpdate() {
    }

    public void onEvent(OnUserRemovedEvent event) {
        // Closes the profile dialog that a pin tap opened.
        dialogFragment.dismiss();
    }

    private void loadNearByUsers() {
        // The count and distance come from Me's static settings and the blocked-view flag from the
        // current user; the reply arrives as OnLoadNearByDailyLuckListEvent.
        mNearByDailyLuckManager.getNearByUsers(new NearByRequest(String.valueOf(Me.getNumberNearby()), String.valueOf(Me.getDistanceNearby()), me.getViewBlocked()));
    }

    /**
     * In drag mode, touches go both to the GL view and to the gesture detector that turns drags
     * into heading changes; in compass mode touches are not consumed.
     */
    private View.OnTouchListener touchScrollRootViewListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;

            if (wizzGLSurfaceView != null && !wizzGLSurfaceView.isEnabledUseGyro()) {

                wizzGLSurfaceView.onTouchEvent(event);
                result = gestureDetector.onTouchEvent(event);
            }

            return result;
        }
    };

    /**
     * onDown clears the last event, so the first scroll of a drag moves nothing. Each later scroll
     * turns the horizontal movement since the previous scroll into degrees: 50 px to the right
     * lowers mDegree by 5.
     */
    public class LookForUsersByTouch extends GestureDetector.SimpleOnGestureListener {

        private MotionEvent event2Last = null;

        @Override
        public boolean onDown(MotionEvent e) {
            event2Last = null;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The wrap to 0..360 happens before the step is subtracted, so mDegree can sit
            // slightly outside that range until the next scroll.
            if (mDegree > 360) {
                mDegree = 0;
            } else if (mDegree < 0) {
                mDegree = 360;
            }

            mDeplacement = calcDeplacement(event2Last, e2);
            mDegree = mDegree - mDeplacement;

            // MotionEvent.obtain keeps a copy that stays valid for the next scroll's step.
            event2Last = MotionEvent.obtain(e2);

            rotateImage();
            return false;
        }

        private float calcDeplacement(MotionEvent e1, MotionEvent e2) {
            MotionEvent event = e1 == null ? e2 : e1;
            return (e2.getX() - event.getX()) * 0.1f;
        }
    }
}
