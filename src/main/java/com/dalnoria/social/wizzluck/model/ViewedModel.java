/*
 * Carries a view count and the last viewed time, kept as a string, and passes them through a
 * Parcel. Its only constructor reads from a Parcel, int first and then string, in the same order
 * writeToParcel writes, and UserProfileModified parcels it as a nested Parcelable.
 */
package com.dalnoria.social.wizzluck.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewedModel implements Parcelable {
    private int viewed_count;
    private String last_viewed;

    /**
     * Swapping these two reads would misalign the Parcel, because they must follow writeToParcel's
     * order.
     */
    protected ViewedModel(Parcel in) {
        viewed_count = in.readInt();
        last_viewed = in.readString();
    }

    public static final Creator<ViewedModel> CREATOR = new Creator<ViewedModel>() {
        @Override
        public ViewedModel createFromParcel(Parcel in) {
            return new ViewedModel(in);
        }

        @Override
        public ViewedModel[] newArray(int size) {
            return new ViewedModel[size];
        }
    };

    public int getViewed_count() {
        return viewed_count;
    }

    public void setViewed_count(int viewed_count) {
        this.viewed_count = viewed_count;
    }

    public String getLastViewed() {
        return last_viewed;
    }

    public void setLast_viewed(String last_viewed) {
        this.last_viewed = last_viewed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewed_count);
        dest.writeString(last_viewed);
    }
}
