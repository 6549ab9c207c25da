package com.dalnoria.social.wizzluck.model;

/**
 * A credit pack offered for sale. The id (1 to 5) selects the store product; credits and price
 * are display strings. Unlimited packs show their label instead of a credit count.
 */
public class Credit {
    private int id;
    private String credits;
    private String price;
    private int discount;
    private boolean unlimited;

    /**
     * discountPercent is a whole percentage, 0 when the pack has no discount.
     */
    public Credit(int id, String credits, String price, int discountPercent) {
        this.id = id;
        this.credits = credits;
        this.price = price;
        this.discount = discountPercent;
    }

    public int getId() {
        return id;
    }

    public String getCredits() {
        return credits;
    }

    public String getPrice() {
        return price;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
}
