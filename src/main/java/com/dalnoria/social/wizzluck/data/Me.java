/*
 * Holds the signed-in user's session state in one process-wide object: credentials and tokens, the
 * own profile, location, conversations keyed by username, nearby and daily lists, the wishlist and
 * zap list, and a few UI selections. reloadProfile fills it from the private PROFILE_APP
 * preferences, and later changes arrive through the setters, the injected managers and
 * putToConversation. Conversation changes reach screens in two ways: Observable notifications
 * through notifyChanged, and an OnConversationUpdateEvent posted on the default EventBus. When the
 * object is an InjectedMe, several setters also copy the value onto the static instance returned
 * by getInstance, so both objects hold it.
 */
package com.dalnoria.social.wizzluck.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnoria.social.wizzluck.OnSearchFinishedCallback;
import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.events.OnConversationUpdateEvent;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.managers.NearByDailyLuckManager;
import com.dalnoria.social.wizzluck.managers.SearchForUsersManager;
import com.dalnoria.social.wizzluck.model.AddressField;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.ViewsProfile;
import com.dalnoria.social.wizzluck.model.WomanWizzlistResult;
import com.dalnoria.social.wizzluck.model.requests.NearByRequest;
import com.dalnoria.social.wizzluck.tab.ChatTab;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class Me extends Observable implements Serializable {
    private final static String TAG = "Me";
    public final static String CHAT_RESOURCE = "@chat.service.example";
    public final static String DEV_URL_SERVER = "http://api.service.example";
    public final static String IP_SERVER_CHAT = "chat.service.example";
    private final static String PROFILE_APP = "PROFILE_APP";
    private final static String COUNT_SENT_REQUESTS = "count_sent_requests";
    private final static String COUNT_RECEIVED_REQUESTS = "count_received_requests";
    /**
     * Built with a plain new, so this instance is not an InjectedMe and the forwarding setters
     * below stop at it.
     */
    private static Me ourInstance = new Me();

    private final static Integer PORT_XMPP = 5223;
    private final static Long ELAPSE_TIME_MESSAGE = 120000L;

    private final static Integer DISTANCE_NEARBY = 500;
    private final static Integer NUMBER_NEARBY = 10;
    /**
     * Read from TOKEN in reloadProfile and sent with the profile request that putToConversation
     * makes in the background.
     */
    private String token = null;
    /**
     * Each screen carries a fixed int, 0 to 2, read through getValue rather than taken from the
     * ordinal.
     */
    public enum SelectedScreen {
        NEARBY(0),
        DAILY(1),
        WOMAN_WIZZLIST(2);
        private int _value;

        SelectedScreen(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    private String username;
    private String xmppusername;
    private String xmppPassword;
    private String accessToken;
    private String reg_id;
    private String device_id;
    private String device_name;
    private Location location;
    private AddressField addressField;
    /**
     * Starts true; putToConversation raises it again on every path except the one that finds the
     * user in nearBy.
     */
    private Boolean needRefreshConversation = true;
    /**
     * Starts as Gson's LinkedHashTreeMap, but getConversations and storeConversation swap in a
     * LinkedHashMap, so code should rely only on the Map interface.
     */
    private Map<String, Conversation> conversations = new LinkedHashTreeMap<>();
    private Map<String, UserProfile> wishList = new HashMap<String, UserProfile>();
    private Integer positionProfileClicked = 0;
    private List<UserProfile> nearBy = new ArrayList<>();
    private List<UserProfile> dailyMeet = new ArrayList<>();
    private List<WomanWizzlistResult> womanWizzlist = new ArrayList<>();
    /**
     * Usernames whose conversations sortHashMapByValues leaves out; changeZapList edits this list
     * in place.
     */
    private List<String> zapList = new ArrayList<>();
    private Map<String, UserProfile> searchUser = new HashMap<String, UserProfile>();

    private Integer itemChecked = -1;
    private Boolean visible = false;
    private Boolean loadChat = false;
    private Boolean viewBlocked = false;
    private Boolean connected = false;
    private Boolean playSound = true;
    private SelectedScreen selectedScreen = SelectedScreen.NEARBY;
    private UserProfile profile;
    private UserProfile tmpProfile;

    @Inject
    NearByDailyLuckManager nearByDailyLuckManager;

    @Inject
    SearchForUsersManager searchForUsersManager;

    private ViewsProfile viewsProfile;

    private ChatTab mChatTab = null;

    public static Me getInstance() {
        return ourInstance;
    }

    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Loads the saved session from PROFILE_APP. Missing keys give null tokens and names,
     * viewBlocked false and playSound true. Returns the profile, which stays as it was, possibly
     * null, when ME is absent or unparsable.
     */
    public UserProfile reloadProfile(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(Me.PROFILE_APP,
                Context.MODE_PRIVATE);
        setToken(sharedPreferences.getString("TOKEN", null));
        setAccessToken(sharedPreferences.getString("ACCESS_TOKEN", null));
        setUsername(sharedPreferences.getString("USERNAME", null));
        setXmppusername(sharedPreferences.getString("XMPPUSERNAME", null));
        setXmppPassword(sharedPreferences.getString("XMPPPASWORD", null));
        // Must run before the conversations line, because setConversations(String) does nothing
        // while getProfile() is null.
        setJson(sharedPreferences.getString("ME", null));
        setConversations(sharedPreferences.getString("CONVERSATIONS", null));
        setViewBlocked(sharedPreferences.getBoolean("VIEW_BLOCKED", false));
        setPlaySound(sharedPreferences.getBoolean("PLAY_SOUND", true));
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    /**
     * Synchronized with the background store in putToConversation, which takes the same lock, so
     * the map can't be swapped mid-sort. The stored map is replaced by the sorted copy, so entries
     * the sort drops for zapped users are gone from the stored state afterwards.
     */
    public synchronized Map<String, Conversation> getConversations() {
        conversations = sortHashMapByValues(conversations);
        return conversations;
    }

    /**
     * Orders entries by Conversation's natural order. Values are sorted, keys are sorted
     * alphabetically, then each value in turn claims the first remaining key whose mapped
     * conversation equals it. Example: keys al and bob, sorted values [bob's, al's]. The first
     * pass skips al and takes bob, the second takes al, giving bob then al. Costs up to n squared
     * lookups.
     */
    public LinkedHashMap<String, Conversation> sortHashMapByValues(
            Map<String, Conversation> passedMap) {
        List<String> mapKeys = new ArrayList<>(passedMap.keySet());
        List<Conversation> mapValues = new ArrayList<>(passedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<String, Conversation> sortedMap =
                new LinkedHashMap<>();

        Iterator<Conversation> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Conversation val = valueIt.next();
            // The key scan restarts for each value, so it always begins at the alphabetically
            // first key not yet claimed.
            Iterator<String> keyIt = mapKeys.iterator();


            while (keyIt.hasNext()) {
                String key = keyIt.next();
                Conversation comp1 = passedMap.get(key);


                // A key mapped to null never matches, so it never reaches the result.
                if (comp1 != null && val != null && comp1.equals(val)) {
                    // Removing the claimed key lets equal conversations pair with distinct keys
                    // instead of all landing on the first one.
                    keyIt.remove();
                    // A zapped key is still consumed above, so its value can't be matched to
                    // another key; it simply stays out of the result.
                    if(!Me.getInstance().getZapList().contains(key)) {
                        sortedMap.put(key, val);
                    }

                    break;
                }
            }
        }
        return sortedMap;
    }

    /**
     * Stores the caller's map object itself as the new conversations map.
     */
    public void setConversations(Map<String, Conversation> conversations) {
        this.conversations = conversations;
    }

    public void clearConversations() {
        this.conversations.clear();
    }

    /**
     * Merges a JSON array of conversations into the stored map; with null input or no profile it
     * does nothing. Parsed entries win over stored ones with the same username. A malformed array
     * as a whole is only logged and leaves the map untouched.
     */
    public void setConversations(String j) {
        if (j != null && getProfile() != null) {

            try {
                Map<String, Conversation> tmp = new HashMap<>();
                JSONArray conversations = new JSONArray(j);
                for (int i = 0; i < conversations.length(); i++) {
                    try {
                        Conversation conversation = new Conversation(conversations.optJSONObject(i));
                        String username = conversation.getUserProfile().getUsername();
                        // tmp only holds earlier elements of this same array, so the carry-over
                        // below applies to a username that appears twice in the input, not to
                        // conversations already stored.
                        Conversation tmp_conv = tmp.get(username);
                        if (tmp_conv != null) {
                            conversation.setState(tmp_conv.getState());
                            conversation.getUserProfile().setConnected(tmp_conv.getUserProfile().getConnected());
                            // With unread messages, the earlier duplicate's message list is passed
                            // to readMessagesAlreadyRead. The later element then replaces the
                            // earlier one under the same key.
                            if (conversation.getNbNotRead() > 0) {
                                conversation.readMessagesAlreadyRead(tmp_conv.getMessages());
                            }
                        }
                        tmp.put(username, conversation);
                    } catch (InvalidParameterException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                // A stored conversation survives only when the array had no entry for its
                // username.
                for (Map.Entry<String, Conversation> c : this.conversations.entrySet()) {
                    if (tmp.get(c.getKey()) == null) {
                        tmp.put(c.getKey(), c.getValue());
                    }
                }
                // Clears and refills the current map object instead of assigning tmp, so anyone
                // holding the stored map sees the new contents. Order follows tmp's hash order
                // until getConversations sorts again.
                clearConversations();
                this.conversations.putAll(tmp);
                // Posted whenever the array itself parsed, even if none of its elements were
                // usable.
                EventBus.getDefault().post(new OnConversationUpdateEvent());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

   /**
    * Stores a conversation under a username. Without a profile, one is taken from the nearBy entry
    * with that username or, failing that, fetched from the server in the background. A
    * conversation that already has a profile goes straight into the map.
    */
   public synchronized void putToConversation(final String key, final Conversation value) {
        if(value.getUserProfile() == null) {
            for(UserProfile u : nearBy) {
                Log.d(u.getUsername(),key);
                if(u.getUsername().equals(key)) {
                    // Also reached from the chat thread, when a user nearby writes first.
                    storeConversation(key, value);
                    value.setUserProfile(u);
                    notifyChanged(value);
                    return;
                }
            }

            // unknown user: fetch the profile from the server
            AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... param) {

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("USERNAME",key);

                    // Runs on the AsyncTask worker thread with the current token. The reply counts
                    // only if it has an id field; otherwise the conversation is never stored and
                    // no observer hears of it.
                    JSONObject j = new RequestManager(WLApplication.getInstance()).getUserProfileByUsername(token,params);

                    if( j!= null && j.has("id")) {
                        UserProfile userProfile = new UserProfile(j);
                        value.setUserProfile(userProfile);
                        // Under Me's lock, as getConversations sorts and replaces the map.
                        synchronized (Me.this) {
                            storeConversation(key, value);
                        }
                        // Observers are called on this worker thread, not on the main thread.
                        notifyChanged(value);
                    }

                    return null;
                }
            };
            task.execute();
            // Set as soon as the task starts, before the profile has arrived.
            needRefreshConversation = true;
        } else {
            // Writes into the current map in place, unlike the copy made by storeConversation.
            conversations.put(key, value);
            needRefreshConversation = true;
        }

    }


    /**
     * A copy with the entry replaces the stored map, so a screen still going through the map it
     * was handed never meets the change. Called under Me's lock.
     */
    private void storeConversation(String key, Conversation value) {
        Map<String, Conversation> updated = new LinkedHashMap<>(conversations);
        updated.put(key, value);
        conversations = updated;
    }

    /**
     * Observable ignores notifyObservers unless setChanged ran first. The flag is cleared once
     * observers are told, and each receives o as its argument.
     */
    public void notifyChanged(Object o) {
        setChanged();
        notifyObservers(o);
    }

    public List<WomanWizzlistResult> getWomanWizzlist() {
        return womanWizzlist;
    }

    /**
     * Builds a new list in result order, one entry per result, so a result whose getUserProfile is
     * null adds a null.
     */
    public List<UserProfile> getWomanWizzlistProfiles(){
        List<UserProfile> userProfiles = new ArrayList<>();
        for(WomanWizzlistResult result : womanWizzlist) {
            userProfiles.add(result.getUserProfile());
        }
        return userProfiles;
    }

    /**
     * Passes NUMBER_NEARBY (10) and DISTANCE_NEARBY (500) as strings, plus the viewBlocked flag,
     * to the manager; this method changes no field itself.
     */
    public void refreshNearByList() {
        nearByDailyLuckManager.getNearByUsers(new NearByRequest(String.valueOf(Me.getNumberNearby()),
                String.valueOf(Me.getDistanceNearby()), getViewBlocked()));
    }

    public void searchForUsers(String searchParams, OnSearchFinishedCallback callback) {
        searchForUsersManager.searchForUsers(searchParams, callback);
    }

    public void refreshDailyLuckList() {
        nearByDailyLuckManager.getDailyLuckUsers();
    }

    public List<UserProfile> getNearBy() {
        //place all blocked users at end fo the array
        Collections.sort(nearBy, new Comparator<UserProfile>() {
            @Override
            public int compare(UserProfile lhs, UserProfile rhs) {
                // Sorts the stored list in place on every call, highest visibility first:
                // visibilities 1, -1, 0 come back as 1, 0, -1.
                return rhs.getVisibility() - lhs.getVisibility();
            }
        });
        return nearBy;
    }

    /**
     * Keeps the old list when a non-empty list's first user has visibility -1; an empty list is
     * always accepted. The list must not be null, and the list object itself is stored.
     */
    public void setNearBy(List<UserProfile> nearBy) {
        if ( nearBy.isEmpty()
                ||  nearBy.get(0).getVisibility() != -1 ) {
            this.nearBy = nearBy;
            // For an InjectedMe, the static instance gets the same list object after sorting and
            // runs the same check on it. Since getInstance returns a plain Me, the call goes no
            // further.
            if(this instanceof InjectedMe) {
                Me.getInstance().setNearBy(this.getNearBy());
            }
        }
    }

    public List<UserProfile> getDailyMeet() {
        //place all blocked users at end fo the array
        Collections.sort(dailyMeet, new Comparator<UserProfile>() {
            @Override
            public int compare(UserProfile lhs, UserProfile rhs) {
                return rhs.getVisibility() - lhs.getVisibility();
            }
        });
        return dailyMeet;
    }

    /**
     * Unlike setNearBy, accepts any list without a check before forwarding it.
     */
    public void setDailyMeet(List<UserProfile> dailyMeet) {
        this.dailyMeet = dailyMeet;

        if(this instanceof InjectedMe) {
            Me.getInstance().setDailyMeet(this.getDailyMeet());
        }
    }
    public UserProfile getTmpProfile() {
        return tmpProfile;
    }

    public void setTmpProfile(UserProfile tmpProfile) {
        if(this instanceof InjectedMe) {
            Me.getInstance().setTmpProfile(tmpProfile);
        }
        this.tmpProfile = tmpProfile;
    }

    public String getJson() {
        // Serializes the current profile with toJSON; null while no profile is loaded.
        return profile == null ? null : profile.toJSON().toString();
    }

    /**
     * A null string leaves the profile unchanged; unparsable text is logged at debug level and
     * also keeps the old profile.
     */
    public void setJson(String json) {
        if(json != null) {
            try {
                JSONObject j = new JSONObject(json);
                profile = new UserProfile(j);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getXmppusername() {
        return xmppusername;
    }

    public void setXmppusername(String xmppusername) {
        this.xmppusername = xmppusername;
    }

    public String getXmppPassword() {
        return xmppPassword;
    }

    public void setXmppPassword(String xmppPassword) {
        this.xmppPassword = xmppPassword;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getReg_id() {
        return reg_id;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public Integer getItemChecked() {
        return itemChecked;
    }

    public void setItemChecked(Integer itemChecked) {
        this.itemChecked = itemChecked;
    }

    public static Integer getPortXmpp() {
        return PORT_XMPP;
    }

    public static String getIpServerChat() {
        return IP_SERVER_CHAT;
    }

    public static String getChatResource() {
        return CHAT_RESOURCE;
    }

    public static Long getElapseTimeMessage() {
        return ELAPSE_TIME_MESSAGE;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        if(this instanceof InjectedMe) {
            Me.getInstance().setLocation(location);
        }
        Log.d(TAG,"update location");
        this.location = location;

        // Copies coordinates only when profile, position and location are all non-null; a null
        // location is stored here but leaves the profile's last coordinates in place.
        if(profile != null && profile.getPosition() != null && location!=null) {
            profile.getPosition().setCoordinates(location.getLatitude(),location.getLongitude());
        }

    }

    public AddressField getAddressField() {
        return addressField;
    }

    public void setAddressField(AddressField addressField) {
        if(this instanceof InjectedMe) {
            Me.getInstance().setAddressField(addressField);
        }
        this.addressField = addressField;

        // Copies city and country onto the profile's position under the same non-null conditions
        // as setLocation.
        if(profile != null && profile.getPosition() != null && addressField!=null) {
            profile.getPosition().setCity(addressField.getCity());
            profile.getPosition().setCountry(addressField.getCountry());
        }

    }

    /**
     * Expects profile to be set. An existing entry is left as is and nobody is
     * notified. A new entry also goes into the profile's own wishlist.
     */
    public void addUserToWishList(String username, UserProfile profile) {
        if (wishList.get(username) == null) {
            wishList.put(username, profile);
            this.profile.getWishlist().put(username, profile);
            notifyChanged(profile);
        }
    }

    public Map<String, UserProfile> getWishList() {
        return wishList;
    }

    /**
     * Returns a fresh map in Conversation's natural order holding only conversations with at least
     * one message. Unlike getConversations, it leaves the stored map alone and keeps zapped users.
     * Collections.sort is stable, so equal conversations keep their map order.
     */
    public Map<String, Conversation> getConversationsSort() {
        List<Map.Entry<String, Conversation>> list =
                new LinkedList<Map.Entry<String, Conversation>>(conversations.entrySet());
        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2) {
                return ((Comparable<Conversation>) ((Map.Entry<String, Conversation>) (o1)).getValue())
                        .compareTo(((Map.Entry<String, Conversation>) (o2)).getValue());
            }
        });
        Map<String, Conversation> sortedMap = new LinkedHashMap<String, Conversation>();
        for (Iterator<Map.Entry<String, Conversation>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<String, Conversation> entry = it.next();
            if (entry.getValue().getMessages().size() > 0) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        }
        return sortedMap;
    }

    public Boolean getNeedRefreshConversation() {
        return needRefreshConversation;
    }

    public void setNeedRefreshConversation(Boolean needRefreshConversation) {
        this.needRefreshConversation = needRefreshConversation;
    }

    public Boolean getLoadChat() {
        return loadChat;
    }

    public void setLoadChat(Boolean loadChat) {
        this.loadChat = loadChat;
    }

    public List<String> getZapList() {
        return zapList;
    }

    public void setZapList(List<String> zapList) {
        this.zapList = zapList;
    }

    /**
     * Null arguments are ignored. The action "add" appends the username even if it is already
     * listed; any other action removes one occurrence, so a name added twice needs two removals.
     */
    public void changeZapList(String za, String action) {
        if (za == null || action == null) {
            return;
        }
        if (action.equals("add")) {
            zapList.add(za);
        } else {
            zapList.remove(za);
        }
    }

    public Boolean getViewBlocked() {
        return viewBlocked;
    }

    public void setViewBlocked(Boolean viewBlocked) {
        this.viewBlocked = viewBlocked;
    }

    public Map<String, UserProfile> getSearchUser() {
        return searchUser;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }


    public static Integer getDistanceNearby() {
        return DISTANCE_NEARBY;
    }

    public static Integer getNumberNearby() {
        return NUMBER_NEARBY;
    }

    public Integer getPositionProfileClicked() {
        return positionProfileClicked;
    }

    public void setPositionProfileClicked(Integer positionProfileClicked) {
        this.positionProfileClicked = positionProfileClicked;
    }

    public Boolean getPlaySound() {
        return playSound;
    }

    public void setPlaySound(Boolean playSound) {
        this.playSound = playSound;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public ChatTab getChatTab() {
        return mChatTab;
    }

    public void setChatTab(ChatTab mChatTab) {
        this.mChatTab = mChatTab;
    }

    public SelectedScreen getSelectedScreen() {
        return selectedScreen;
    }

    public void setSelectedScreen(SelectedScreen selectedScreen) {

        if(this instanceof InjectedMe) {
            Me.getInstance().setSelectedScreen(selectedScreen);
        }
        this.selectedScreen = selectedScreen;
    }

    /**
     * Reads the counter from PROFILE_APP, 0 when it was never written.
     */
    public int getCountSentRequests(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Me.PROFILE_APP,
                Context.MODE_PRIVATE);
       return sharedPreferences.getInt(COUNT_SENT_REQUESTS, 0);
    }

    public void setCountSentRequests(Context context, int countSentRequests) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Me.PROFILE_APP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COUNT_SENT_REQUESTS, countSentRequests);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the new value.
        editor.apply();
    }

    public int getCountReceivedRequests(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Me.PROFILE_APP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(COUNT_RECEIVED_REQUESTS, 0);
    }

    /**
     * Same storage and write behaviour as setCountSentRequests, under the received-requests key.
     */
    public void setCountReceivedequests(Context context, int countReceivedRequests) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Me.PROFILE_APP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(COUNT_RECEIVED_REQUESTS, countReceivedRequests);
        editor.apply();
    }

    public ViewsProfile getViewsProfile() {
        return viewsProfile;
    }

    public void setViewsProfile(ViewsProfile viewsProfile) {
        this.viewsProfile = viewsProfile;
    }
}
