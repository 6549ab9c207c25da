/*
 * Represents another user's profile as Gson parses it and as it moves between Android components
 * inside a Parcel, while answering the BaseUserProfile interface. Nested values take different
 * routes through the Parcel: the view record as a Parcelable, the relationship, religion and
 * account objects through Java serialization, and the position and picture lists through
 * writeList. The Parcel constructor and writeToParcel must list the same fields in the same order,
 * since a mismatch shifts every later read. Some interface methods return fixed values rather than
 * stored data.
 */
package com.dalnoria.social.wizzluck.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserProfileModified implements Parcelable, BaseUserProfile {

    @SerializedName("first_name")
    private String firstName;
    private int age;
    private ViewedModel viewed;
    private int id;
    @SerializedName("username")
    private String userName;

    @SerializedName("relationship")
    private UserProfile.RelationshipModel relationshipModel;
    /**
     * Transient fields are skipped by Gson by default and neither written nor read by the Parcel
     * methods, so this and religion stay null unless set in code.
     */
    private transient String relationship;

    @SerializedName("religion")
    private UserProfile.ReligionModel religionModel;
    private transient String religion;

    @SerializedName("gender_male")
    private boolean genderMale;

    private String education;
    @SerializedName("position")
    private List<Position> position = new ArrayList<>();
    private String location;
    @SerializedName("desc")
    private String description;
    @SerializedName("user_account")
    private UserAccountModel userAccountModel;
    @SerializedName("profile_picture")
    private List<ProfilePicture> profilePicture;
    @SerializedName("last_login")
    private String lastActive;

    /**
     * Restores every field but the transient ones, in the same order writeToParcel writes them.
     */
    protected UserProfileModified(Parcel in) {
        firstName = in.readString();
        age = in.readInt();
        // readParcelable reads the class name written by writeParcelable and resolves it with this
        // loader; a null written value comes back as null.
        viewed = in.readParcelable(ViewedModel.class.getClassLoader());
        id = in.readInt();
        userName = in.readString();
        // readSerializable returns a freshly deserialized copy, so the cast type must match what
        // writeSerializable stored at the same position.
        relationshipModel = (UserProfile.RelationshipModel) in.readSerializable();
        religionModel = (UserProfile.ReligionModel) in.readSerializable();
        // The boolean travels as a byte: writeToParcel stores 1 or 0, and any non-zero byte reads
        // back as true.
        genderMale = in.readByte() != 0;
        education = in.readString();
        // writeList tags each element with its kind and readArrayList rebuilds them with this
        // loader, so the element types must be ones Parcel can write.
        position = in.readArrayList(Position.class.getClassLoader());
        location = in.readString();
        description = in.readString();
        userAccountModel = (UserAccountModel) in.readSerializable();
        profilePicture = in.readArrayList(ProfilePicture.class.getClassLoader());
        lastActive = in.readString();
    }

    /**
     * Parcel readers such as ViewsProfile's createTypedArrayList use this factory to rebuild
     * instances and arrays.
     */
    public static final Creator<UserProfileModified> CREATOR = new Creator<UserProfileModified>() {
        @Override
        public UserProfileModified createFromParcel(Parcel in) {
            return new UserProfileModified(in);
        }

        @Override
        public UserProfileModified[] newArray(int size) {
            return new UserProfileModified[size];
        }
    };

    @Override
    public ProfilePicture getProfilePicture() {
        // Returns the first picture, or null when there is none.
        return profilePicture != null && !profilePicture.isEmpty() ? profilePicture.get(0) : null;
    }

    public void setProfilePicture(List<ProfilePicture> profilePicture) {
        this.profilePicture = profilePicture;
    }

    public boolean isGenderMale() {
        return genderMale;
    }

    public void setGenderMale(boolean genderMale) {
        this.genderMale = genderMale;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public UserAccountModel getUserAccountModel() {
        return userAccountModel;
    }

    @Override
    public boolean isMale() {
        return false;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Collections.emptyList is immutable, so callers cannot add URLs to the returned list.
     */
    @Override
    public List<String> getProfilePictureAlbumUrls() {
        return Collections.emptyList();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getEducation() {
        return education;
    }

    @Override
    public String getDistanceString() {
        return null;
    }

    @Override
    public String getUsername() {
        return userName;
    }

    @Override
    public boolean getIsMale() {
        return genderMale;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getPseudo() {
        return null;
    }

    public void setFirstName(String first_name) {
        firstName = first_name;
    }

    /**
     * The int is boxed, so this never returns null; an unset age reads as 0.
     */
    @Override
    public Integer getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public ViewedModel getViewed() {
        return viewed;
    }

    public void setViewed(ViewedModel viewed) {
        this.viewed = viewed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserProfile.RelationshipModel getRelationshipModel() {
        return relationshipModel;
    }

    public UserProfile.ReligionModel getReligionModel() {
        return religionModel;
    }

    public List<Position> getPosition() {
        return position;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prefers the profile's own last_login value and falls back to the account's; for example,
     * with lastActive null and an account whose lastLogin is set, that account value is returned,
     * and with both absent the result is null.
     */
    @Override
    public String getLastActive() {
        if (lastActive != null)
            return lastActive;
        else if (userAccountModel != null)
            return userAccountModel.getLastLogin();
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types must stay in step with the Parcel constructor.
        dest.writeString(firstName);
        dest.writeInt(age);
        dest.writeParcelable(viewed, flags);
        dest.writeInt(id);
        dest.writeString(userName);
        dest.writeSerializable(relationshipModel);
        dest.writeSerializable(religionModel);
        dest.writeByte((byte) (genderMale ? 1 : 0));
        dest.writeString(education);
        dest.writeList(position);
        dest.writeString(location);
        dest.writeString(description);
        dest.writeSerializable(userAccountModel);
        dest.writeList(profilePicture);
        dest.writeString(lastActive);
    }
}
