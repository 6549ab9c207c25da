/*
 * Keeps a Realm-storable snapshot of a user profile inside a conversation. The copying constructor
 * reads every field from a UserProfile once; after that the object exposes only getters, so its
 * values change only by building a new copy. Plain fields are copied by value or reference. The
 * picture and position lists are copied element by element into Realm lists that this object owns.
 * The two picture getters hand back fresh ArrayList copies, while the position getter returns the
 * stored RealmList itself.
 */
package com.dalnoria.social.wizzluck.model.realm.conversation;

import com.dalnoria.social.wizzluck.model.Filter;
import com.dalnoria.social.wizzluck.model.Position;
import com.dalnoria.social.wizzluck.model.ProfilePicture;
import com.dalnoria.social.wizzluck.model.UserAccountModel;
import com.dalnoria.social.wizzluck.model.UserProfile;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class ConversationUserProfile extends RealmObject {

    private Integer id;

    private String pseudo;

    private String relationship;

    private Boolean interested_plus_male;

    private Boolean interested_plus_female;

    private String birthday;

    private String religion;

    private String username;

    private String phone_number;

    /**
     * This is a primitive, so it defaults to false and can never hold null, unlike the Boolean
     * preference fields above it.
     */
    private boolean isMale;
    /* Additionnal fields */
    private Integer age;

    /**
     * This is a primitive long, so an instance built with no arguments holds 0 here rather than
     * null.
     */
    private long fbid;

    private String location;

    private RealmList<ProfilePicture> profilePictureAlbum = new RealmList<>();

    private RealmList<ProfilePicture> profilePicture = new RealmList<>();

    private Filter filterMe;

    private Boolean smoker;

    private Boolean coffee;

    private String description;

    private String firstName;

    private String lastName;

    /**
     * The defaults on this field and the later initialized scalar fields matter only for objects
     * made through the no-argument constructor. The copying constructor overwrites each of them
     * with the source value, null included.
     */
    private Boolean connected = false;

    private RealmList<Position> position = new RealmList<>();

    private Double distance = 0.0;

    private Long countdown;

    private String timeZone;

    private String dateSaw = "";

    private UserAccountModel userAccountModel;

    private String education = "";

    private Integer friendsInCommon = 0;

    /**
     * Realm needs a public no-argument constructor to create and load instances; objects made here
     * keep every field default.
     */
    public ConversationUserProfile() {

    }

    /**
     * Precondition: userProfile must be non-null, because every statement below dereferences it.
     */
    public ConversationUserProfile(UserProfile userProfile) {
        id = userProfile.getId();
        pseudo = userProfile.getPseudo();
        relationship = userProfile.getRelationship();
        interested_plus_male = userProfile.getInterested_plus_male();
        interested_plus_female = userProfile.getInterested_plus_female();
        birthday = userProfile.getBirthday();
        religion = userProfile.getReligion();
        username = userProfile.getUsername();
        phone_number = userProfile.getPhone_number();
        isMale = userProfile.getIsMale();
        age = userProfile.getAge();
        fbid = userProfile.getFbid();
        location = userProfile.getLocation();
        // The lists are filled with addAll and add rather than assigned, so this object keeps the
        // RealmList instances created at the field declarations.
        profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        // The source offers a single picture, which becomes the only entry of this list.
        profilePicture.add(userProfile.getProfilePicture());
        filterMe = userProfile.getFilterMe();
        smoker = userProfile.getSmoker();
        coffee = userProfile.getCoffee();
        description = userProfile.getDescription();
        firstName = userProfile.getFirstName();
        lastName = userProfile.getLastName();
        connected = userProfile.getConnected();
        position.addAll(userProfile.getPositionList());
        distance = userProfile.getDistance();
        countdown = userProfile.getCountdown();
        timeZone = userProfile.getTimeZone();
        friendsInCommon = userProfile.getFriendsInCommon();
        education = userProfile.getEducation();
        dateSaw = userProfile.getDateSaw();
        userAccountModel = userProfile.getUserAccountModel();
    }

    public Integer getId() {
        return id;
    }

    public String getPseudo() {
        return pseudo;
    }

    public String getRelationship() {
        return relationship;
    }

    public Boolean getInterested_plus_male() {
        return interested_plus_male;
    }

    public Boolean getInterested_plus_female() {
        return interested_plus_female;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getReligion() {
        return religion;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public boolean isMale() {
        return isMale;
    }

    public Integer getAge() {
        return age;
    }

    public long getFbid() {
        return fbid;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns a new ArrayList on each call. A null or empty album gives an empty list, never null,
     * and changes to the result do not touch the stored RealmList.
     */
    public List<ProfilePicture> getProfilePictureAlbum() {
        List<ProfilePicture> profilePictureList = new ArrayList<>();
        if (profilePictureAlbum != null && !profilePictureAlbum.isEmpty()) {
            profilePictureList.addAll(profilePictureAlbum);
        }
        return profilePictureList;
    }

    /**
     * Follows the same copy rule as getProfilePictureAlbum. The result is empty for a no-argument
     * instance and has one entry for a profile built by the copying constructor.
     */
    public List<ProfilePicture> getProfilePicture() {
        List<ProfilePicture> profilePictureList = new ArrayList<>();
        if (profilePicture != null && !profilePicture.isEmpty()) {
            profilePictureList.addAll(profilePicture);
        }
        return profilePictureList;
    }

    public Filter getFilterMe() {
        return filterMe;
    }

    public Boolean getSmoker() {
        return smoker;
    }

    public Boolean getCoffee() {
        return coffee;
    }

    public String getDescription() {
        return description;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Boolean getConnected() {
        return connected;
    }

    /**
     * Unlike the picture getters, this returns the stored RealmList itself, so callers see, and
     * can change, the persisted list directly.
     */
    public RealmList<Position> getPosition() {
        return position;
    }

    public Double getDistance() {
        return distance;
    }

    public Long getCountdown() {
        return countdown;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDateSaw() {
        return dateSaw;
    }

    public String getEducation() {
        return education;
    }

    public Integer getFriendsInCommon() {
        return friendsInCommon;
    }

    public UserAccountModel getUserAccountModel() {
        return userAccountModel;
    }
}
