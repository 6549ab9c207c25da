/*
 * Holds one user's profile as a mutable, serializable model that can be built from another
 * profile, a UserProfileModified, several locally stored profile types, a few display values, or a
 * server JSON object. The JSON constructor does most of the work. It unwraps an optional "profile"
 * wrapper and normalises values: the pseudo is capitalised, countdown is turned into milliseconds
 * and education skips blank or "null" text. It then builds the picture album by order and calls
 * sortProfilePicture, which makes the first album picture the current profile picture. toJSON
 * writes most fields back under the keys that constructor reads, and wish-list entries are nested
 * profiles that are parsed and written recursively. Display helpers derive text from the stored
 * state: a rounded distance, a compact time for dateSaw, and a last login read from the account
 * model.
 */
package com.dalnoria.social.wizzluck.model;

import android.util.Log;

import com.dalnoria.social.wizzluck.model.realm.DailyLuckUserProfile;
import com.dalnoria.social.wizzluck.model.realm.NearByUserProfile;
import com.dalnoria.social.wizzluck.model.realm.ReceivedChatRequest;
import com.dalnoria.social.wizzluck.model.realm.SentChatRequest;
import com.dalnoria.social.wizzluck.model.realm.conversation.ConversationUserProfile;
import com.dalnoria.social.wizzluck.model.requests.PushNotificationConfigurationModel;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural ordering follows countdown through compareTo. No instance field is final, so values set
 * by a constructor can later be replaced.
 */
public class UserProfile implements Comparable<UserProfile>, BaseUserProfile, Serializable {
    private Integer id;
    /**
     * These three default to -1 and change only through their setters. No constructor sets them,
     * and the copy constructor does not carry them over either.
     */
    private Integer idPlaceMark = -1;
    private Integer idShadow = -1;
    private Integer idLayout = -1;
    private String pseudo;
    /**
     * Gson skips transient fields, so the JSON key "relationship" reaches relationshipModel
     * instead. This text is filled by the JSON and copying constructors, and the JSON constructor
     * sets it to "" when there is no relationship object.
     */
    private transient String relationship;
    private Boolean interested_plus_male;
    private Boolean interested_plus_female;
    private String birthday;
    private transient String religion;
    private String username;
    private String phone_number;
    @SerializedName("gender_male") private boolean isMale;
    private Integer age;
    private long fbid;
    private String location;
    /**
     * Used as a stack whose head is the current picture: getProfilePicture reads index 0 and
     * setProfilePicture inserts at index 0. sortProfilePicture replaces the whole list with one
     * holding only the first album picture.
     */
    @SerializedName("profile_picture") private List<ProfilePicture> profilePicture = new ArrayList<>();
    /**
     * Transient, so Gson leaves it alone. The JSON constructor sets it to a parsed Filter, or to a
     * default Filter when there is no "filter" key, unless an earlier step in its try block throws
     * first.
     */
    @SerializedName("filter") private transient Filter filterMe;
    private Boolean smoker;
    private Boolean coffee;
    @SerializedName("desc") private String description;
    private Boolean connected = false;
    /**
     * Only the first entry is exposed through getPosition. setPosition(Position) appends behind
     * it, so an added position does not become the one returned unless the list was empty.
     */
    @SerializedName("position") private List<Position> position = new ArrayList<>();
    /**
     * Read as kilometres by getDistanceString, which multiplies by 1000 to get metres and uses "
     * km" for larger values. It stays 0.0 when the JSON has no distance.
     */
    private Double distance = 0.0;
    /**
     * Keyed by username, so if two wish-list entries share a username, only the later one is kept.
     */
    private HashMap<String, UserProfile> wishlist = new HashMap<>();
    /**
     * In milliseconds once the JSON constructor has converted it. compareTo orders profiles by
     * this value and unboxes it, so both profiles being compared need it set.
     */
    private Long countdown;
    @SerializedName("friends_in_common") private Integer friendsInCommon = 0;
    @SerializedName("relationship") private RelationshipModel relationshipModel;
    /**
     * This field and userAccountModel both name "user_account", but Gson ignores the transient
     * one, so the key maps only to the model. The JSON constructor fills this field from the
     * separate key "userAccount".
     */
    @SerializedName("user_account") private transient Integer userAccount;
    @SerializedName("user_account") private UserAccountModel userAccountModel;
    private String timeZone;
    /**
     * Starts at 0, is read from the JSON key "count", and is raised by one through incCount.
     */
    private Integer count = 0;
    /**
     * getDateSawString expects a UTC timestamp with a literal trailing Z. This default "" does not
     * parse there.
     */
    private String dateSaw = "";
    private String education = "";
    @SerializedName("religion") private ReligionModel religionModel;
    @SerializedName("first_name") private String firstName;
    @SerializedName("last_name") private String lastName;
    private List<ProfilePicture> profilePictureAlbum = new ArrayList<>();
    @SerializedName("last_login") private String lastActive;
    /**
     * Set only by the JSON constructor, from the id inside a user_account object. It stays 0
     * otherwise, including after the copy constructor.
     */
    private transient int userAccountID;
    /**
     * Shared by every instance and padding to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private static DecimalFormat formatter = new DecimalFormat("00");
    /**
     * Filled by the JSON constructor from one-key objects: the key is parsed as the user id and
     * the value is kept as the pseudo. The likes list below is built the same way.
     */
    private List<ProfileLIkeChatRequestsModel> chatRequests = new ArrayList<ProfileLIkeChatRequestsModel>();
    private List<ProfileLIkeChatRequestsModel> likes = new ArrayList<ProfileLIkeChatRequestsModel>();
    private boolean hasGroup = false;
    /**
     * Stays -1 until the server sends a visibility value. The copy constructor carries it over.
     */
    @SerializedName("visibility") private int visibility = -1;
    @SerializedName("views_count") private int viewsCount;
    private int currentPositionOfProfileInView;
    @SerializedName("sent_date") private String sentChatRequestDate;
    /**
     * Set only when the JSON holds "view_profile_views"; otherwise it stays false.
     */
    private boolean isviewProfileViewsEvalible;

    /**
     * Gson target for the "relationship" object through relationshipModel; only the name is
     * mapped.
     */
    class RelationshipModel implements Serializable{
        String name;
    }
    /**
     * Gson target for the "religion" object through religionModel; only the name is mapped.
     */
    class ReligionModel implements Serializable{
        String name;
    }

    private static final String TAG = "UserOrifuke";
    /**
     * Cached parse result. The JSON constructor or setLastLogin sets it, and getLastLogin
     * overwrites it whenever the account model carries a last login.
     */
    private Date lastLogin;
    @SerializedName("notification") private PushNotificationConfigurationModel pushConfigurationModel;
    private InternalCreditModel credits;

    public UserProfile() {
    }

    /**
     * Shallow copy: the album, the profile-picture list and the wishlist are the same objects as
     * in the source, so a change made through one profile shows in the other. position alone gets
     * its own list, because its entries are added to this instance's fresh list. Fields not
     * assigned here keep their defaults, for example credits, chatRequests, likes, lastActive,
     * userAccountID and the three -1 ids.
     */
    public UserProfile(UserProfile userProfile) {
        this.id = userProfile.id;
        this.pseudo = userProfile.pseudo;
        this.relationship = userProfile.relationship;
        this.interested_plus_male = userProfile.interested_plus_male;
        this.interested_plus_female = userProfile.interested_plus_female;
        this.relationshipModel = userProfile.relationshipModel;
        this.religionModel = userProfile.religionModel;
        this.birthday = userProfile.birthday;
        this.religion = userProfile.religion;
        this.username = userProfile.username;
        this.userAccountModel = userProfile.userAccountModel;
        this.phone_number = userProfile.phone_number;
        this.isMale = userProfile.isMale;
        this.age = userProfile.age;
        this.fbid = userProfile.fbid;
        this.location = userProfile.location;
        this.profilePictureAlbum = userProfile.profilePictureAlbum;
        this.profilePicture = userProfile.profilePicture;
        this.filterMe = userProfile.filterMe;
        this.smoker = userProfile.smoker;
        this.coffee = userProfile.coffee;
        this.description = userProfile.description;
        this.firstName = userProfile.firstName;
        this.lastName = userProfile.lastName;
        this.connected = userProfile.connected;
        this.position.addAll(userProfile.position);
        this.distance = userProfile.distance;
        this.wishlist = userProfile.wishlist;
        this.countdown = userProfile.countdown;
        this.timeZone = userProfile.timeZone;
        this.friendsInCommon = userProfile.friendsInCommon;
        this.education = userProfile.education;
        this.dateSaw = userProfile.dateSaw;
        this.visibility = userProfile.visibility;
    }

    /**
     * Builds a lighter profile: the album stays empty, so getVisibleProfilePictureAlbum and
     * getProfilePictureAlbumUrls return empty lists. getProfilePicture returns null when the
     * source has no picture. This is the only constructor that sets lastActive.
     */
    public UserProfile(UserProfileModified userProfileModified){
        id = userProfileModified.getId();
        age = userProfileModified.getAge();
        firstName = userProfileModified.getFirstName();
        description = userProfileModified.getDescription();
        isMale = userProfileModified.getIsMale();
        education = userProfileModified.getEducation();
        location = userProfileModified.getLocation();
        profilePicture = new ArrayList<>();
        if(userProfileModified.getProfilePicture()!=null){
            profilePicture.add(userProfileModified.getProfilePicture());
        }
        relationshipModel = userProfileModified.getRelationshipModel();
        religionModel = userProfileModified.getReligionModel();
        userAccountModel = userProfileModified.getUserAccountModel();
        username = userProfileModified.getUsername();
        lastActive = userProfileModified.getLastActive();
    }

    /**
     * Copies a stored daily-luck profile. The pictures and positions are appended into this
     * instance's own fresh lists rather than shared. relationshipModel, religionModel and
     * visibility are not copied, so they keep their defaults.
     */
    public UserProfile(DailyLuckUserProfile userProfile) {
        this.id = userProfile.getId();
        this.pseudo = userProfile.getPseudo();
        this.relationship = userProfile.getRelationship();
        this.interested_plus_male = userProfile.getInterested_plus_male();
        this.interested_plus_female = userProfile.getInterested_plus_female();
        this.birthday = userProfile.getBirthday();
        this.religion = userProfile.getReligion();
        this.username = userProfile.getUsername();
        this.phone_number = userProfile.getPhone_number();
        this.isMale = userProfile.isMale();
        this.age = userProfile.getAge();
        this.fbid = userProfile.getFbid();
        this.location = userProfile.getLocation();
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        this.profilePicture.addAll(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.connected = userProfile.getConnected();
        this.position.addAll(userProfile.getPosition());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education = userProfile.getEducation();
        this.dateSaw = userProfile.getDateSaw();
        this.userAccountModel = userProfile.getUserAccountModel();
    }

    /**
     * Same field mapping as the daily-luck constructor, applied to a stored nearby profile.
     */
    public UserProfile(NearByUserProfile userProfile) {
        this.id = userProfile.getId();
        this.pseudo = userProfile.getPseudo();
        this.relationship = userProfile.getRelationship();
        this.interested_plus_male = userProfile.getInterested_plus_male();
        this.interested_plus_female = userProfile.getInterested_plus_female();
        this.birthday = userProfile.getBirthday();
        this.religion = userProfile.getReligion();
        this.username = userProfile.getUsername();
        this.phone_number = userProfile.getPhone_number();
        this.isMale = userProfile.isMale();
        this.age = userProfile.getAge();
        this.fbid = userProfile.getFbid();
        this.location = userProfile.getLocation();
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        this.profilePicture.addAll(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.connected = userProfile.getConnected();
        this.position.addAll(userProfile.getPosition());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education = userProfile.getEducation();
        this.dateSaw = userProfile.getDateSaw();
        this.userAccountModel = userProfile.getUserAccountModel();
    }

    /**
     * Same field mapping as the daily-luck constructor, applied to a received chat request.
     */
    public UserProfile(ReceivedChatRequest userProfile) {
        this.id = userProfile.getId();
        this.pseudo = userProfile.getPseudo();
        this.relationship = userProfile.getRelationship();
        this.interested_plus_male = userProfile.getInterested_plus_male();
        this.interested_plus_female = userProfile.getInterested_plus_female();
        this.birthday = userProfile.getBirthday();
        this.religion = userProfile.getReligion();
        this.username = userProfile.getUsername();
        this.phone_number = userProfile.getPhone_number();
        this.isMale = userProfile.isMale();
        this.age = userProfile.getAge();
        this.fbid = userProfile.getFbid();
        this.location = userProfile.getLocation();
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        this.profilePicture.addAll(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.connected = userProfile.getConnected();
        this.position.addAll(userProfile.getPosition());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education = userProfile.getEducation();
        this.dateSaw = userProfile.getDateSaw();
        this.userAccountModel = userProfile.getUserAccountModel();
    }

    /**
     * Same field mapping as the daily-luck constructor, applied to a sent chat request.
     */
    public UserProfile(SentChatRequest userProfile) {
        this.id = userProfile.getId();
        this.pseudo = userProfile.getPseudo();
        this.relationship = userProfile.getRelationship();
        this.interested_plus_male = userProfile.getInterested_plus_male();
        this.interested_plus_female = userProfile.getInterested_plus_female();
        this.birthday = userProfile.getBirthday();
        this.religion = userProfile.getReligion();
        this.username = userProfile.getUsername();
        this.phone_number = userProfile.getPhone_number();
        this.isMale = userProfile.isMale();
        this.age = userProfile.getAge();
        this.fbid = userProfile.getFbid();
        this.location = userProfile.getLocation();
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        this.profilePicture.addAll(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.connected = userProfile.getConnected();
        this.position.addAll(userProfile.getPosition());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education = userProfile.getEducation();
        this.dateSaw = userProfile.getDateSaw();
        this.userAccountModel = userProfile.getUserAccountModel();
    }

    /**
     * Same field mapping as the daily-luck constructor, applied to a conversation profile.
     */
    public UserProfile(ConversationUserProfile userProfile) {
        this.id = userProfile.getId();
        this.pseudo = userProfile.getPseudo();
        this.relationship = userProfile.getRelationship();
        this.interested_plus_male = userProfile.getInterested_plus_male();
        this.interested_plus_female = userProfile.getInterested_plus_female();
        this.birthday = userProfile.getBirthday();
        this.religion = userProfile.getReligion();
        this.username = userProfile.getUsername();
        this.phone_number = userProfile.getPhone_number();
        this.isMale = userProfile.isMale();
        this.age = userProfile.getAge();
        this.fbid = userProfile.getFbid();
        this.location = userProfile.getLocation();
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        this.profilePicture.addAll(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.connected = userProfile.getConnected();
        this.position.addAll(userProfile.getPosition());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education = userProfile.getEducation();
        this.dateSaw = userProfile.getDateSaw();
        this.userAccountModel = userProfile.getUserAccountModel();
    }

    /**
     * Sets only display values; id, countdown and the album stay unset or empty. The given picture
     * becomes the head of profilePicture, so getProfilePicture returns it.
     */
    public UserProfile(String pseudo, ProfilePicture profilePicture, int age, boolean connected, double distance, boolean isMale) {
        this.pseudo = pseudo;
        this.profilePicture.add(0,profilePicture);
        this.age = age;
        this.connected = connected;
        this.distance = distance;
        this.distance = distance;
        this.isMale = isMale;
    }

    /**
     * Reads the server shape of a profile. optX calls fall back to 0, false or "" for missing
     * keys, while the get calls inside the try blocks throw JSONException. Those are logged, and
     * the rest of that try block is skipped. The steps after the big try block still run.
     */
    public UserProfile(JSONObject jObject) {
        synchronized (this){
            // Accepts both a bare profile and one wrapped under "profile".
            if (jObject.has("profile"))
                jObject = jObject.optJSONObject("profile");
            id = jObject.optInt("id");
            try {
                // "user_account" may be a plain value or an object; only the object form yields an
                // account id and account model here and a last login later.
                if(jObject.has("user_account") && jObject.get("user_account") instanceof JSONObject) {
                    // getInt throws when the account object has no id. The catch below then also
                    // skips the model on the next line, so userAccountModel stays null.
                    userAccountID = ((JSONObject) jObject.get("user_account")).getInt("id");
                    userAccountModel = new Gson().fromJson(jObject.get("user_account").toString(), UserAccountModel.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString gives "" when the key is missing, so pseudo is never null here. Only the
            // first character is upper-cased, so "anna" becomes "Anna".
            pseudo = jObject.optString("pseudonime");
            if(pseudo!= null && pseudo.length() > 0) pseudo = pseudo.substring(0, 1).toUpperCase() + pseudo.substring(1);

            // Defaults differ: a missing relationship gives "", while a missing religion on the
            // next lines gives "Unknown".
            relationship = jObject.optJSONObject("relationship") != null ? jObject.optJSONObject("relationship").optString("name") : "";
            interested_plus_male = jObject.optBoolean("interested_plus_male");
            interested_plus_female = jObject.optBoolean("interested_plus_female");
            birthday = jObject.optString("birthday");
            religion = jObject.optJSONObject("religion") != null ? jObject.optJSONObject("religion").optString("name") : "Unknown";
            username = jObject.optString("username");
            // Keeps the default "" unless the value is non-empty and not the text "null". The
            // later education block re-reads the same key.
            String ed = "";
            if (jObject.has("education"))
                ed = jObject.optString("education");
            if( ed != null && !ed.isEmpty() && !"null".equals(ed)) {
                education = ed;
            }
            firstName = jObject.optString("first_name");
            lastName = jObject.optString("last_name");
            // Reads "userAccount", a different key from "user_account" handled above.
            userAccount = jObject.optInt("userAccount");
            viewsCount = jObject.optInt("views_count");
            phone_number = jObject.optString("phone_number");
            isMale = jObject.optBoolean("gender_male");
            age = jObject.optInt("age");
            fbid = jObject.optInt("fbid");
            location = jObject.optString("location");
            count = jObject.optInt("count");
            // optLong gives 0 when the key is absent. A value of 3600 is below the threshold and
            // becomes 3,600,000. A value of 1,700,000,000,000 is above it and is kept as is.
            countdown = jObject.optLong("countdown");
            // values given in seconds are converted to milliseconds
            if (countdown < 9999999999L) {
                countdown = countdown * 1000;
            }
            timeZone = jObject.optString("time_zone");
            connected = jObject.optBoolean("connected");
            friendsInCommon = jObject.optInt("friends_in_common", 0);
            // Every step from here to the catch shares one handler. A JSONException in any of
            // them, such as a missing key inside "notification", skips all the steps after it in
            // this block.
            try {
                if ((jObject.optJSONArray("profile_picture") != null && jObject.optJSONArray("profile_picture").length() != 0)) {
                    JSONArray arr = jObject.optJSONArray("profile_picture");
                    // Each picture gets a unique order, is made visible if it is the profile
                    // picture, and is inserted at a slot derived from its order. The sort after
                    // the loop sets the final order.
                    for (int i = 0; i < arr.length(); i++) {
                        ProfilePicture picture = new ProfilePicture(arr.getJSONObject(i));
                        Boolean shifted;
                        // shift the order until it no longer collides with an existing picture
                        do {
                            shifted = false;
                            // With album orders 1 and 2 and a new picture of order 1, the first
                            // pass bumps it to 2 and then to 3. A second pass finds no match and
                            // ends the loop.
                            for (ProfilePicture picture1 : profilePictureAlbum) {
                                if (picture1.getOrder().equals(picture.getOrder())) {
                                    picture.setOrder(picture.getOrder() + 1);
                                    shifted = true;
                                }
                            }
                        } while (shifted);
                        // A picture flagged as the profile picture is always made visible.
                        if (picture.getProfile()) {
                            picture.setVisible(true);
                        }
                        // The first picture goes straight to index 0, since there is no slot to
                        // compute yet.
                        if (profilePictureAlbum.size() == 0) {
                            profilePictureAlbum.add(picture);
                        } else {
                            try {
                                // The slot is the picture's order minus one, wrapped by the array
                                // length, at most the current album size. With 4 pictures, order 3
                                // goes to index 2. An order of 0 gives index -1, which is caught
                                // here, so that picture is not added.
                                profilePictureAlbum.add(Math.min((picture.getOrder() - 1) % arr.length(), profilePictureAlbum.size()), picture);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reorders the album by order and marks its first picture as the profile
                    // picture. This makes up for the rough insertion slots above.
                    sortProfilePicture();
                } else {
                    // With no pictures, one placeholder is used as both the only album entry and
                    // the profile picture. This branch does not call sortProfilePicture.
                    ProfilePicture picture = new ProfilePicture(0,"No picture",0,0,true,true,null);
                    profilePictureAlbum.add(picture);
                    profilePicture.add(picture);
                }
                // getJSONObject throws if "filter" is present but not an object. That skips the
                // rest of this block.
                filterMe = jObject.has("filter") ? new Filter(jObject.getJSONObject("filter")) : new Filter();
                if (jObject.has("distance")) {
                    distance = jObject.getDouble("distance");
                }
                // Each entry is parsed with this same constructor, so nested profiles go through
                // the same rules, and their wish lists are parsed too.
                if (jObject.has("wish_list")) {
                    JSONArray arr = jObject.optJSONArray("wish_list");
                    for (int i = 0; i < arr.length(); i++) {
                        UserProfile u = new UserProfile(arr.getJSONObject(i));
                        wishlist.put(u.getUsername(), u);
                        Log.d("GET USER PROFILE" + u.getPseudo(), arr.get(i).toString());
                    }
                }

                if (jObject.has("view_profile_views")) {
                    isviewProfileViewsEvalible = jObject.getBoolean("view_profile_views");
                }


                if (jObject.has("visibility")) {
                    visibility = jObject.getInt("visibility");
                }

                // All three flags are read with getBoolean. If any of them is missing, the handler
                // below is reached and the later chat request, like, credit and last-login steps
                // are skipped.
                if(jObject.has("notification") && jObject.get("notification")  instanceof JSONObject){
                    pushConfigurationModel = new PushNotificationConfigurationModel();
                    pushConfigurationModel.setMessage(((JSONObject)jObject.get("notification")).getBoolean("message"));
                    pushConfigurationModel.setChatRequest(((JSONObject)jObject.get("notification")).getBoolean("chat_request"));
                    pushConfigurationModel.setDailyLuck(((JSONObject)jObject.get("notification")).getBoolean("daily_luck"));

                }

                // Each element is expected as an object with one key, a numeric user id, mapped to
                // a pseudo. Only the first key is read. A non-numeric key throws
                // NumberFormatException, which the JSONException handlers do not catch.
                if (jObject.has("chat_request") && jObject.get("chat_request")  instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) jObject.get("chat_request");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        String key = object.keys().next();
                        Object value = object.get(key);
                        ProfileLIkeChatRequestsModel profileLIkeChatRequestsModel = new ProfileLIkeChatRequestsModel();
                        profileLIkeChatRequestsModel.setUserId(Integer.parseInt(key));
                        profileLIkeChatRequestsModel.setPsevdo(String.valueOf(value));
                        chatRequests.add(profileLIkeChatRequestsModel);
                    }
                }
                if (jObject.has("likes") && jObject.get("likes")  instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) jObject.get("likes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        String key = object.keys().next();
                        Object value = object.get(key);
                        ProfileLIkeChatRequestsModel profileLIkeChatRequestsModel = new ProfileLIkeChatRequestsModel();
                        profileLIkeChatRequestsModel.setUserId(Integer.parseInt(key));
                        profileLIkeChatRequestsModel.setPsevdo(String.valueOf(value));
                        likes.add(profileLIkeChatRequestsModel);
                    }
                }

                // Both "credits" and "unlimited_to_date" are required through getInt and
                // getString.
                if ((jObject.has("credits"))&& jObject.get("credits")  instanceof JSONObject) {
                    credits = new InternalCreditModel();
                    credits.setCredits(((JSONObject)jObject.get("credits")).getInt("credits"));
                    credits.setUnlimitedCreditDate(((JSONObject)jObject.get("credits")).getString("unlimited_to_date"));
                    // The unlimited date is cleared to null when
                    // DateTools.isDateBeforeNowForUnlimited returns true for it.
                    if(DateTools.isDateBeforeNowForUnlimited(credits.getUnlimitedCreditDate())){
                        credits.setUnlimitedCreditDate(null);
                    }
                }

                if (jObject.has("user_account") && jObject.get("user_account")  instanceof JSONObject) {
                    try {
                        // Z in the pattern expects a numeric offset such as +0000, so a trailing
                        // literal Z is replaced first. For parsing, SimpleDateFormat reads the
                        // three-letter year field as a full year. A ParseException only leaves
                        // lastLogin unset.
                        lastLogin = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK).parse(jObject.getJSONObject("user_account").getString("last_login").replaceAll("Z$", "+0000"));
                    } catch (ParseException e) {
                        Log.e(TAG, e.toString());
                    }
                }


            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            // These run outside the try block, so they are set even when a step above failed. A
            // missing key gives false or "".
            smoker = jObject.optBoolean("smoker");
            coffee = jObject.optBoolean("coffee");
            description = jObject.optString("desc");
            // The first assignment is unconditional, so a present key always decides education
            // here, even when it is empty or the text "null". The filtered value from earlier
            // stands only when the key is absent.
            if (jObject.has("education")) {
                education = jObject.optString("education");
                String edu = jObject.optString("education");
                if (edu != null && !edu.isEmpty() && !"null".equals(edu)) {
                    education = edu;
                }
            }
        }
    }

    public List<ProfileLIkeChatRequestsModel> getChatRequests() {
        return chatRequests;
    }

    public List<ProfileLIkeChatRequestsModel> getLikes() {
        return likes;
    }

    public InternalCreditModel getCredits() {
        return credits;
    }

    public boolean isviewProfileViewsEvalible(){
        return isviewProfileViewsEvalible;
    }

    public void setIsviewProfileViewsEvalible(boolean isviewProfileViewsEvalible){
        this.isviewProfileViewsEvalible = isviewProfileViewsEvalible;
    }

    public void setCredits(InternalCreditModel credits) {
        this.credits = credits;
    }

    public String getSentChatRequestDate() {
        return sentChatRequestDate;
    }

    public void setSentChatRequestDate(String sentChatRequestDate) {
        this.sentChatRequestDate = sentChatRequestDate;
    }

    public int getUserAccountID() {
        return userAccountID;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public UserAccountModel getUserAccountModel() {
        return userAccountModel;
    }

    public Integer getIdPlaceMark() {
        return idPlaceMark;
    }

    public void setIdPlaceMark(Integer idPlaceMark) {
        this.idPlaceMark = idPlaceMark;
    }

    public Integer getIdShadow() {
        return idShadow;
    }

    public void setIdShadow(Integer idShadow) {
        this.idShadow = idShadow;
    }

    public Integer getIdLayout() {
        return idLayout;
    }

    public void setIdLayout(Integer idLayout) {
        this.idLayout = idLayout;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public RelationshipModel getRelationshipModel() {
        return relationshipModel;
    }

    public void setRelationshipModel(RelationshipModel relationshipModel) {
        this.relationshipModel = relationshipModel;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public ReligionModel getReligionModel() {
        return religionModel;
    }

    public void setReligionModel(ReligionModel religionModel) {
        this.religionModel = religionModel;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public Boolean getInterested_plus_male() {
        return interested_plus_male;
    }

    public void setInterested_plus_male(Boolean interested_plus_male) {
        this.interested_plus_male = interested_plus_male;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    @Override
    public boolean isMale() {
        return isMale;
    }

    public void setIsMale(boolean isMale) {
        this.isMale = isMale;
    }

    @Override
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public long getFbid() {
        return fbid;
    }

    public void setFbid(long fbid) {
        this.fbid = fbid;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * count is an Integer that starts at 0 and is set from JSON or setCount.
     */
    public void incCount() {
        count++;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getFriendsInCommon() {
        return friendsInCommon;
    }

    public void setFriendsInCommon(Integer friendsInCommon) {
        this.friendsInCommon = friendsInCommon;
    }

    public List<ProfilePicture> getProfilePictureAlbum() {
        return profilePictureAlbum;
    }

    /**
     * Builds a new list on each call, keeping album order and leaving out pictures not marked
     * visible.
     */
    public List<ProfilePicture> getVisibleProfilePictureAlbum() {
        List<ProfilePicture> visible = new ArrayList<>();
        for (ProfilePicture pp:profilePictureAlbum) {
            if (pp.getVisible())
                visible.add(pp);
        }
        return visible;
    }

    public void setProfilePictureAlbum(List<ProfilePicture> profilePictureAlbum) {
        this.profilePictureAlbum = profilePictureAlbum;
    }

    @Override
    public ProfilePicture getProfilePicture() {
        // Returns the head of the stack, or null when no picture was ever set.
        return !profilePicture.isEmpty() ? profilePicture.get(0) : null;
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        // Earlier pictures stay behind the new head. sortProfilePicture later drops them by
        // replacing the list.
        this.profilePicture.add(0, profilePicture);
    }

    public Filter getFilterMe() {
        return filterMe;
    }

    public void setFilterMe(Filter filterMe) {
        this.filterMe = filterMe;
    }

    public Boolean getSmoker() {
        return smoker;
    }

    public void setSmoker(Boolean smoker) {
        this.smoker = smoker;
    }

    public Boolean getCoffee() {
        return coffee;
    }

    public void setCoffee(Boolean coffee) {
        this.coffee = coffee;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns the first position, or null when the list is null or empty.
     */
    public Position getPosition() {
        return position!=null&&!position.isEmpty() ? position.get(0) : null;
    }

    public List<Position> getPositionList() {
        return position;
    }

    public void setPosition(Position position) {
        this.position.add(position);
    }

    /**
     * Replaces the list with the caller's own list object instead of copying it.
     */
    public void setPosition(List<Position> position) {
        this.position = position;
    }

    public Double getDistance() {
        return distance;
    }

    public Long getCountdown() {
        return countdown;
    }

    public void setCountdown(Long countdown) {
        this.countdown = countdown;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String getDistanceString() {
        // Converts kilometres to whole metres. Up to 50 m, the value is rounded up to a multiple
        // of 5: 12 m gives "< 15 m", 20 m gives "< 20 m", and 0.5 m truncates to 0 and gives "< 5
        // m". Up to 500 m it is rounded down to tens, so 345 gives "< 340 m". Up to 1000 m it is
        // rounded down to hundreds with no sign, so 800 gives "800 m". Above that, one decimal in
        // the default locale is used, so 2.345 km gives "2.3 km". A zero or negative distance
        // returns location.
        Integer distanceInt = (int) (distance * 1000);
        String sign = "< ";
        return distance * 1000 > 0
                ? distanceInt <= 50
                ? distanceInt % 5 == 0 && distanceInt != 0
                ? sign + (distanceInt - ((distanceInt) % 5)) + " m"
                : sign + (distanceInt - ((distanceInt) % 5) + 5) + " m"
                : distanceInt <= 500 ? sign + distanceInt / 10 + "0 m"
                : distanceInt <= 1000 ? distanceInt / 100 + "00 m"
                : String.format("%.1f", distance) + " km"
                : location;
    }

    @Override
    public boolean getIsMale() {
        return isMale;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Map<String, UserProfile> getWishlist() {
        return wishlist;
    }

    public void setWishlist(HashMap<String, UserProfile> wishlist) {
        this.wishlist = wishlist;
    }

    @Override
    public String toString() {
        return "UserProfile [id=" + id + ", pseudo=" + pseudo + "]";
    }

    /**
     * Writes the keys the JSON constructor reads, so its output can be parsed back. "connected" is
     * always written as false. "profile_picture" is built from the album, not from the
     * profilePicture list. A JSONException is logged and the partly filled object is returned.
     */
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("pseudonime", pseudo);
            // Wraps the text as {"name": ...} so that the JSON constructor, which reads
            // relationship and religion as objects, gets it back.
            data.put("relationship",(new JSONObject().put("name",relationship)));
            data.put("interested_plus_male", interested_plus_male);
            data.put("interested_plus_female", interested_plus_female);
            data.put("birthday", birthday);
            data.put("religion", (new JSONObject().put("name" ,religion)));
            data.put("username", username);
            data.put("education", education);
            data.put("first_name", firstName);
            data.put("last_name", lastName);
            data.put("userAccount", userAccount);
            data.put("phone_number", phone_number);
            data.put("gender_male", isMale);
            data.put("age", age);
            data.put("fbid", fbid);
            data.put("location", location);
            JSONArray arr = new JSONArray();
            for (ProfilePicture picture : profilePictureAlbum) {
                arr.put(picture.toJSON());
            }
            data.put("profile_picture", arr);

            if (filterMe != null) {
                data.put("filter", filterMe.toJSON());
            }
            data.put("smoker", smoker);
            data.put("coffee", coffee);
            data.put("desc", description);
            data.put("connected", false);
            data.put("distance", distance);
            data.put("education", education);
            data.put("first_name", firstName);
            data.put("last_name", lastName);
            data.put("count", count);
            data.put("countdown", countdown);
            data.put("time_zone", timeZone);
            data.put("friends_in_common", friendsInCommon);
            JSONArray arrFriend = new JSONArray();
            // Each wish-list profile is written recursively with the same method. The usernames
            // used as keys are not written separately.
            for (UserProfile wish : wishlist.values()) {
                arrFriend.put(wish.toJSON());
            }
            data.put("wish_list", arrFriend);
        } catch (JSONException e) {
            Log.d("UserOrifuke", e.toString());
        }
        return data;
    }

    @Override
    public int compareTo(UserProfile u2) {
        return (u2 == null) ?
                1 : (int) (this.countdown - u2.countdown);
    }

    /**
     * Sorts the album by order, then gives the profile flag to the first picture only.
     */
    public void sortProfilePicture() {
        Collections.sort(profilePictureAlbum, new Comparator<ProfilePicture>() {
            @Override
            public int compare(ProfilePicture pp1, ProfilePicture pp2) {
                // Ties are broken by raising the second picture's stored order during the sort, so
                // two pictures of order 2 end up as 2 and 3, and the change stays on the pictures.
                if (pp1.getOrder().equals(pp2.getOrder())) {
                    pp2.setOrder(pp2.getOrder() + 1);
                }
                return pp1.getOrder() - pp2.getOrder();
            }
        });

        // the first picture of the sorted album becomes the profile picture
        for (int i = 0; i < profilePictureAlbum.size(); i++) {
            if (i == 0) {
                profilePictureAlbum.get(0).setProfile(true);
                // A fresh list replaces any pictures pushed earlier through setProfilePicture.
                // With an empty album the loop does not run, so profilePicture keeps its current
                // list.
                profilePicture = new ArrayList<>();
                profilePicture.add(0,profilePictureAlbum.get(0));
                profilePicture.get(0).setVisible(true);
            } else {
                profilePictureAlbum.get(i).setProfile(false);
            }
        }
    }

    /**
     * Parses again from the account model on every call when it has a last login, overwriting the
     * cached value. A ParseException keeps the previous value. Without the model, the value from
     * the JSON constructor or setLastLogin is returned.
     */
    public Date getLastLogin() {
        try {
            if (userAccountModel != null && userAccountModel.getLastLogin() != null) {
                lastLogin = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK).parse(userAccountModel.getLastLogin().replaceAll("Z$", "+0000"));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getDateSaw() {
        return dateSaw;
    }

    public void setDateSaw(String dateSaw) {
        this.dateSaw = dateSaw;
    }

    /**
     * Returns "HH:mm" for today, "HH:mm dd/MM" for another day this year, and "HH:mm dd/MM/yyyy"
     * for another year. Hour 9 and minute 5 give "09:05". The input is read as UTC and shown in
     * the device's default time zone.
     */
    public String getDateSawString() throws Exception {
        if (dateSaw == null) {
            throw new Exception("date saw is null");
        }
        // The Z is quoted here, so only a literal trailing Z is accepted. The empty default makes
        // parse throw ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = format.parse(dateSaw);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(d.getTime());
        Calendar currentDate = Calendar.getInstance();
        int day = currentDate.get(Calendar.DAY_OF_YEAR);
        int year = currentDate.get(Calendar.YEAR);
        String date_string =
                formatter.format(calendar.get(Calendar.HOUR_OF_DAY)) +
                        ":" +
                        formatter.format(calendar.get(Calendar.MINUTE));
        // Checks the year first, because DAY_OF_YEAR alone would match the same day number in
        // different years.
        if (year == calendar.get(Calendar.YEAR)) {
            if (day != calendar.get(Calendar.DAY_OF_YEAR)) {
                date_string += " " +
                        formatter.format(calendar.get(Calendar.DATE)) +
                        "/" +
                        formatter.format((calendar.get(Calendar.MONTH)) + 1);
            }

        } else {
            date_string += " " +
                    formatter.format(calendar.get(Calendar.DATE)) +
                    "/" +
                    formatter.format((calendar.get(Calendar.MONTH)) + 1) +
                    "/" +
                    calendar.get(Calendar.YEAR);
        }
        return date_string;
    }

    @Override
    public List<String> getProfilePictureAlbumUrls() {
        List<String> imagesURL = new ArrayList<>();
        if (getVisibleProfilePictureAlbum() != null) {
            for (ProfilePicture picture : getVisibleProfilePictureAlbum()) {
                imagesURL.add(picture.getUrl());
            }
        }
        return imagesURL;
    }

    @Override
    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public boolean isHasGroup() {
        return hasGroup;
    }

    public PushNotificationConfigurationModel getPushConfigurationModel() {
        return pushConfigurationModel;
    }

    public int getCurrentPositionOfProfileInView() {
        return currentPositionOfProfileInView;
    }

    public void setCurrentPositionOfProfileInView(int currentPositionOfProfileInView) {
        this.currentPositionOfProfileInView = currentPositionOfProfileInView;
    }

    public Boolean getInterested_plus_female() {
        return interested_plus_female;
    }

    public Integer getUserAccount() {
        return userAccount;
    }

    /**
     * Returns the shared static formatter, not a copy.
     */
    public DecimalFormat getFormatter() {
        return formatter;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public String getLastActive() {
        // lastActive is set only by the UserProfileModified constructor or by Gson. Otherwise the
        // account model's last login string is used, and null when neither exists.
        return lastActive!=null?lastActive:userAccountModel!=null ? userAccountModel.getLastLogin() : null;
    }
}
