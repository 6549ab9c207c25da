/*
 * Groups a total view count, a success code and a list of viewer profiles, and passes them through
 * a Parcel as a BaseModel response. The list is written with writeTypedList and rebuilt through
 * UserProfileModified.CREATOR, so each profile carries its own field sequence without a class
 * name.
 */
package com.dalnoria.social.wizzluck.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewsProfile implements BaseModel, Parcelable {

    @SerializedName("total_viewed")
    private int totalViewed;
    private int success;

    private List<UserProfileModified> results;

    /**
     * The read order must match writeToParcel.
     */
    protected ViewsProfile(Parcel in) {
        totalViewed = in.readInt();
        success = in.readInt();
        // createTypedArrayList returns null when writeTypedList wrote a null list, so getResults
        // can return null after unparcelling.
        results = in.createTypedArrayList(UserProfileModified.CREATOR);
    }

    public static final Creator<ViewsProfile> CREATOR = new Creator<ViewsProfile>() {
        @Override
        public ViewsProfile createFromParcel(Parcel in) {
            return new ViewsProfile(in);
        }

        @Override
        public ViewsProfile[] newArray(int size) {
            return new ViewsProfile[size];
        }
    };

    public int getTotalViewed() {
        return totalViewed;
    }

    public void setTotalViewed(int totalViewed) {
        this.totalViewed = totalViewed;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<UserProfileModified> getResults() {
        return results;
    }

    public void setResults(List<UserProfileModified> results) {
        this.results = results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalViewed);
        dest.writeInt(success);
        // Writes only the element contents, not their class, which is why the reader must name
        // UserProfileModified.CREATOR.
        dest.writeTypedList(results);
    }
}
