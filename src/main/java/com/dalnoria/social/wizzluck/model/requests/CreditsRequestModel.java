package com.dalnoria.social.wizzluck.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of PUT /userPoints/. point is a signed amount such as "+10" or "-3", or the end date of an
 * unlimited plan. setPurchase takes the purchase code but stores its String form; when it is
 * never set it stays null and Gson leaves it out.
 */
public class CreditsRequestModel {
    @SerializedName("user_id")
    private long userId;

    @SerializedName("points")
    private String point;

    @SerializedName("purchase")
    private String purchase;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(int purchase) {
        this.purchase = String.valueOf(purchase);
    }
}
