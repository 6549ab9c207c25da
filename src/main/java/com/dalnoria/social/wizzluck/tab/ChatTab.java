/*
 * Shows and drives the chat screen for one conversation with the user held in Me's temporary
 * profile. onViewCreated reads that user, finds the views, opens the XMPP conversation through the
 * ChatXmppSmack singleton and installs listeners. onResume and onStop add and remove this fragment
 * as observer of Me and of the conversation, send the active and gone chat states, and restore or
 * save a draft per user. Typed text drives the composing, paused and inactive states. Sending goes
 * through ChatXmppSmack, with a server push request when the partner is offline, and loaders send
 * read and delete requests to the server.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.MessageAdapter;
import com.dalnoria.social.wizzluck.chat.AttachedPanelManager;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.interfaces.OnImageToTransferListChanged;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.managers.WizzAudioManager;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.utils.Action;
import com.dalnoria.social.wizzluck.utils.CircleTransformation;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.ShakeEventManager;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import roboguice.inject.InjectView;

/**
 * Serves as Observer of Me and the open Conversation, as loader callbacks for the read and delete
 * requests, and as listener for shake events; these callbacks all work on the view fields filled
 * by getUI, so they rely on onViewCreated having run first.
 */
public class ChatTab extends TrackedFragment implements Observer, LoaderManager.LoaderCallbacks<JSONObject>, ShakeEventManager.ShakeListner {

    private static final String TAG = "ChatTab";

    private ListView mListView;
    private TextView mNewMessageSend;
    private TextView mPlaceHolderListView;
    private EditText mMessage;
    private MessageAdapter mAdapter;
    private MainActivity activity;
    private AlertDialog mAlertWizzList;
    private ImageView languageFR;
    private ImageView languageEN;
    private ImageView closePopup;

    /**
     * Shared singleton holding the current profile, the conversations keyed by user name, the
     * block list and the auth token that every request below reads.
     */
    private Me me = Me.getInstance();

    private View rootView;

    private String username; // The user we're speaking to.
    private ChatXmppSmack mChatXmppSmack = ChatXmppSmack.getInstance();
    private Toolbar toolbar;
    private Boolean isTyping = false; // Boolean if the user is currently typing
    private static final String SYSTEM_CHAT = "wizzluck";
    private static final int TYPING_DELAY = 10000; // Stop sending "Typing" when no message sent for 10 secs
    private GifImageView gifImageView;
    private View footerView;
    private ImageView imageViewFooter;
    private ImageView imageView;

    /**
     * Carries the delayed paused-state callbacks posted by the text watcher; it is separate from
     * mHandler, which only hides the typing footer.
     */
    private Handler handler = new Handler();
    /**
     * True when the partner is in Me's block list; a blocked chat gets no text watcher or send
     * listener and shows a toast on each resume.
     */
    private Boolean blocked = false;
    /**
     * One map reused by every server request in this fragment, so keys put for an earlier push,
     * read or delete request stay in it for later ones.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Unsent text per partner, saved in onStop and put back in onResume; setRetainInstance keeps
     * this map across configuration changes.
     */
    private HashMap<String, String> draft = new HashMap<>();
    /**
     * Last message handed to sendNotification or deleteMessage; both the push task and
     * onCreateLoader read it after it is set.
     */
    private MessageContent message;
    private ShakeEventManager mShakeEventManager;
    /**
     * Armed by the shake button through unlockShakeOption and cleared by the popup close button or
     * by the random-sentence task, so one arming yields at most one sentence request.
     */
    private Boolean isShaking = false;
    /**
     * Language code, "en" or "fr", sent with the random-sentence request and switched by the two
     * flag images.
     */
    private String language = "en";

    /**
     * Loader IDs must differ from each other. restartLoader replaces the loader under an ID, so
     * onCreateLoader runs, and a request is sent, on every call.
     */
    private static final int LOADER_DELETE_MESSAGE = 123543245;
    private static final int LOADER_READ_MESSAGE = 542564321;

    @Inject
    WizzAudioManager wizzAudioManager;
    @Inject
    TutorialManager tutorialManager;
    @Inject
    WizzChatManager chatManager;
    @Inject
    IntentManager intentManager;
    @Inject
    AttachedPanelManager attachedPanelManager;

    @InjectView(R.id.shake_button)
    ImageView shakeButton;

    @InjectView(R.id.input_panel)
    LinearLayout mInputPanel;

    private View shakePopup;
    /**
     * Semi-transparent gray tint marks the flag that is not chosen; the fully transparent tint
     * marks the chosen one.
     */
    private int gray = Color.argb(150,150,150,150);
    private int transparent = Color.argb(0,0,0,0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Attaches Picture Panel to the activities and handles user click on shake button
        attachedPanelManager.init(mInputPanel, getChildFragmentManager());

        setupActionBarElements();
        showTutorial();

        Log.d(TAG,"on Create start");

        // Used to retain ChatTab state when the screen flip
        setRetainInstance(true);

        // Link the chat manager to the chat singleton
        mChatXmppSmack.setChatManager(chatManager);
        // Get the main activity
        activity = (MainActivity) getActivity();
        // Kept for initToolBar and onStop, which change the toolbar title and icon while the chat
        // is shown.
        toolbar = activity.getToolbar();
        // if the user set the main profile only

        if (me == null || me.getTmpProfile() == null) {
            // Without a temporary profile there is no partner to chat with, so the profile screen
            // is shown instead.
            activity.displayView(FRAGMENT.PROFILE);
        }

        if(me.getTmpProfile() != null) {
            // A null user name is replaced by an empty string, so the later equals and split calls
            // on username do not fail.
            username = me.getTmpProfile().getUsername();

            if(username == null)
                username = "";

            attachedPanelManager.setUserNameTo(username);
        }

        // Checked before listeners are set, because a blocked partner leaves the input without its
        // text watcher and send handler.
        blocked = me.getZapList().contains(username);
        Log.d(TAG,username + "");

        mChatXmppSmack.setContext((MainActivity) getActivity());

        // Must run before startConversation and setUI, which use mNewMessageSend, shakePopup, the
        // footer and the list found here.
        getUI(rootView);

        startConversation(username);
        setUI();

        // The system account cannot be answered, so the attached panel is blocked and the message
        // field disabled.
        if(username.equals(SYSTEM_CHAT)) {
            attachedPanelManager.block();
            mMessage.setEnabled(false);
        }

        // Only warns; the rest of the setup still runs when Me reports no connection.
        if(!me.getConnected())
            showToast(getResources().getString(R.string.no_network));

        // In a blocked chat the send button keeps only what startConversation set, and typing
        // sends no chat states.
        if(!blocked)
            setListeners();

        // initialise shake event manager
        mShakeEventManager = new ShakeEventManager();
        mShakeEventManager.init(getActivity());
        mShakeEventManager.setListener(this);

        Log.d(TAG,"on Create end");
    }

    /**
     * Setup the action bar
     */
    private void setupActionBarElements() {

        // Turns off the navigation drawer toggle while the chat is shown; other activity types are
        // left alone.
        if(getActivity() != null && getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).switchNavigationDrawerToggle(false);
    }

    /**
     * Show tutorial the first time the user opens the chat screen
     */
    private void showTutorial() {

        // The chat tutorial is anchored to the shake button of the attached panel, so it needs
        // attachedPanelManager.init to have run first.
        tutorialManager
                .showTutorialIfNeeded(TutorialTypes.CHAT, attachedPanelManager.getShakeButton());
    }

    /**
     * On create options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.activity_profile_menu, menu);
    }

    /**
     * On option menu selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The earth action opens the notification screen of MainActivity instead of acting on
            // the chat.
            case R.id.action_earth:
                ((MainActivity) getActivity()).showNotificationFragment();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Get the UI (Listview, buttons, etc)
     *
     * @param rootView
     */
    private void getUI(View rootView) {
        Log.d(TAG,"getUI start");

        mListView = (ListView) rootView.findViewById(R.id.listChat);

        mPlaceHolderListView = (TextView) rootView.findViewById(R.id.place_holder_chat_list);
        // The edited message
        mMessage = (EditText) rootView.findViewById(R.id.message_field);

        // The send button of a message
        mNewMessageSend = (TextView) rootView.findViewById(R.id.send_button);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so it can be handed to ListView.addFooterView; it holds the
        // typing gif and the partner's avatar.
        footerView = inflater.inflate(R.layout.footer_view_chat, null, false);

        if (footerView != null) {
            gifImageView = (GifImageView) footerView.findViewById(R.id.composing);
            imageViewFooter = (ImageView) footerView.findViewById(R.id.profilePicture);
        }

        shakePopup = rootView.findViewById(R.id.shake_popup);
        languageFR = (ImageView) rootView.findViewById(R.id.language_fr);
        languageEN = (ImageView) rootView.findViewById(R.id.language_en);
        closePopup = (ImageView) rootView.findViewById(R.id.close_popup);

        Log.d(TAG,"getUI end");
    }

    /**
     * Set the UI
     */
    private void setUI() {
        Log.d(TAG,"setUI start");
        // The shake popup starts hidden and is only shown by unlockShakeOption.
        shakePopup.setVisibility(View.GONE);

        attachedPanelManager.setOnShakeButtonClickedCallback(onShakeButtonClickedCallback);

        // If a conversation exists
        if (me.getConversations().get(username) != null) {

            // Get the adapter of this conversation
            mAdapter = new MessageAdapter(activity, username, this, wizzAudioManager, intentManager);
            // Enable clickable button to send the message

            mNewMessageSend.setClickable(true);

            // Loads the partner's profile picture, cut to a circle, into the avatar shown next to
            // the typing indicator.
            Picasso.with(getActivity())
                    .load(me.getTmpProfile().getProfilePicture().getUrl())
                    .transform(new CircleTransformation())
                    .into(imageViewFooter);

            // The footer stays hidden until update receives a composing state for this partner.
            footerView.animate();
            footerView.setVisibility(View.GONE);
            imageViewFooter.setVisibility(View.GONE);
            gifImageView.setVisibility(View.GONE);

            // The footer is added before setAdapter, which older platform versions require for
            // list footers.
            mListView.addFooterView(footerView);

            // Set the adapter
            mListView.setAdapter(mAdapter);

            // The placeholder text is shown by the list whenever the adapter has no rows.
            mListView.setEmptyView(mPlaceHolderListView);

            // The initial language follows the app's language resource: with "en" the French flag
            // is grayed, otherwise the English flag is grayed and "fr" is used.
            if (getResources().getString(R.string.language).equals("en")) {
                languageFR.setColorFilter(gray);
                language = "en";
            } else {
                languageEN.setColorFilter(gray);
                language = "fr";
            }

            // Each flag click clears the tint on itself, grays the other flag and sets language
            // for the next random-sentence request.
            languageFR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    languageEN.setColorFilter(gray);
                    languageFR.setColorFilter(transparent);
                    language = "fr";
                }
            });

            languageEN.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    languageFR.setColorFilter(gray);
                    languageEN.setColorFilter(transparent);
                    language = "en";
                }
            });

            // Closing the popup also disarms the shake, so a later shake gesture does nothing
            // until the button is pressed again.
            closePopup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shakePopup.setVisibility(View.GONE);
                    isShaking = false;
                }
            });
            Log.d(TAG,"setUI end");
        }
    }

    /**
     * Set the listeners (Swipe, others buttons, etc)
     */
    private void setListeners() {
        Log.d(TAG,"setListeners start");

        mMessage.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The send button is colored as active and the hint-like italic style is dropped
                // as soon as the trimmed text is non-empty.
                setSendButtonColor(!s.toString().trim().isEmpty());
                mMessage.setTypeface(null, (s.toString().trim().isEmpty()) ? Typeface.ITALIC : Typeface.NORMAL);

                // Text that trims to empty, for example only spaces, resets isTyping and sends the
                // inactive state.
                if (s.toString().trim().length() == 0) {

                    mNewMessageSend.setClickable(true);
                    isTyping = false;
                    // Set the state to inactive
                    mChatXmppSmack.setState(ChatState.inactive, username);
                } else {

                    // Composing is sent once per typing burst: isTyping stays true until the
                    // delayed callback or an empty field resets it.
                    if (!isTyping) {

                        if (s.toString().trim().length() != 0)
                            mNewMessageSend.setClickable(true);

                        // Set the state to composing
                        mChatXmppSmack.setState(ChatState.composing, username);
                        isTyping = true;
                    }

                    // Each non-empty change schedules a callback that, 10000 ms later, sends
                    // paused and resets isTyping, so the next keystroke after that sends composing
                    // again.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Set the state to paused (stop composing)
                            mChatXmppSmack.setState(ChatState.paused, username);
                            isTyping = false;
                        }

                    }, TYPING_DELAY);

                }
            }

            public void afterTextChanged(Editable s) {}
        });

        // The send handler sends the typed text, if any, and then any queued images on the same
        // click.
        mNewMessageSend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // --- Button send a message --- //

                // Si il y a des caracteres dans le message edité

                if (mMessage.getText() != null && mMessage.getText().length() > 0) {

                    MessageContent msg = new MessageContent(mMessage.getText().toString(), true, MessageType.TEXT);
                    msg.setRead(true);

                    // Clearing the field fires the text watcher with empty text, which sends
                    // inactive and resets isTyping before active is sent just below.
                    mMessage.getText().clear();

                    // A push request is made only when ChatXmppSmack reports the send succeeded
                    // and the partner's profile is marked offline.
                    if (mChatXmppSmack.sendMessage(username, msg) && !(me.getTmpProfile().getConnected())) {

                        message = msg;
                        sendNotification();

                    }

                    // Set the state to active (typing stopped)
                    mChatXmppSmack.setState(ChatState.active, username);
                }

                // Queued images are sent even when the text field was empty, so one click can send
                // pictures alone.
                if(!mChatXmppSmack.isImageTransferListEmpty())
                    mChatXmppSmack.sendImage(username);
            }
        });

        // The photo count callback changes the send button color, which has to happen on the UI
        // thread, hence runOnUiThread.
        mChatXmppSmack.setOnImageToTransferListChanged(new OnImageToTransferListChanged() {

            @Override
            public void onPhotoCountChanged(final int count) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        setSendButtonColor(count > 0);
                    }
                });
            }
        });
        Log.d(TAG,"setListeners end");
    }

    /**
     * Change the send button text color depending on its status - active or not
     *
     * @param status
     */
    private void setSendButtonColor(boolean status) {

        // Active state uses the background_video color and inactive uses text_color_info.
        mNewMessageSend.setTextColor(getResources().getColor(status ? R.color.background_video
                : R.color.text_color_info));
    }

    /**
     * Calls SendMessage service to notify that the user wants to chat.
     */
    private void sendNotification() {
        Log.d(TAG,"sendNotification start");
        // The request is made in doInBackground because loadInBackground performs the network call
        // synchronously.
        AsyncTask<Void, Void, Void> sendNotification = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                RequestLoader requestLoader;

                // Push an intent to the user
                params.put("REQUEST", "message");
                params.put("NAME", username);
                params.put("MESSAGE", message.getContent());

                Log.d(TAG, "PUSH MESSAGE" + message);


                requestLoader = new RequestLoader(activity, Action.sendMessage, me.getToken(), params);
                requestLoader.loadInBackground();

                return null;
            }
        };

        sendNotification.execute();
        Log.d(TAG,"sendNotification end");
    }

    /**
     * Call LoaderManager to delete the message <b>m</b> from the server DB.
     *
     * @param m The message to delete
     */
    public void deleteMessage(MessageContent m) {

        LoaderManager loaderManager = getLoaderManager();

        if (loaderManager != null) {

            // The field must be set before restartLoader, because onCreateLoader reads message to
            // build the delete parameters; restartLoader makes a new request for every delete.
            message = m;
            loaderManager.restartLoader(LOADER_DELETE_MESSAGE, null, this);
        }
    }

    /**
     * Call LoaderManager to read the conversation <b>username</b> from the server DB.
     */
    private void readMessage() {

        // Only acts when a conversation with this partner exists and still has unread messages, so
        // repeated calls from update send no extra requests.
        LoaderManager loaderManager = getLoaderManager();

        if (loaderManager != null && me.getConversations().get(username) != null
                && (me.getConversations().get(username)).isMessagesNotRead()) {

            // The messages are marked read locally first, so the conversation no longer reports
            // unread ones when the next update arrives.
            if ((me.getConversations().get(username)).getLastMessage() != null)
                (me.getConversations().get(username)).getLastMessage().setRead(true);

            (me.getConversations().get(username)).readAllMessages();

            // restartLoader makes onCreateLoader build a new read request each time this is
            // reached.
            loaderManager.restartLoader(LOADER_READ_MESSAGE, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume start");

        // Me keeps a reference to this fragment while it is visible; onStop clears it.
        me.setChatTab(this);
        Activity tmpActivity = getActivity();

        if (tmpActivity != null)
            activity = (MainActivity) tmpActivity;

        if (blocked) {
            showToast(me.getTmpProfile().getPseudo() + " " + getResources().getString(R.string.is_blocked));
        }
        Log.d(TAG,"onResume 1");
        // Presence is asked from the XMPP layer on each resume and copied into both the temporary
        // profile and the conversation's profile, which sendMessage's push check reads.
        Boolean presence = mChatXmppSmack.isConnected(username);

        if(me.getTmpProfile() != null)
            me.getTmpProfile().setConnected(presence);

        if (me.getConversations() != null && me.getConversations().get(username) != null
                && me.getConversations().get(username).getUserProfile() != null)
            me.getConversations().get(username).getUserProfile().setConnected(presence);

        Log.d(TAG,"onResume 2");

        // The conversation observer is added only if the conversation already exists;
        // setChatObserver covers one created later.
        if (me.getConversations() != null) {

            Conversation conversation = me.getConversations().get(username);

            if (conversation != null)
                conversation.addObserver(this);
        }

        me.addObserver(this);
        mShakeEventManager.register();
        // Announces the active state on each resume; onStop sends gone to match.
        mChatXmppSmack.setState(ChatState.active, username);
        Log.d(TAG,"onResume 3");

        // Restores the draft saved for this partner in onStop, or empties the field when none was
        // saved.
        if(draft != null && draft.get(username) != null)
            mMessage.setText(draft.get(username));
        else
           mMessage.setText("");
        Log.d(TAG,"onResume 4");

        if (activity != null) {

            // The toolbar is changed only when an activity is attached, since initToolBar loads an
            // image through it.
            initToolBar();
            Log.d(TAG,"onResume end");
        }
    }

    /**
     * Initialise the toolbar image
     */
    private void initToolBar() {

        // Replaces the app title with the partner's round picture and first name; onStop puts the
        // app title back.
        if(toolbar != null) {
            imageView = (ImageView) toolbar.findViewById(R.id.icon_toolbar);
            imageView.setVisibility(View.VISIBLE);

            if(me.getTmpProfile().getProfilePicture().getUrl() != null)
                Picasso.with(getActivity())
                    .load(me.getTmpProfile().getProfilePicture().getUrl())
                    .transform(new CircleTransformation())
                    .into(imageView);

            TextView titleWizz = (TextView) toolbar.findViewById(R.id.title_wizz);
            titleWizz.setTypeface(Typeface.DEFAULT);
            ((TextView) toolbar.findViewById(R.id.title_wizz)).setTextSize(25f);
            ((TextView) toolbar.findViewById(R.id.title_wizz)).setTextColor(getResources().getColor(R.color.second_color));
            ((TextView) toolbar.findViewById(R.id.title_wizz)).setText(me.getTmpProfile().getFirstName());
            ((TextView) toolbar.findViewById(R.id.title_luck)).setText("");
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        Log.d(TAG,"onPause start");

        // Undoes the registrations of onResume in reverse: Me's chat tab reference, both
        // observers, the chat state and the shake listener.
        me.setChatTab(null);

        if (me.getConversations().get(username) != null)
            (me.getConversations().get(username)).deleteObserver(this);

        me.deleteObserver(this);

        mChatXmppSmack.setState(ChatState.gone, username);
        mShakeEventManager.unregister();

        // Hides the toolbar icon that initToolBar made visible.
        imageView.setVisibility(View.GONE);
        Log.d(TAG,"onPause 1");
        if (activity != null) {

            // The unsent text is saved under the partner's name so the next onResume for the same
            // partner restores it.
            if (draft != null)
                draft.put(username, mMessage.getText().toString());
            Log.d(TAG,"onPause 2");
            if(toolbar != null) {

                TextView titleWizz = (TextView) toolbar.findViewById(R.id.title_wizz);
                TextView titleLuck = (TextView) toolbar.findViewById(R.id.title_luck);

                if (titleWizz != null) {

                    // Restores the two-part app title, the first part in the harlow font from
                    // assets at size 30.
                    Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/harlow.ttf");
                    titleWizz.setTypeface(font);
                    titleWizz.setText("Wizz");
                    titleWizz.setTextSize(30f);
                }

                if(titleLuck != null) {

                    titleLuck.setText("Luck");
                }
            }

            Log.d(TAG,"onPause 3");

            closeKeyboard();
            Log.d(TAG,"onPause end");
        }
    }

    /**
     * Start a conversation with the user <b>username</b>.
     * If the server is not available, the send button only shows
     * a "server unavailable" toast.
     *
     * @param username The user we want to start a conversation with
     */
    public void startConversation(String username) {

        Log.d(TAG,"start");

        // Adds the partner, with the chat resource appended, to the roster on a background thread,
        // since it is a network call.
        AsyncTask<Void, Void, String> addRosterTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                mChatXmppSmack.addRoster(username + Me.getChatResource(), username, "NearBy");

                return null;
            }
        };

        addRosterTask.execute();

        // When the XMPP layer cannot open the conversation, the send button is switched to only
        // show a server unavailable toast.
        if (!mChatXmppSmack.startConversation(username)) {

            Log.d(TAG, "start conv with " + username);

            mNewMessageSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showToast(getString(R.string.server_unavailable));
                }
            });
        }

        // Runs even when opening failed, so unread messages already stored are still marked read.
        readMessage();
        Log.d(TAG,"end");
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {


        RequestLoader loader = null;

        // Builds the request for the loader ID given to restartLoader; both cases add to the
        // shared params map and use Me's token.
        switch (id) {

            case LOADER_DELETE_MESSAGE:

                // A delete is identified by the message date plus sender and receiver: for a
                // message of mine, FROM is my XMPP user name and TO the partner; for a received
                // one the two swap.
                params.put("MESSAGE_DATE", Long.toString(message.getDate()));
                params.put("MESSAGE_FROM", message.getMe() ? me.getXmppusername() : username);
                params.put("MESSAGE_TO", message.getMe() ? username : me.getXmppusername());

                loader = new RequestLoader(activity, Action.deleteMessage, me.getToken(), params);

                break;

            case LOADER_READ_MESSAGE:

                // Read the conversation from read by me of another user
                params.put("CONVERSATION", username + Me.getChatResource());

                loader = new RequestLoader(activity, Action.readMessage, me.getToken(), params);

                break;

            // Unknown IDs return a null loader.
            default:

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // A successful answer needs no further action for either request; only a null result shows
        // the error toast.
        if (loader != null && data != null) {

            switch (loader.getId()) {

                default:

                    break;
            }

        } else {

            showToast("Unable to access the server");
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    /**
     * Show a customized toast
     *
     * @param message
     */
    private void showToast(String message) {

        // Skips the toast when no activity is attached.
        if (activity != null) {

            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void update(Observable observable, Object object) {
        Log.d(TAG,"update start");

        // Message and conversation notifications refresh the list, hide the typing footer and mark
        // new messages read; a String notification names a user whose chat state changed.
        if (object instanceof MessageContent || object instanceof Conversation) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Without an adapter, which setUI creates only when the conversation exists,
                    // nothing is refreshed.
                    if (mAdapter != null) {

                        mAdapter.notifyDataSetChanged();
                        footerView.animate();
                        footerView.setVisibility(View.GONE);
                        imageViewFooter.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.GONE);

                        readMessage();
                    }
                }
            });

        } else if (object instanceof String) {

            String name = ((String) object);

            // Compares only the part before the chat resource, so a name with the resource suffix
            // matches the same name without it; split treats the resource as a regular expression.
            if (name.split(Me.getChatResource())[0].equals(username.split(Me.getChatResource())[0])) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Conversation conversation = me.getConversations().get(username);

                        // The footer shows while the partner's state is composing.
                        if(conversation != null && conversation.getState().equals(ChatState.composing)) {

                            footerView.animate();
                            footerView.setVisibility(View.VISIBLE);
                            imageViewFooter.setVisibility(View.VISIBLE);
                            gifImageView.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Any other state hides the footer after HIDE_TYPING_DELAY; removing
                            // the pending hide first leaves only the latest one queued.
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.postDelayed(mRunnable, HIDE_TYPING_DELAY);
                        }
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        Log.d(TAG,"update end");
    }

    public MessageAdapter getMessageAdapter() {
        return mAdapter;
    }

    /**
     * 4000 ms, so the typing footer stays 4 seconds after the partner stops composing.
     */
    private static final int HIDE_TYPING_DELAY = 4000;
    private Handler mHandler = new Handler();
    /**
     * Hides the footer, avatar and gif together, the same way update does when a message arrives.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            footerView.animate();
            footerView.setVisibility(View.GONE);
            imageViewFooter.setVisibility(View.GONE);
            gifImageView.setVisibility(View.GONE);
        }
    };

    /**
     * Close the keyboard
     */
    public void closeKeyboard() {

        // Uses the current activity rather than the field, so nothing is done once the fragment is
        // detached.
        Activity activity = getActivity();

        if (activity != null) {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard opened for the message field.
            imm.hideSoftInputFromWindow(mMessage.getWindowToken(), 0);
        }
    }

    /**
     * Pick a random sentence from the db to be sent to the friend
     */
    private void pickRandomSentence() {
        Log.d(TAG, "pickRandomSentence start");

        // Asks the server for a random sentence and sends it as a message; it is started by
        // onShake, which shows the waiting dialog that onPostExecute dismisses.
        AsyncTask<Void, Void, JSONObject> randomSentenceTask = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {

                // The flag is checked and cleared on the background thread, so a second shake
                // before the button is pressed again returns null and sends nothing.
                if (isShaking) {

                    isShaking = false;
                    String gender;

                    // The request carries "M" or "F" from the current profile and the language
                    // chosen with the flags.
                    if (me.getTmpProfile().getIsMale())
                        gender = "M";
                    else
                        gender = "F";

                    return new RequestManager(getActivity()).getRandomSentence(me.getToken(), gender, language);
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                // Only an answer with a "sentence" key is sent; any other answer still closes the
                // popup and dialog.
                if (jsonObject != null && jsonObject.has("sentence")) {

                    // The sentence goes out with a "/Wizz " prefix and follows the same push rule
                    // as typed messages, then the phone vibrates for 300 ms.
                    MessageContent msg = new MessageContent("/Wizz " + jsonObject.optString("sentence"), true, MessageType.TEXT);
                    msg.setRead(true);

                    if (mChatXmppSmack.sendMessage(username, msg) && !(me.getTmpProfile().getConnected())) {

                        message = msg;
                        sendNotification();
                    }

                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
                }

                // mAlertWizzList is assigned in onShake right after this task is started, so it
                // exists by the time onPostExecute runs.
                shakePopup.setVisibility(View.GONE);
                mAlertWizzList.dismiss();
            }
        };

        randomSentenceTask.execute();
        Log.d(TAG, "pickRandomSentence end");
    }

    @Override
    public void onShake() {
        Log.d(TAG,"onShake start");
        // Shake gestures are ignored unless the shake button armed isShaking.
        if (isShaking) {

            pickRandomSentence();

            // A dialog left from an earlier shake is cancelled before a new one is built.
            if (mAlertWizzList != null)
                mAlertWizzList.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.wizzshake));
            builder.setMessage(getResources().getString(R.string.wait));

            ProgressBar progressBar = new ProgressBar(getActivity());

            // A spinner is the dialog's content, shown until the sentence request finishes.
            builder.setView(progressBar);
            builder.setCancelable(true);
            mAlertWizzList = builder.create();
            mAlertWizzList.show();
        }
        Log.d(TAG,"onShake end");
    }

    /**
     * Called when uses clicks on shake button
     */
    private void unlockShakeOption() {

        // Without a conversation an error toast is shown; otherwise the popup is shown and the
        // shake armed, unless already armed with the popup hidden.
        if(me.getConversations().get(username) == null)
            showToast(getResources().getString(R.string.error));
        else if(!(isShaking && shakePopup.getVisibility() == View.GONE)) {

            shakePopup.setVisibility(View.VISIBLE);
            isShaking = true;
        }
    }

    /**
     * Called when the user clicks on the shake button of the attached panel
     */
    private AttachedPanelManager.OnShakeButtonClickedCallback onShakeButtonClickedCallback = new AttachedPanelManager.OnShakeButtonClickedCallback() {

        @Override
        public void onShakeButtonClick() {

            unlockShakeOption();

            // The button's selected state flips on every click, whether or not unlockShakeOption
            // armed the shake.
            shakeButton.setSelected(!shakeButton.isSelected());
        }
    };

    /**
     * Set the Observer of this conversation
     */
    public void setChatObserver(String name) {
        Log.d(TAG,"setChatObserver start");
        // Registers this fragment on the conversation only when the given name is the current
        // partner, which lets a conversation created after onResume still notify it.
        if(username.equals(name))
            (me.getConversations().get(username)).addObserver(this);
        Log.d(TAG,"setChatObserver end");
    }
}
