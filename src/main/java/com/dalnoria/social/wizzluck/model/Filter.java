/*
 * Holds a user's search filter (age range, interest in males and females, religion, radar
 * visibility) and moves it between Realm storage, Gson and org.json. Only ageMin, ageMax and the
 * two interestedIn strings are persisted; the rest are @Ignore and transient, so they exist only
 * on the instance in memory. The interest setters keep each Boolean flag and its persisted string
 * copy in step, which is why the constructors set the flags through those setters. toJSON writes
 * the keys the JSONObject constructor reads, except religion.
 */
package com.dalnoria.social.wizzluck.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import io.realm.FilterRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends RealmObject implements FilterRealmProxyInterface {

    /**
     * Persisted copy of interestedPlusFemale as the text "true" or "false", serialized by Gson
     * under "female"; setInterestedPlusFemale fills it alongside the flag.
     */
    @SerializedName("female")
    private String interestedInFemale;

    @SerializedName("male")
    private String interestedInMale;

    @Ignore
    private transient final static String TAG = Filter.class.getName();

    @Ignore
    private transient Boolean me = true;
    /**
     * Persisted age bounds, serialized as age_min and age_max; the getters and setters reach them
     * through the realm accessors below.
     */
    @SerializedName("age_min")
    private Integer ageMin = 18;
    @SerializedName("age_max")
    private Integer ageMax = 55;

    @Ignore
    private transient String religion = "";

    @Ignore
    private transient Boolean interestedPlusMale = true;
    @Ignore
    private transient Boolean interestedPlusFemale = true;
    @Ignore
    private transient Boolean visible = true;

    public Filter() {
        new Filter(true, 14, 50, "", true, true);
    }

    /**
     * Copies me, the age bounds, religion and both interest flags; the flags go through the
     * setters so the persisted strings are filled too. A null flag on the source throws
     * NullPointerException in those setters.
     */
    public Filter(Filter filter) {
        this.me = filter.me;
        this.ageMin = filter.ageMin;
        this.ageMax = filter.ageMax;
        this.religion = filter.religion;
        setInterestedPlusFemale(filter.interestedPlusFemale);
        setInterestedPlusMale(filter.interestedPlusMale);
    }

    /**
     * A null male or female throws NullPointerException, because the setters call toString on the
     * flag.
     */
    public Filter(Boolean isMe, Integer minAge, Integer maxAge, String religion, Boolean male, Boolean female) {
        this.me = isMe;
        this.ageMin = minAge;
        this.ageMax = maxAge;
        this.religion = religion;
        setInterestedPlusFemale(female);
        setInterestedPlusMale(male);
    }


    /**
     * Missing keys fall back to the same defaults as the field initializers. Religion is read from
     * the "name" field of a nested object; an absent key, null or a plain value gives "".
     */
    public Filter(JSONObject jObject) {

        this.me = jObject.optBoolean("me", true);
        this.ageMin = jObject.optInt("age_min", 18);
        this.ageMax = jObject.optInt("age_max", 55);
        if (jObject.optJSONObject("religion") != null) {
            this.religion = jObject.optJSONObject("religion").optString("name");
        } else {
            this.religion = "";
        }
        // Going through the setters also stores "true" or "false" in the persisted interest
        // strings.
        setInterestedPlusFemale(jObject.optBoolean("female", true));
        setInterestedPlusMale(jObject.optBoolean("male", true));
        // Read from "visible_in_radar", the same key toJSON writes.
        this.visible = jObject.optBoolean("visible_in_radar", true);

    }

    public Boolean getMe() {
        return me;
    }

    public void setMe(Boolean me) {
        this.me = me;
    }

    /**
     * Age accessors go through realmGet$ and realmSet$ instead of the fields; me, religion and
     * visible are read and written directly.
     */
    public Integer getAgeMin() {
        return realmGet$ageMin();
    }

    public void setAgeMin(Integer ageMin) {
        realmSet$ageMin(ageMin);
    }

    public Integer getAgeMax() {
        return realmGet$ageMax();
    }

    public void setAgeMax(Integer ageMax) {
        realmSet$ageMax(ageMax);
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public Boolean getInterestedPlusMale() {
        return interestedPlusMale;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets the flag and its persisted string together; for example false stores "false" in
     * interestedInMale. A null argument throws NullPointerException after the flag is set but
     * before the string is written.
     */
    public void setInterestedPlusMale(Boolean interestedPlusMale) {
        this.interestedPlusMale = interestedPlusMale;
        realmSet$interestedInMale(interestedPlusMale.toString());
    }

    public Boolean getInterestedPlusFemale() {
        return interestedPlusFemale;
    }

    public void setInterestedPlusFemale(Boolean interestedPlusFemale) {
        this.interestedPlusFemale = interestedPlusFemale;
        realmSet$interestedInFemale(interestedPlusFemale.toString());
    }

    /**
     * Returns only the me flag as "true" or "false"; throws NullPointerException if me was set to
     * null.
     */
    @Override
    public String toString() {
        return me.toString();
    }

    /**
     * Writes every field except religion under the keys the JSONObject constructor reads. A
     * JSONException is only logged, so the object comes back with whatever keys were put before
     * the failure.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();

        try {
            result.put("me", me);
            result.put("age_min", realmGet$ageMin());
            result.put("age_max", realmGet$ageMax());
            result.put("male", interestedPlusMale);
            result.put("female", interestedPlusFemale);
            result.put("visible_in_radar", visible);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }

        return result;

    }

    /**
     * Accessors required by FilterRealmProxyInterface; they read and write the fields directly.
     */
    @Override
    public Integer realmGet$ageMax() {
        return ageMax;
    }

    @Override
    public Integer realmGet$ageMin() {
        return ageMin;
    }

    @Override
    public String realmGet$interestedInFemale() {
        return interestedInFemale;
    }

    @Override
    public String realmGet$interestedInMale() {
        return interestedInMale;
    }

    @Override
    public void realmSet$ageMax(Integer value) {
        ageMax = value;
    }

    @Override
    public void realmSet$ageMin(Integer value) {
        ageMin = value;
    }

    @Override
    public void realmSet$interestedInFemale(String value) {
        interestedInFemale = value;
    }

    @Override
    public void realmSet$interestedInMale(String value) {
        interestedInMale = value;
    }
}
