/*
 * Holds one picture's metadata (position, name, pixel size, flags and address) as a
 * Realm-persisted, Serializable record. Instances come from the empty constructor, the field
 * constructor, a copy source or a JSONObject. toJSON writes the same seven keys the JSON
 * constructor reads, so its output can be fed back in. The copy constructor and clone both give a
 * separate object with equal field values.
 */
package com.dalnoria.social.wizzluck.model;

import android.util.Log;

import io.realm.RealmObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePicture extends RealmObject implements Serializable {

    private static final String TAG = "com.dalnoria.social.wizzluck" + "models.ProfilePicture";
    /**
     * Starts at 0 for the empty constructor; every other constructor overwrites it, and the field
     * constructor can set it to null.
     */
    private Integer order = 0;
    private String name;
    private Integer width;
    private Integer height;
    private Boolean profile;
    private Boolean visible;
    private String url;

    public ProfilePicture() {
    }

    /**
     * The int width and height are boxed, so they are never null here, unlike order, profile and
     * visible.
     */
    public ProfilePicture(Integer order, String name, int width, int height, Boolean profile, Boolean visible, String url) {
        this.order = order;
        this.name = name;
        this.width = width;
        this.height = height;
        this.profile = profile;
        this.visible = visible;
        this.url = url;
    }

    /**
     * Copies field by field; String, Integer and Boolean are immutable, so sharing their
     * references ties nothing between the two objects.
     */
    public ProfilePicture(ProfilePicture profilePicture) {
        this.order = profilePicture.order;
        this.name = profilePicture.name;
        this.width = profilePicture.width;
        this.height = profilePicture.height;
        this.profile = profilePicture.profile;
        this.visible = profilePicture.visible;
        this.url = profilePicture.url;
    }

    public ProfilePicture(JSONObject jObject) {
        // The opt getters never throw: a missing key gives 0, false or an empty string, so no
        // field is null after this constructor.
        order = jObject.optInt("order");
        name = jObject.optString("name");
        width = jObject.optInt("width");
        height = jObject.optInt("height");
        profile = jObject.optBoolean("profile");
        visible = jObject.optBoolean("visible");
        url = jObject.optString("url");
    }

    @Override
    public ProfilePicture clone(){
        ProfilePicture pp = new ProfilePicture();
        pp.setOrder(this.order);
        pp.setName(this.name);
        pp.setWidth(this.width);
        pp.setHeight(this.height);
        pp.setProfile(this.profile);
        pp.setVisible(this.visible);
        pp.setUrl(this.url);

        return pp;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Boolean getProfile() {
        return profile;
    }

    public void setProfile(Boolean profile) {
        this.profile = profile;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * A null field is left out of the result, because JSONObject.put removes the key for a null
     * value; if a put throws, the error is logged and the keys added so far are returned.
     */
    public JSONObject toJSON() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("order", this.order);
            jsonObject.put("name", this.name);
            jsonObject.put("height", this.height);
            jsonObject.put("width", this.width);
            jsonObject.put("url", this.url);
            jsonObject.put("profile", this.profile);
            jsonObject.put("visible", this.visible);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return jsonObject;
    }
}
