/*
 * Shows one member's profile as two panels that take turns on screen: a presentation card, and a
 * detail view with a swipeable photo gallery whose top and bottom control bars slide away after a
 * delay or on a tap. onCreateView picks the profile to show, then getUI binds the views,
 * setInfoUserProfile fills them and wires the chat, radar, add and block buttons, and startTuto
 * plays a first-run hint. Add, block and report actions all go through startRequest, whose
 * onPostExecute updates the shared Me lists, the button icons and toasts. mAlertWizzList holds the
 * single wait dialog that each request opens and its result closes.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.GalleryViewPagerAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.CircleTransformation;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build instances with newInstance so the profile is set before onCreateView. Every view field
 * below stays null when no profile could be found, because getUI binds them only in that case.
 */
public class ProfileTab extends TrackedFragment {

    private static final String TAG = "ProfileTab";

    /**
     * Mirrors the last value passed to setMenuVisibility. The back-key handler switches panels
     * only while this is true, so a fragment whose menu is hidden does not consume the back key.
     */
    private Boolean visible = true;

    /* View */

    private RelativeLayout mDetailLayout;
    /**
     * Only one of this card and mDetailLayout is visible at a time. Tapping the profile picture
     * swaps to the detail view, and the back key swaps back.
     */
    private RelativeLayout mPresentationLayout;

    /* Menu profile */

    private TextView mDescription;
    private TextView mDistance;
    private TextView mNameInfo;
    private TextView mInterestedBy;
    private TextView mFriendsInCommon;

    private ImageView mImageRadar;
    private ImageView mImageAdd;
    private ImageView mImageChat;
    private ImageView mImageBlock;
    private ImageView mImageBlockedUser;

    /**
     * The one wait dialog currently on screen for a request. Each new request dismisses the old
     * one before replacing this reference, and onPostExecute dismisses it when the result arrives.
     */
    private AlertDialog mAlertWizzList;

    /* Menu presentation */

    private TextView mPresentationPseudo;
    private TextView mPresentationDistance;
    private TextView mPresentationLocation;
    private LinearLayout wizzlistCountContainer;
    private ImageView mPresentationProfile;
    private TextView mPresentationAbout;
    private TextView mPresentationRate;

    private ImageView mPresentationImageRadar;
    private ImageView mPresentationImageAdd;
    private ImageView mPresentationImageChat;
    private ImageView mPresentationImageBlock;
    private ImageView mPresentationBackground;


    /**
     * Hint image that startTuto slides and then fades out, and hides at once once the hint has
     * been seen.
     */
    private ImageView imageViewTuto;

    private CirclePageIndicator mIndicator;

    /* Page of image */
    private View controlsTopView;
    private View controlsView;
    private View contentView;

    /**
     * True while the gallery's control bars are on screen. changeVisibility writes it, and the tap
     * handler reads it to decide whether to show or hide the bars.
     */
    private Boolean displaying = true;
    /**
     * Shared holder of the signed-in user's profile, temporary profile and wish, zap and
     * conversation lists. This class both reads and changes it.
     */
    private Me me = Me.getInstance();

    /**
     * Set by newInstance or by the fallbacks in onCreateView. Most methods below dereference it
     * without a null check, so they run only after getUI has found a profile.
     */
    private UserProfile profile = null;

    /**
     * Pages through the profile's visible album in the detail view's ViewPager.
     */
    private GalleryViewPagerAdapter galleryViewPagerAdapter = null;

    /**
     * Filled on the background thread from the request bundle. Entries are overwritten, never
     * cleared, so keys left over from an earlier request stay in the map.
     */
    private HashMap<String, String> mParams = new HashMap<>();

    /**
     * The three request ids select the branch in both halves of startRequest, so each value must
     * differ from the others.
     */
    public static final int LOADER_ADD_TO_WISHLIST = 9999;
    private static final int LOADER_ADD_TO_ZAPLIST = 123123;
    private static final int LOADER_REPORT_USER = 345362342;


    /**
     * Delay in milliseconds before the hint is marked as seen and faded out: 4 s, counted from the
     * moment startTuto runs.
     */
    private static final int DELAYED_TUTO = 4000;

    /**
     * The profile is kept only in a field and not in the fragment arguments. An instance that the
     * framework rebuilds therefore starts with null, and onCreateView falls back to the profiles
     * held by Me.
     */
    public static ProfileTab newInstance(UserProfile profile) {
        ProfileTab fragment = new ProfileTab();
        fragment.profile = profile;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile_tab, container, false);

        // Fallback order: the given profile, then Me's temporary profile (openChat sets it), then
        // the user's own profile.
        if (profile == null) {
            profile = me.getTmpProfile();
        }

        if (profile == null) {
            profile = me.getProfile();
        }

        if (profile == null) {
            // Only asks for a reload. This pass still shows nothing, because getUI and
            // setInfoUserProfile both skip their work while profile is null.
            me.reloadProfile(getActivity());
        }

        getUI(rootView);

        setInfoUserProfile();

        // The controls start shown (displaying is true) and, once getUI has found them, hide by
        // themselves after AUTO_HIDE_DELAY_MILLIS, which is 5 s.
        if (profile != null)
            delayedHide(AUTO_HIDE_DELAY_MILLIS);

        // Runs whether or not a profile was found, so the layout must always contain the hint
        // image.
        startTuto(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();
        // The key listener fires only while the root view has focus, hence the focus calls that
        // come before it.
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back while the detail view is shown, and while this page is the visible
                        // menu, returns to the presentation card and consumes the key.
                        if (mPresentationLayout != null && mPresentationLayout.getVisibility() == View.GONE && visible) {
                            mDetailLayout.setVisibility(View.GONE);
                            mPresentationLayout.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    // Any other key, or back on the presentation card, is left to the activity.
                    return false;
                }
            });
        }

        // Tints the action bar only when Me's clicked position is negative. onPause always puts
        // back main_color.
        if (me.getPositionProfileClicked() < 0) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBar)));
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the action bar colour that onResume may have changed, whatever branch onResume
        // took.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_color)));
            }
        }
    }


    /**
     * Runs on the main thread. delayedHide cancels any pending run before it posts a new one, so
     * at most one hide is ever waiting.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            changeVisibility(false);
        }
    };

    /**
     * Binds every view only when a profile exists, and sets up the gallery: the adapter, tap
     * detection that toggles the control bars, and the page indicator.
     */
    private void getUI(View view) {
        if (profile != null) {
            /* Get presentation menu */
            mPresentationLayout = (RelativeLayout) view.findViewById(R.id.presentation);
            mPresentationBackground = (ImageView) mPresentationLayout.findViewById(R.id.presentationBackground);
            mPresentationPseudo = (TextView) mPresentationLayout.findViewById(R.id.presentationPseudo);
            mPresentationDistance = (TextView) mPresentationLayout.findViewById(R.id.presentationDistance);
            mPresentationProfile = (ImageView) mPresentationLayout.findViewById(R.id.profilePicture);
            mPresentationImageRadar = (ImageView) mPresentationLayout.findViewById(R.id.presentationImageRadar);
            mPresentationImageAdd = (ImageView) mPresentationLayout.findViewById(R.id.presentationImageAddFriend);
            mPresentationImageChat = (ImageView) mPresentationLayout.findViewById(R.id.presentationImageChat);
            mPresentationImageBlock = (ImageView) mPresentationLayout.findViewById(R.id.presentationImageBlock);
            mPresentationLocation = (TextView) mPresentationLayout.findViewById(R.id.presentationLocation);
            wizzlistCountContainer = (LinearLayout) mPresentationLayout.findViewById(R.id.wizzlist_count_container);
            mFriendsInCommon = (TextView) mPresentationLayout.findViewById(R.id.friends_in_common);
            mPresentationAbout = (TextView) mPresentationLayout.findViewById(R.id.presentationDescription);
            mPresentationRate = (TextView) mPresentationLayout.findViewById(R.id.presentationRate);
            mImageBlockedUser = (ImageView) mPresentationLayout.findViewById(R.id.blocked_user);

            /* Get detail menu */
            mDetailLayout = (RelativeLayout) view.findViewById(R.id.detailProfile);

            controlsTopView = mDetailLayout.findViewById(R.id.top_content_controls);
            controlsView = mDetailLayout.findViewById(R.id.fullscreen_content_controls);
            // Tapping the bottom controls hides both bars at once, without waiting for the
            // auto-hide.
            controlsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeVisibility(false);
                }
            });

            /* Get galery image */
            galleryViewPagerAdapter = new GalleryViewPagerAdapter(getActivity(), profile.getVisibleProfilePictureAlbum(), false);
            // The detail view's ViewPager. The fields below make it take touches and focus so the
            // gesture detector receives taps.
            contentView = mDetailLayout.findViewById(R.id.viewPager);
            ((ViewPager) contentView).setAdapter(galleryViewPagerAdapter);
            contentView.setClickable(true);
            contentView.setEnabled(true);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);

            // Only onSingleTapUp does anything; the other gesture callbacks return false or do
            // nothing.
            final GestureDetector tapGestureDetector = new GestureDetector(getActivity(), new TapGestureListener());
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result leaves unconsumed events, such as the down
                    // and move events of a swipe, to the ViewPager's own handling, so paging keeps
                    // working.
                    return tapGestureDetector.onTouchEvent(event);
                }
            });

            // Starts on the first picture, matching the adapter's first page.
            mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            mIndicator.setViewPager((ViewPager) contentView);
            mIndicator.setCurrentItem(0);

            /* Get detail menu profile */
            mNameInfo = (TextView) mDetailLayout.findViewById(R.id.nameInfo);
            mDistance = (TextView) mDetailLayout.findViewById(R.id.distance);
            mInterestedBy = (TextView) mDetailLayout.findViewById(R.id.interestedBy);
            mDescription = (TextView) mDetailLayout.findViewById(R.id.description);
            mImageChat = (ImageView) mDetailLayout.findViewById(R.id.imageChat);
            mImageRadar = (ImageView) mDetailLayout.findViewById(R.id.imageRadar);
            mImageAdd = (ImageView) mDetailLayout.findViewById(R.id.imageAddFriend);
            mImageBlock = (ImageView) mDetailLayout.findViewById(R.id.imageBlock);
        }
    }

    /**
     * Fills both panels from profile and sets each action button's icon and listener from Me's
     * lists. It needs getUI to have run and me.getProfile() to be non-null.
     */
    private void setInfoUserProfile() {
        if (profile != null) {
            // Pseudos are compared to spot the user's own profile. Distance, the top controls and
            // every action icon are then hidden, since none of them apply to oneself.
            if (profile.getPseudo().equals(me.getProfile().getPseudo())) {
                mDistance.setVisibility(View.GONE);
                controlsTopView.setVisibility(View.GONE);
                mPresentationImageAdd.setVisibility(View.GONE);
                mPresentationImageRadar.setVisibility(View.GONE);
                mPresentationImageChat.setVisibility(View.GONE);
                mPresentationImageBlock.setVisibility(View.GONE);
                mImageBlockedUser.setVisibility(View.GONE);
                mPresentationDistance.setVisibility(View.GONE);
                mFriendsInCommon.setVisibility(View.GONE);

                // Only when the user is not male does the wish-list counter open the woman
                // wish-list screen. Otherwise the container gets no click listener here.
                if (!me.getProfile().getIsMale()) {
                    wizzlistCountContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "on woman wizzlist click");
                            MainActivity activity = (MainActivity) getActivity();
                            activity.displayView(FRAGMENT.WOMAN_WIZZLIST);
                        }
                    });
                }
            } else {
                mDistance.setVisibility(View.VISIBLE);
                controlsTopView.setVisibility(View.VISIBLE);
            }


            // When the profile-list screen is the checked item, the background image is dropped
            // from the card.
            if (me.getItemChecked() == FRAGMENT.PROFILE_LIST.getValue()) {
                mPresentationBackground.setVisibility(View.GONE);
            }

            /* Set presentation menu */
            mPresentationPseudo.setText(profile.getPseudo() + ", " + profile.getAge().toString());
            mPresentationDistance.setText(profile.getDistanceString());
            // Picasso is called only with an attached activity and a non-empty picture URL, so the
            // circle avatar stays as laid out otherwise.
            if (getActivity() != null && profile.getProfilePicture().getUrl() != null && !profile.getProfilePicture().getUrl().isEmpty()) {
                Picasso.with(getActivity()).load(profile.getProfilePicture().getUrl()).transform(new CircleTransformation()).into(mPresentationProfile);
            }

            // The avatar is the way into the detail view; the back-key handler in onResume is the
            // way out.
            mPresentationProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresentationLayout.setVisibility(View.GONE);
                    mDetailLayout.setVisibility(View.VISIBLE);
                }
            });

            // Empty strings stand in when there is no position, which forces the fallback below.
            String city = "";
            String country = "";
            if (profile.getPosition() != null) {
                city = profile.getPosition().getCity();
                country = profile.getPosition().getCountry();
            }

            // City and country are used only when both are non-empty. Example: city "Lyon" with an
            // empty country shows getLocation() instead.
            if (country.length() == 0 || city.length() == 0) {
                mPresentationLocation.setText(profile.getLocation());
            } else {
                mPresentationLocation.setText(city + ", " + country);
            }
            mPresentationAbout.setText(Html.fromHtml(profile.getDescription()));
            // The description is still set, but the view is hidden when its raw text is empty.
            if (profile.getDescription().length() == 0) {
                mPresentationAbout.setVisibility(View.GONE);
            }
            // Example: a count of 12 shows "+12".
            mPresentationRate.setText("+" + profile.getCount());

            // The detail view starts hidden, so the presentation card is what appears first.
            mDetailLayout.setVisibility(View.GONE);

            mNameInfo.setText(getDesc());
            // The user's own profile hides mDistance above, so its distance text is not set.
            if (!profile.getPseudo().equals(me.getProfile().getPseudo())) {
                mDistance.setText(profile.getDistanceString());
            }
            mInterestedBy.setText(interestedBy());
            mFriendsInCommon.setText(getResources().getText(R.string.friends_in_common) + " " + profile.getFriendsInCommon());
            mDescription.setText(profile.getDescription());

            /* Chat */
            mImageChat.setOnClickListener(new ChatClickListener());
            mPresentationImageChat.setOnClickListener(new ChatClickListener());
            mImageRadar.setOnClickListener(new RadarClickListener());
            mPresentationImageRadar.setOnClickListener(new RadarClickListener());

            /* Hide radar when the distance is above 0.5 or zero */
            if (profile.getDistance() > 0.5 || profile.getDistance() == 0) {
                // Example: a distance of 0.3 keeps both radar icons, while 0.8 or exactly 0 hides
                // them.
                mImageRadar.setVisibility(View.GONE);
                mPresentationImageRadar.setVisibility(View.GONE);
            }

            /* Add friend */
            if (!me.getWishList().containsKey(profile.getUsername()) && !me.getConversations().containsKey(profile.getUsername())) {
                // Listeners are attached only when the username is in neither the wish list nor
                // the conversations. Otherwise the grey icons are shown and no add listener is set
                // in this pass.
                mImageAdd.setOnClickListener(new AddClickListener());
                mPresentationImageAdd.setOnClickListener(new AddClickListener());
                if (profile.getIsMale()) {
                    mImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_blue));
                    mPresentationImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_blue_full));
                } else {
                    mImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_pink));
                    mPresentationImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_pink_full));
                }
            } else {
                mImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_none));
                mPresentationImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_none_full));
            }

            /* Block user */
            mImageBlock.setOnClickListener(new BlockClickListener());
            // Block listeners are always attached, because the same dialog both blocks and
            // unblocks. Only the icons depend on the zap list.
            mPresentationImageBlock.setOnClickListener(new BlockClickListener());
            if (me.getZapList().contains(profile.getUsername())) {
                mImageBlockedUser.setVisibility(View.VISIBLE);
                mImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unblock));
                mPresentationImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unblock_full));
            } else {
                mImageBlockedUser.setVisibility(View.GONE);
                mImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_block));
                mPresentationImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_block_full));
            }
        }
    }

    /**
     * Opens the block-or-report form. Its OK button either toggles the user in the zap list or
     * sends a report with a reason code and comment, then shows the wait dialog.
     */
    private void blockUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.block_or_report));

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.block_form, null, false);

        final RadioButton blockRadio = (RadioButton) view.findViewById(R.id.block_radio);

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.report_layout);
        final RadioButton insults = (RadioButton) view.findViewById(R.id.report_insult);
        final RadioButton racism = (RadioButton) view.findViewById(R.id.report_racism);
        final RadioButton idTheft = (RadioButton) view.findViewById(R.id.report_id_theft);
        final RadioButton spam = (RadioButton) view.findViewById(R.id.report_spam);
        final RadioButton porn = (RadioButton) view.findViewById(R.id.report_porn);
        final RadioButton creepy = (RadioButton) view.findViewById(R.id.report_creepy);

        final TextView otherComment = (TextView) view.findViewById(R.id.report_comment);

        // If already blocked -> DEBLOCK
        if (me.getZapList().contains(profile.getUsername())) {
            blockRadio.setText(getResources().getString(R.string.unblock));
        } else {
            blockRadio.setText(getResources().getString(R.string.block));
        }
        // Choosing block hides the report reasons and comment. Unchecking it shows them again.
        blockRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout.setVisibility(View.GONE);
                    otherComment.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    otherComment.setVisibility(View.VISIBLE);
                }
            }
        });
        
        builder.setView(view);
        // A placeholder listener only creates the button. The real handler is attached after
        // show().
        builder.setPositiveButton(getActivity().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The handler is replaced after show(), because getButton needs a shown dialog. Replacing
        // it also stops the dialog from closing by itself, so a failed check below can keep the
        // form open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to the zap-list request. The report branch switches the id.
                int idLoader = LOADER_ADD_TO_ZAPLIST;
                Bundle bundle = new Bundle();
                bundle.putString("NAME", profile.getUsername());
                if (blockRadio.isChecked()) {
                    // The action is chosen from the current zap list: remove if the user is
                    // listed, add if not.
                    if (me.getZapList().contains(profile.getUsername())) {
                        bundle.putString("ACTION", "remove");
                    } else {
                        bundle.putString("ACTION", "add");
                    }
                } else {
                    idLoader = LOADER_REPORT_USER;
                    bundle.putString("ACTION", "report");
                    bundle.putString("ID", profile.getId().toString());

                    // Each reason radio maps to a fixed code from 0 to 5, and -1 means none is
                    // checked. Example: spam checked sends CODE "3".
                    Integer code = -1;
                    if (insults.isChecked()) {
                        code = 0;
                    } else if (racism.isChecked()) {
                        code = 1;
                    } else if (idTheft.isChecked()) {
                        code = 2;
                    } else if (spam.isChecked()) {
                        code = 3;
                    } else if (porn.isChecked()) {
                        code = 4;
                    } else if (creepy.isChecked()) {
                        code = 5;
                    }
                    // A report needs a checked reason or a comment that is not blank. Example: no
                    // reason and a comment of "   " trims to length 0, so a toast appears, the
                    // form stays open and focus moves to the comment.
                    if (code == -1 && otherComment.getText().toString().trim().length() == 0) {
                        showToast(getResources().getString(R.string.reason_cant_be_null));
                        otherComment.requestFocus();
                        return;
                    }
                    bundle.putString("CODE", code.toString());
                    bundle.putString("COMMENT", otherComment.getText().toString());
                }

                // The form is closed only after the request has started, and the wait dialog then
                // takes its place.
                startRequest(idLoader, bundle);
                dialog.dismiss();

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.wishlist));
                alert.setMessage(getResources().getString(R.string.wait));
                final ProgressBar progressBar = new ProgressBar(getActivity());
                alert.setView(progressBar);
                alert.setCancelable(true);
                // Only one wait dialog is tracked, so any earlier one is closed before the
                // reference is overwritten.
                if (mAlertWizzList != null) {
                    mAlertWizzList.dismiss();
                }

                mAlertWizzList = alert.create();
                mAlertWizzList.show();
            }
        });
    }

    // Show toast information.
    private void showToast(String msg) {
        // Toasts are skipped when the fragment is detached, since there is then no context to show
        // them in.
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Used on both add icons, but attached only when the user is not yet in the wish list or
     * conversations.
     */
    private class AddClickListener implements View.OnClickListener {

        public void onClick(View v) {
            addFriendPopUp();
        }
    }

    /**
     * Switches the main activity to the radar screen, and only while the fragment is attached.
     */
    private class RadarClickListener implements View.OnClickListener {

        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity != null) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.displayView(FRAGMENT.RADAR);
            }
        }
    }

    private class ChatClickListener implements View.OnClickListener {

        public void onClick(View v) {
            openChat();
        }
    }

    private class BlockClickListener implements View.OnClickListener {

        public void onClick(View v) {
            blockUser();
        }
    }

    /**
     * Only single taps are acted on. Every other callback returns false or does nothing, which
     * leaves swipes to the ViewPager.
     */
    private class TapGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here means the detector does not claim the down event, so the pager
            // still receives it.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Toggles the bars. When they come back, a fresh auto-hide is scheduled, so they
            // disappear again after 5 s unless tapped.
            changeVisibility(!displaying);

            if (displaying) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Time in milliseconds the control bars stay up before mHideRunnable hides them.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 5000;

    /**
     * Removing first restarts the countdown. Example: a tap at 0 s and another at 3 s hide the
     * bars at 8 s, not at 5 s.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Slides the top bar up and the bottom bar down by their own heights to hide them, and back to
     * 0 to show them. The parameter shadows the visible field. Nothing happens when the fragment
     * is detached.
     */
    private void changeVisibility(boolean visible) {
        if (getActivity() != null) {
            int mControlsTopHeight = 0;
            int mControlsHeight = 0;
            // Uses the platform's short animation duration, so the slide matches system
            // animations.
            int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Heights are read only when hiding. Showing always goes back to translation 0.
            if (!visible) {
                mControlsTopHeight = controlsTopView.getHeight();
                mControlsHeight = controlsView.getHeight();
            }
            displaying = visible;

            // Example: a top bar 120 px tall moves to -120, out of view above, while a bottom bar
            // 96 px tall moves to +96, out of view below.
            controlsTopView.animate().translationY(visible ? 0 : -mControlsTopHeight).setDuration(mShortAnimTime);
            controlsView.animate().translationY(visible ? 0 : mControlsHeight).setDuration(mShortAnimTime);
        }
    }


    /**
     * Stores this profile as Me's temporary profile, the same value onCreateView reads first,
     * before switching to the chat screen.
     */
    private void openChat() {
        if (getActivity() != null) {
            me.setTmpProfile(profile);
            Log.d("PROFILE", me.getTmpProfile().getUsername());
            ((MainActivity)getActivity()).displayView(FRAGMENT.CHAT_CHAT);
        }
    }

    /**
     * Asks for confirmation first. Only "yes" calls addUserToWishList, while "no" just closes the
     * dialog.
     */
    private void addFriendPopUp() {
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
            alert.setTitle(profile.getPseudo());
            alert.setMessage(mainActivity.getResources().getString(R.string.add_to_wishlist));
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    addUserToWishList(profile);
                }
            });
            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();
        }
    }

    /**
     * Example: pseudo "neo", age 25 and location "Lyon" give "neo, 25, Lyon".
     */
    private String getDesc() {
        return profile.getPseudo() + ", " + profile.getAge() + ", " + profile.getLocation();
    }

    private String aboutMe() {
        return "About " + profile.getPseudo() + ":";
    }

    /**
     * Builds a sentence from three string resources: he or she, then is, then a man or a woman,
     * all picked by getIsMale.
     */
    private String sexInfo() {
        return (profile.getIsMale() ? getResources().getString(R.string.he) : getResources().getString(R.string.she)) + " " + getResources().getString(R.string.is) + " " + (profile.getIsMale() ? getResources().getString(R.string.a_man) : getResources().getString(R.string.a_woman));
    }

    /**
     * Returns null when the pseudo is null, and an empty string when neither interest flag is set.
     * Otherwise it is the gendered prefix plus the wanted sexes. Example: a male profile with both
     * flags gives interested_by_man, woman, and, man, joined by spaces.
     */
    private String interestedBy() {
        String tmp = "";

        if (profile.getPseudo() == null) {
            tmp = null;
        } else if (profile.getFilterMe().getInterestedPlusFemale() || profile.getInterested_plus_male()) {
            if (profile.getIsMale()) {
                tmp += getResources().getString(R.string.interested_by_man);
            } else {
                tmp += getResources().getString(R.string.interested_by_woman);
            }
            if (profile.getFilterMe().getInterestedPlusFemale() && profile.getInterested_plus_male()) {
                tmp += " " + getResources().getString(R.string.woman) + " " + getResources().getString(R.string.and) + " " + getResources().getString(R.string.man);
            } else if (profile.getFilterMe().getInterestedPlusFemale()) {
                tmp += " " + getResources().getString(R.string.woman);
            } else if (profile.getInterested_plus_male()){
                tmp += " " + getResources().getString(R.string.man);
            }
        }
        return tmp;
    }
    /**
     * Returns null when the pseudo or the relationship is missing. Otherwise it is pseudo, the
     * "is" string and the relationship in lower case.
     */
    private String relationshipInfo() {
        if (profile.getPseudo() != null && profile.getRelationship() != null) {
            return profile.getPseudo() + " " + getResources().getString(R.string.is) + " " + profile.getRelationship().toLowerCase();
        }
        return null;
    }

    /**
     * Starts the add request and at once disables both add icons and greys them, so a second tap
     * cannot send the request again. onPostExecute restores them if the add does not succeed.
     */
    public void addUserToWishList(UserProfile user) {
        Bundle bundle = new Bundle();
        bundle.putString("NAME", user.getUsername());
        bundle.putString("ACTION", "add");

        startRequest(LOADER_ADD_TO_WISHLIST, bundle);
        mImageAdd.setClickable(false);
        mImageAdd.setImageResource(R.drawable.ic_add_none);
        mPresentationImageAdd.setClickable(false);
        mPresentationImageAdd.setImageResource(R.drawable.ic_add_none_full);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.wishlist));
        builder.setMessage(getResources().getString(R.string.wait));
        final ProgressBar progressBar = new ProgressBar(getActivity());
        builder.setView(progressBar);
        builder.setCancelable(true);
        // As in blockUser, any wait dialog already shown is closed before it is replaced.
        if (mAlertWizzList != null) {
            mAlertWizzList.dismiss();
        }
        mAlertWizzList = builder.create();
        mAlertWizzList.show();
    }

    /**
     * doInBackground runs off the UI thread and only copies bundle values into mParams.
     * onPostExecute runs on the UI thread and applies the JSON result for the request id.
     */
    public void startRequest(final int id, final Bundle args) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {

                switch (id) {

                    case LOADER_ADD_TO_WISHLIST:
                        mParams.put("NAME", args.getString("NAME"));
                        mParams.put("ACTION", args.getString("ACTION"));
                    case LOADER_ADD_TO_ZAPLIST:
                        mParams.put("NAME", args.getString("NAME"));
                        mParams.put("ACTION", args.getString("ACTION"));
                    case LOADER_REPORT_USER:
                        mParams.put("ID", args.getString("ID"));
                        mParams.put("CODE", args.getString("CODE"));
                        mParams.put("COMMENT", args.getString("COMMENT"));
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject data) {
                // A null result means the server could not be reached. In that case the else
                // branch shows a toast and closes the wait dialog.
                if (data != null) {
                    switch (id) {
                        case LOADER_ADD_TO_WISHLIST:
                            // This branch, like the other two, calls dismiss on mAlertWizzList
                            // without a null check. It relies on the request method having created
                            // the wait dialog first.
                            mAlertWizzList.dismiss();
                            if (data.optInt("success", 0) == 1) {
                                if (data.has("result")) {
                                    try {
                                        Activity activity = getActivity();
                                        if (activity != null) {

                                            // On success the server's result object becomes a
                                            // UserProfile that is handed to the main activity's
                                            // wish list.
                                            UserProfile user = new UserProfile(data.getJSONObject("result"));
                                            MainActivity mainActivity = (MainActivity) activity;
                                            mainActivity.addUserToWishList(user);
                                            mImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_none));
                                            mPresentationImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_none_full));
                                            showToast(getResources().getString(R.string.member_added_to_wishlist));
                                        }
                                        // This break leaves the switch on success, so the restore
                                        // code below runs only on failure, on a missing result or
                                        // on a JSON error.
                                        break;
                                    } catch (JSONException e) {
                                        Log.d(TAG, e.toString());
                                    }
                                }
                            }

                            // Undoes what addUserToWishList did: both icons become clickable again
                            // and get back the colour for the profile's sex.
                            mImageAdd.setClickable(true);
                            mPresentationImageAdd.setClickable(true);
                            if (profile.getIsMale()) {
                                mImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_blue));
                                mPresentationImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_blue_full));
                            } else {
                                mImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_pink));
                                mPresentationImageAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_pink_full));
                            }

                            break;

                        case LOADER_ADD_TO_ZAPLIST:
                            // The returned name, not the one that was sent, decides what changes.
                            // A success with no name changes nothing.
                            mAlertWizzList.dismiss();
                            if (data.optInt("success", 0) == 1) {
                                String name = data.optString("name", null);
                                if (name == null) {
                                    break;
                                }
                                // Success toggles the name in the zap list. Adding it also plays
                                // the block sound.
                                if (me.getZapList().contains(name)) {
                                    me.getZapList().remove(name);
                                    showToast(getResources().getString(R.string.user_unblocked));
                                } else {
                                    me.getZapList().add(name);
                                    showToast(getResources().getString(R.string.user_blocked));
                                    MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sound_block);
                                    mp.start();
                                }
                            } else if (data.optInt("error", 0) == 13) {
                                // Error code 13 adds the name to the local list and error 14
                                // removes it, so the list follows the server even when the request
                                // itself fails.
                                me.getZapList().add(data.optString("name", null));
                            } else if (data.optInt("error", 0) == 14) {
                                me.getZapList().remove(data.optString("name", null));
                            } else {
                                // Any other error leaves both the list and the icons as they were.
                                break;
                            }

                            // The icons are redrawn from the updated list, so they always show
                            // whether the returned name is listed now.
                            if (me.getZapList().contains(data.optString("name", null))) {
                                mImageBlockedUser.setVisibility(View.VISIBLE);
                                mImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unblock));
                                mPresentationImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unblock_full));
                            } else {
                                mImageBlockedUser.setVisibility(View.GONE);
                                mImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_block));
                                mPresentationImageBlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_block_full));
                            }

                            break;
                        case LOADER_REPORT_USER:
                            // A report changes no local state. Only a success or error toast is
                            // shown.
                            mAlertWizzList.dismiss();
                            if (data.optInt("success", 0) == 1) {
                                showToast(getResources().getString(R.string.report_sent));
                            } else {
                                showToast(getResources().getString(R.string.error));
                            }

                            break;
                    }
                } else {
                    // The toast needs an attached activity. The dismiss is guarded because no wait
                    // dialog may have been created.
                    if (getActivity() != null) {
                        showToast(getResources().getString(R.string.server_unavailable));
                    }
                    if (mAlertWizzList != null) {
                        mAlertWizzList.dismiss();
                    }
                }
            }
        }.execute();
    }

    /**
     * Keeps the framework's menu-visibility call and also stores the value for the back-key check
     * in onResume.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        this.visible = visible;
    }

    /**
     * Start tuto
     * @param view view container.
     */
    private void startTuto(View view) {
        // The hint plays only while the saved counter is below 1, and the counter is raised at the
        // 4 s mark. If the fragment goes away before that, the hint plays again next time.
        imageViewTuto = (ImageView) view.findViewById(R.id.tuto_drag_menu);

        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PROFILE_APP", Context.MODE_PRIVATE);

        if (sharedPreferences.getInt("check_profile", 0) < 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // At 1 s the hint slides 400 px to the right over 2 s.
                    TranslateAnimation anim = new TranslateAnimation(0, 400, 0, 0);
                    anim.setDuration(2000);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewTuto.getLayoutParams();
                            // A TranslateAnimation moves only the drawing and not the layout, so
                            // the margin is shifted by the same 400 px to keep the hint where the
                            // slide ended.
                            params.leftMargin = params.leftMargin + 400;
                            imageViewTuto.setLayoutParams(params);
                        }

                    });
                    imageViewTuto.startAnimation(anim);
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Marks the hint as seen by adding one to the counter. commit() writes it
                    // synchronously before the fade starts.
                    editor.putInt("check_profile", sharedPreferences.getInt("check_profile", 0) + 1);
                    editor.commit();

                    // A 700 ms fade is started on the hint, which is also set GONE at once.
                    Animation fade = new AlphaAnimation(1, 0);
                    fade.setDuration(700);
                    fade.setAnimationListener(new Animation.AnimationListener() {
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
                    imageViewTuto.startAnimation(fade);
                    imageViewTuto.setVisibility(View.GONE);
                }
            }, DELAYED_TUTO);
        } else {
            // The hint has already been seen, so it is hidden without playing.
            imageViewTuto.setVisibility(View.GONE);
        }
    }
}
