/*
 * Gson-mapped result of a credit or purchase call. It holds the user id, a success flag, what was
 * bought, the points granted and the running total, the purchase time, and the date unlimited
 * access lasts until. Every value is a plain field with a getter and setter, with no checks or
 * conversions.
 */
package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

public class CreditResponseModel {
    @SerializedName("user_id")
    long userId;
    @SerializedName("success")
    int success;
    @SerializedName("purchase")
    String purchase;
    /**
     * Points, totals and dates stay as the raw JSON strings. Any number or date parsing is left to
     * whoever reads this object.
     */
    @SerializedName("points")
    String points;
    @SerializedName("purchase_date")
    String purchaseDate;
    @SerializedName("total_points")
    String totalPoints;
    @SerializedName("unlimited_to_date")
    String unlimitedToDate;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getUnlimitedToDate() {
        return unlimitedToDate;
    }

    public void setUnlimitedToDate(String unlimitedToDate) {
        this.unlimitedToDate = unlimitedToDate;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }
}
