package com.dalnoria.social.wizzluck.model;

import java.io.Serializable;

/**
 * Postal address of the last location fix, filled from android.location.Address and sent as the
 * ADDRESS_* request params. Any part may be null when the geocoder does not know it. Serializable
 * because Me holds it.
 */
public class AddressField implements Serializable {
    private String num;
    private String street;
    private String city;
    private String country;
    private String countryCode;
    private String zipcode;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
