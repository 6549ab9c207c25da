/*
 * Wraps the Play in-app billing service (AIDL API version 3) for the app's credit products.
 * connectToBillingService binds the service and registers a purchase callback with MainActivity.
 * When the connection arrives, product details are fetched on a worker thread into skuModelList.
 * purchaseItem asks the connected service for a buy intent and launches it; the result comes back
 * through onPurchaseResult, which consumes the purchase and sends a credit change through
 * CreditsManager. mService is shared by all these paths and stays null until the connection
 * callback runs, so binding must come first.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.dalnoria.social.wizzluck.OnDataAvailableCallback;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.SkuModel;
import com.dalnoria.social.wizzluck.model.requests.CreditsRequestModel;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class InAppManager {

    /**
     * Product ids sent to the billing service; each is listed in the query built by
     * getAvailableProducts and mapped to a point change in onPurchaseResult.
     */
    public static final String HUNDRED_CREDITS_KEY = "com.wizzluck.100";
    public static final String FIFTEEN_CREDITS_KEY = "com.wizzluck.50";
    public static final String TEN_CREDITS_KEY = "com.wizzluck.10";
    public static final String MONTH_SUBSCRIPTION_CREDITS_KEY = "com.wizzluck.subscription";
    public static final String MONTH_UNLIMITED_CREDITS_KEY = "com.wizzluck.unlimited";
    /**
     * Passed to startIntentSenderForResult in purchaseItem and compared again in onPurchaseResult.
     */
    public static final int IN_APP_PURCHASE_REQUEST_CODE = 10001;
    private static final String ITEM_ID_LIST_KEY = "ITEM_ID_LIST";
    /**
     * Set only in onServiceConnected; unbindInAppService checks it together with mService before
     * unbinding.
     */
    private boolean isServiceBinded;
    private Context context;

    @Inject
    public InAppManager(Context context) {
        this.context = context;
    }

    public interface OnPurchaseResult {
        void onResult(int resultCode, Intent data);
    }

    @Inject
    CreditsManager creditsManager;
    /**
     * Handles a finished purchase flow. It acts only when the first argument equals
     * IN_APP_PURCHASE_REQUEST_CODE and the response code is 0. It then reads the purchase JSON,
     * consumes the purchase by its purchaseToken and posts the matching point change through
     * CreditsManager.
     */
    private OnPurchaseResult onPurchaseResult = new OnPurchaseResult() {
        @Override
        public void onResult(int resultCode, Intent data) {
            if (resultCode == IN_APP_PURCHASE_REQUEST_CODE) {
                // A missing RESPONSE_CODE extra defaults to 0 and so takes the success path.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                if (responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // The ten-credit product is assumed unless the purchase JSON supplies a
                    // productId.
                    String itemToPurchase = TEN_CREDITS_KEY;
                    try {
                        if (purchaseData != null) {
                            JSONObject jo = new JSONObject(purchaseData);
                            itemToPurchase = jo.getString("productId");
                        }

                        final CreditsRequestModel creditsRequestModel = new CreditsRequestModel();
                        creditsRequestModel.setUserId(Me.getInstance().getProfile().getUserAccountID());
                        creditsRequestModel.setPurchase(0);

                        JSONObject jo = new JSONObject(purchaseData);
                        String token = jo.getString("purchaseToken");

                        // Consumption happens before the credit request is built, so a
                        // RemoteException here skips the server update.
                        mService.consumePurchase(3, context.getPackageName(),
                                token);

                        // Example: productId com.wizzluck.50 sets the point to +50. The unlimited
                        // and subscription ids set a timestamp from DateTools instead. An id
                        // matching none of the five sets no point before sending.
                        if (itemToPurchase.equals(TEN_CREDITS_KEY))
                            creditsRequestModel.setPoint("+10");
                        if (itemToPurchase.equals(FIFTEEN_CREDITS_KEY))
                            creditsRequestModel.setPoint("+50");
                        if (itemToPurchase.equals(HUNDRED_CREDITS_KEY))
                            creditsRequestModel.setPoint("+100");
                        if (itemToPurchase.equals(MONTH_UNLIMITED_CREDITS_KEY))
                            creditsRequestModel.setPoint(DateTools.getCurrentPlusMonthTimeStamp());
                        if (itemToPurchase.equals(MONTH_SUBSCRIPTION_CREDITS_KEY))
                            creditsRequestModel.setPoint(DateTools.getCurrentPlusYearTimeStamp());
                        creditsManager.sendCreditChanges(creditsRequestModel, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    IInAppBillingService mService;

    /**
     * Requires context to be a MainActivity, because of the cast; onPurchaseResult is registered
     * with that activity.
     */
    public void initCallback() {
        ((MainActivity) context).setOnPurchaseResult(onPurchaseResult);
    }

    /**
     * Receives the asynchronous result of the bind started in connectToBillingService. On connect
     * it wraps the binder, starts a product query with no callback and marks the service bound. On
     * disconnect it clears mService, so purchaseItem falls back to its not-connected toast.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            getAvailableProducts(null);
            isServiceBinded = true;
        }
    };
    /**
     * Developer payload for buy intents; purchaseItem Base64-encodes it before passing it on.
     */
    private final String inAppToken = "wizzluckPurchaseAction";
    private int count = 0;
    /**
     * Appended to by handleResponse on the query thread and returned as the same instance by
     * getSkuModelList.
     */
    private List<SkuModel> skuModelList = new ArrayList<>();

    public void connectToBillingService() {
        // The explicit package makes the bind intent target the Play Store billing service.
        // Binding is asynchronous, so mService is still null right after this returns.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        initCallback();
    }

    public void unbindInAppService(){
        if (mService != null && isServiceBinded) {
            context.unbindService(mServiceConn);
        }
    }


    /**
     * Needs a connected service and an Activity context; without a service it only shows a toast.
     * The buy intent is launched under IN_APP_PURCHASE_REQUEST_CODE so that the result can be
     * matched in onPurchaseResult.
     */
    public void purchaseItem(String item) {

        if (context != null && mService != null) {
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(),
                        item, "inapp",
                        Base64.encodeBytes(inAppToken.getBytes()));

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), IN_APP_PURCHASE_REQUEST_CODE,
                        new Intent(), Integer.valueOf(0),
                        Integer.valueOf(0), Integer.valueOf(0));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "NOT CONNECTED YET", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Queries details for all five product ids on a new thread, because the AIDL call blocks.
     * mService must already be set, which holds when this is called from onServiceConnected.
     */
    public void getAvailableProducts(final OnDataAvailableCallback callback) {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(TEN_CREDITS_KEY);
        skuList.add(FIFTEEN_CREDITS_KEY);
        skuList.add(HUNDRED_CREDITS_KEY);
        skuList.add(MONTH_UNLIMITED_CREDITS_KEY);
        skuList.add(MONTH_SUBSCRIPTION_CREDITS_KEY);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(ITEM_ID_LIST_KEY, skuList);
        Thread inApPuchaseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle skuDetails;
                try {
                    skuDetails = mService.getSkuDetails(3,
                            context.getPackageName(), "inapp", querySkus);
                    handleResponse(skuDetails, callback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        inApPuchaseThread.start();
    }

    /**
     * Parses each DETAILS_LIST entry into a SkuModel and appends it. This method doesn't clear the
     * list, so each successful query adds another set of entries. The callback, if given, runs on
     * the query thread rather than the UI thread. A non-zero response code adds nothing and skips
     * the callback.
     */
    private void handleResponse(Bundle skuDetails, OnDataAvailableCallback callback) throws JSONException {

        int response = skuDetails.getInt("RESPONSE_CODE");

        if (response == 0) {
            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");

            for (String thisResponse : responseList) {
                SkuModel skuModel = new SkuModel(thisResponse);
                skuModelList.add(skuModel);
            }
            if (callback != null)
                callback.onDataAvailable(skuModelList);
        }
    }

    public List<SkuModel> getSkuModelList() {
        return skuModelList;
    }



}
