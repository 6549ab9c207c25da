/*
 * Stores a location as Realm fields (city, country, country code, latitude, longitude) alongside a
 * Coord that Realm does not store but Gson serializes under "coord". setCoordinates writes both
 * the Coord and the persisted pair so they agree, and the public getters read through the
 * realmGet$ accessors rather than the fields.
 */
package com.dalnoria.social.wizzluck.model;

import com.google.gson.annotations.SerializedName;

import io.realm.PositionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;

public class Position extends RealmObject implements Serializable, PositionRealmProxyInterface {

    /**
     * Not stored by Realm; only latitude and longtitude hold the position persistently.
     */
    @SerializedName("coord")
    @Ignore
    private Coord coordModel = new Coord();

    private String city = "";

    private String country_code;

    private String country = "";

    private double latitude;

    private double longtitude;

    public Position() {
    }

    /**
     * Copies only the coordinates, into both coordModel and the persisted fields; city and country
     * stay "" and country_code stays null.
     */
    public Position(Position position) {
        coordModel.setCoordinates(position.getLatitude(), position.getLongitude());
        this.latitude = position.getLatitude();
        this.longtitude = position.getLongitude();
    }

    /**
     * Boxes the primitive double from the accessor, so the result is never null and is 0.0 on a
     * fresh instance.
     */
    public Double getLatitude() {
        return realmGet$latitude();
    }

    public Double getLongitude() {
        return realmGet$longtitude();
    }

    public String getCity() {
        return realmGet$city();
    }

    /**
     * Updates coordModel as well as the persisted fields so both agree.
     */
    public void setCoordinates(double latitude, double longitude) {
        coordModel.setCoordinates(latitude, longitude);

        realmSet$latitude(latitude);
        realmSet$longtitude(longitude);
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getCountry() {
        return realmGet$country();
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    /**
     * Accessors required by PositionRealmProxyInterface; country_code is reachable only through
     * these.
     */
    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public String realmGet$country_code() {
        return country_code;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longtitude() {
        return longtitude;
    }

    @Override
    public void realmSet$city(String value) {
        city = value;
    }

    @Override
    public void realmSet$country(String value) {
        country = value;
    }

    @Override
    public void realmSet$country_code(String value) {
        country_code = value;
    }

    @Override
    public void realmSet$latitude(double value) {
        latitude = value;
    }

    @Override
    public void realmSet$longtitude(double value) {
        longtitude = value;
    }
}
