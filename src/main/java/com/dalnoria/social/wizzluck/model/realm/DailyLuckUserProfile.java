/*
 * Holds a Realm-persisted snapshot of one user profile for the nearby-free daily-luck store,
 * filled field by field from a UserProfile. The copy constructor assigns every declared field,
 * copying the album and position lists into RealmLists and wrapping the single profile picture
 * into a one-element RealmList. The no-argument constructor leaves only the field defaults. Lombok
 * generates getters for the fields, except the two picture lists, whose hand-written getters hand
 * back ArrayList copies instead of the RealmList itself. NearByUserProfile repeats the same fields
 * and logic.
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

import lombok.Getter;

@Getter
public class DailyLuckUserProfile extends RealmObject{
    // First level
    private Integer id;
    private String pseudo;
    private String relationship;
    private Boolean interested_plus_male; // Which are intested in male
    private Boolean interested_plus_female; // Which are intested/preffer female
    private String birthday;
    private String  religion;
    private String username;
    private String phone_number;
    private boolean isMale;
    private Integer age;
    private long fbid;
    private String location;
    private RealmList<ProfilePicture> profilePictureAlbum = new RealmList<>(); // All pictures the user describes himself with.
    private RealmList<ProfilePicture> profilePicture = new RealmList<>(); // Profile picture to show to user.
    private Filter filterMe;

    //Second Level (user)
    private Boolean smoker;
    private Boolean coffee;
    private String description; //Desc which user have set in his profile

    /**
     * Stays public and empty because Realm creates RealmObject subclasses through a no-argument
     * constructor; objects built this way keep only the field initializers, such as connected
     * false, distance 0.0 and empty education and dateSaw.
     */
    public DailyLuckUserProfile(){}

    public DailyLuckUserProfile(UserProfile userProfile){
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
        // addAll appends the source album, in its order, into the RealmList already created by the
        // field initializer.
        this.profilePictureAlbum.addAll(userProfile.getProfilePictureAlbum());
        // The source gives one picture, stored as the only element of a list, so getProfilePicture
        // returns a list of size one for objects built here.
        this.profilePicture.add(userProfile.getProfilePicture());
        this.filterMe = userProfile.getFilterMe();
        this.smoker = userProfile.getSmoker();
        this.coffee = userProfile.getCoffee();
        this.description = userProfile.getDescription();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        // These assignments replace the defaults from the field initializers, so a null from the
        // source overwrites, for example, connected false or distance 0.0.
        this.connected = userProfile.getConnected();
        // position is declared below, but its initializer runs before this constructor body, so
        // the list exists when addAll is called.
        this.position.addAll(userProfile.getPositionList());
        this.distance = userProfile.getDistance();
        this.countdown = userProfile.getCountdown();
        this.timeZone = userProfile.getTimeZone();
        this.friendsInCommon = userProfile.getFriendsInCommon();
        this.education = userProfile.getEducation();
        this.dateSaw = userProfile.getDateSaw();
        this.userAccountModel = userProfile.getUserAccountModel();
    }

    //Third level (nearby)
    private String firstName;
    private String lastName;
    private Boolean connected = false;
    private RealmList<Position> position = new RealmList<>();
    private Double distance = 0.0;
    private Long countdown;
    private String timeZone;

    private Integer friendsInCommon = 0;

    private String education = "";

    private String dateSaw = "";

    private UserAccountModel userAccountModel;

    // Returns a plain copy of the stored album.
    public List<ProfilePicture> getProfilePictureAlbum(){

        // A new ArrayList is built on each call, so adding or removing in the result never changes
        // the stored RealmList; the elements are the same references.
        List<ProfilePicture> list = new ArrayList<ProfilePicture>();
        // A null or empty album gives an empty list, never null.
        if(this.profilePictureAlbum != null && !this.profilePictureAlbum.isEmpty()){
            list.addAll(this.profilePictureAlbum);
        }
        return list;
    }

    // Returns a plain copy of the stored profile pictures.
    public List<ProfilePicture> getProfilePicture(){

        // Same copying as the album getter: a null or empty field gives an empty list, and changes
        // to the result stay out of the stored RealmList.
        List<ProfilePicture> list = new ArrayList<ProfilePicture>();
        if(this.profilePicture != null && !this.profilePicture.isEmpty()){
            list.addAll(this.profilePicture);
        }
        return list;
    }

}
