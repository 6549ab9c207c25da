// Stand-in for the Google Play Store's billing service behind IInAppBillingService (there is no
// Play Store here). It lists the app's five products and never takes a payment: the purchase
// screen that getBuyIntent's BUY_INTENT opens answers RESPONSE_CODE 1 (user canceled) with no
// purchase. That screen does not run on this machine; the answer it would return to the caller's
// onActivityResult rides in the BUY_INTENT intent's extras (RESPONSE_CODE, and for a purchase
// INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE). Only tests may set `paid` to true; then the
// answer is a completed purchase whose token consumePurchase accepts once.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StoreStandIn extends IInAppBillingService.Stub {

    /** Tests only: true makes the next purchases complete as paid. Default false: unpaid. */
    public static boolean paid = false;

    private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3,
            RESULT_ITEM_UNAVAILABLE = 4, RESULT_DEVELOPER_ERROR = 5, RESULT_ITEM_NOT_OWNED = 8;
    private static final List<String> CATALOGUE = Arrays.asList("com.wizzluck.10", "com.wizzluck.50",
            "com.wizzluck.100", "com.wizzluck.unlimited", "com.wizzluck.subscription");
    private static StoreStandIn instance;

    private final Set<String> ownedTokens = new HashSet<>();
    private int orders;

    private StoreStandIn() {
    }

    static synchronized StoreStandIn get() {
        if (instance == null) {
            instance = new StoreStandIn();
        }
        return instance;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (apiVersion < 3 || skus == null) {
            result.putInt("RESPONSE_CODE", apiVersion < 3 ? RESULT_BILLING_UNAVAILABLE : RESULT_DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                if (CATALOGUE.contains(sku)) {
                    details.add(new JSONObject().put("productId", sku).put("type", type).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle result = new Bundle();
        if (apiVersion < 3) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }
        if (!CATALOGUE.contains(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        int order = ++orders;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        if (paid) {
            String token = packageName + "." + sku + ".token." + order;
            ownedTokens.add(token);
            try {
                screen.putExtra("RESPONSE_CODE", RESULT_OK);
                screen.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("orderId", "GPA.standin." + order)
                        .put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString());
                screen.putExtra("INAPP_DATA_SIGNATURE", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            screen.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(),
                order, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ownedTokens.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
