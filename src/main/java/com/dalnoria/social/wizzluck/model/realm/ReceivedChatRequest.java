/*
 * Stores a snapshot of a user profile as a Realm record for a received chat request. The
 * UserProfile constructor copies the profile's values into this object field by field, appending
 * list contents into RealmList fields that already exist. The no-argument constructor leaves the
 * field defaults for Realm to fill in. The getters return stored values, except that the two
 * picture getters copy into a new ArrayList while getPosition hands back the stored RealmList
 * itself.
 */
package com.dalnoria.social.wizzluck.model.realm;

import com.dalnoria.social.wizzluck.model.Filter;
import com.dalnoria.social.wizzluck.model.Position;
import com.dalnoria.social.wizzluck.model.ProfilePicture;
import com.dalnoria.social.wizzluck.model.UserAccountModel;
import com.dalnoria.social.wizzluck.model.UserProfile;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class ReceivedChatRequest extends RealmObject {
    /**
     * Initialised inline so the constructor can call addAll on it right away; Realm keeps to-many
     * fields as RealmList rather than a plain List.
     */
    private RealmList<ProfilePicture> profilePictureAlbum = new RealmList<>();
    /**
     * Kept as a list although a profile supplies a single picture; the constructor adds that one
     * picture, so a record built from a profile holds exactly one entry here.
     */
    private RealmList<ProfilePicture> profilePicture = new RealmList<>();
    /**
     * These defaults hold only on the no-argument path; the profile constructor overwrites each of
     * them with whatever the profile returns.
     */
    private Boolean connected = false;
    private RealmList<Position> position = new RealmList<>();
    private Double distance = 0.0;
    private String dateSaw = "";
    private String education = "";
    private Integer friendsInCommon = 0;
    private Integer id;
    private String pseudo;
    private String relationship;
    private Boolean interested_plus_male;

    private Boolean interested_plus_female;

    private String birthday;
    private String religion;

    private String username;
    private String phone_number;
    private boolean isMale;
    private Integer age;
    private long fbid;
    private String location;
    private Filter filterMe;
    private Boolean smoker;
    private Boolean coffee;
    private String description;
    private String firstName;
    private String lastName;
    private Long countdown;
    private String timeZone;
    private UserAccountModel userAccountModel;

    /**
     * Realm model classes need a public no-argument constructor so the library can create
     * instances when it reads records back.
     */
    public ReceivedChatRequest(){}

    /**
     * Takes a point-in-time copy of the profile's values; filterMe and userAccountModel are
     * assigned by reference, so those two objects are shared with the profile rather than
     * duplicated.
     */
    public ReceivedChatRequest(UserProfile userProfile){
        this.id = userProfile.getId();
        this.pseudo = userProfile.getPseudo();
        this.relationship = userProfile.getRelationship();
        this.interested_plus_male = userProfile.getInterested_plus_male();
        this.interested_plus_female = userProfile.getInterested_plus_female();
        this.birthday = userProfile.getBirthday();
        this.religion = userProfile.getReligion();
        this.username = userProfile.getUsername();
        this.phone_number = userProfile.getPhone_number();
        this.isMale = userProfile.getIsMale();
        this.age = userProfile.getAge();
        this.fbid = userProfile.getFbid();
        this.location = userProfile.getLocation();
        // Appends onto the list created at field initialisation, keeping the order of the
        // profile's album.
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        this.profilePicture.add(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.connected = userProfile.getConnected();
        this.position.addAll(userProfile.getPositionList());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education  = userProfile.getEducation();
        this.dateSaw  = userProfile.getDateSaw();
        this.userAccountModel  = userProfile.getUserAccountModel();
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

    public List<ProfilePicture> getProfilePictureAlbum() {
        List<ProfilePicture> profilePictureList = new ArrayList<>();
        // The null check covers an instance whose list field is unset; in both cases the caller
        // gets a fresh, possibly empty ArrayList, never null, and changing it leaves the stored
        // RealmList untouched.
        if (this.profilePictureAlbum != null && !this.profilePictureAlbum.isEmpty())
            profilePictureList.addAll(this.profilePictureAlbum);
        return profilePictureList;
    }

    /**
     * Same copy-out pattern as the album getter; for a record built from a profile the result has
     * one element.
     */
    public List<ProfilePicture> getProfilePicture() {
        List<ProfilePicture> profilePictureList = new ArrayList<>();
        if (this.profilePicture != null && !this.profilePicture.isEmpty())
            profilePictureList.addAll(this.profilePicture);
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
     * Unlike the picture getters, this returns the stored RealmList itself, so the caller's
     * additions or removals act directly on this object's list.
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
