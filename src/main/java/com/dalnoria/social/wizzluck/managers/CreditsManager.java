/*
 * Charges or grants credits by sending a CreditsRequestModel to the credits API, then refreshes
 * the profile and reports back through an OnDataLoadedResultCallback. Each public charge method
 * fixes an amount and a purchase code, then goes through chargeCredits and on to
 * sendCreditChanges. chargeCredits swaps the amount for the unlimited date while such a plan
 * applies. The class also supplies the fixed list of credit packs on sale, and reads the current
 * credits from the Me singleton.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.api.CreditsAPI;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.interfaces.OnDataLoadedResultCallback;
import com.dalnoria.social.wizzluck.model.Credit;
import com.dalnoria.social.wizzluck.model.requests.CreditsRequestModel;
import com.dalnoria.social.wizzluck.model.responses.CreditResponseModel;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CreditsManager {

    /**
     * Field-injected after the constructor runs, so it is still null inside the constructor and
     * must not be used there.
     */
    @Inject
    ProfileManager profileManager;

    private CreditsAPI creditsAPI;
    private Context context;
    /**
     * Captured once when the manager is built; profile and credits are read from it again on each
     * charge.
     */
    private Me me = Me.getInstance();

    @Inject
    public CreditsManager(Context context, CreditsAPI creditsAPI) {
        this.context = context;
        this.creditsAPI = creditsAPI;
    }

    public void sendCreditChanges(final CreditsRequestModel requestModel,
                                  final OnDataLoadedResultCallback callback) {
        Call<CreditResponseModel> creditResponseModelCall = creditsAPI.updateCredits(requestModel);
        // The call runs asynchronously. Only a 200 with success 1, or a 400, reaches the callback;
        // any other code, a null body or success other than 1 leaves it uncalled.
        creditResponseModelCall.enqueue(new Callback<CreditResponseModel>() {
            @Override
            public void onResponse(Response<CreditResponseModel> response, Retrofit retrofit) {

                switch (response.code()) {
                    case 200:
                        if (response.body() != null && response.body().getSuccess() == 1) {
                            // The purchase toast is skipped when getPurchase() is null or equals
                            // "3".
                            if (requestModel.getPurchase() != null && !requestModel.getPurchase().equals("3")) {
                                Toast.makeText(CreditsManager.this.context, "You bought " + requestModel.getPoint() + " credits", Toast.LENGTH_SHORT).show();
                            }
                            // The profile refresh is started before onSuccess is called.
                            profileManager.updateProfile();
                            if (callback != null) {
                                callback.onSuccess();
                            }

                            Log.v("", "");
                        }
                        break;
                    // A 400 is treated as too few credits: the caller gets onFail and the user
                    // sees the no-credits message.
                    case 400:
                        if (callback != null) {
                            callback.onFail();
                        }
                        Toast.makeText(CreditsManager.this.context, CreditsManager.this.context.getString(R.string.no_credits_error_message), Toast.LENGTH_SHORT).show();
                        break;

                }
            }

            @Override
            public void onFailure(Throwable t) {

                // Network or conversion errors only show a toast; the callback is not told.
                Toast.makeText(context, "Not successful", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chargeCredits(long user_id, String pointToCharge, OnDataLoadedResultCallback callback) {
        this.chargeCredits(user_id, pointToCharge, 0, callback);
    }

    /**
     * Example: chargeCreditsViewProfileViews(7, cb) sends user 7, point "-2" and purchase 1. If an
     * unlimited date is set and isDateBeforeNowForUnlimited returns false for it, point becomes
     * that date in server format instead of "-2".
     */
    private void chargeCredits(long user_id, String pointToCharge, int purchase, OnDataLoadedResultCallback callback) {
        boolean isUnlimitedData = isUnlimited();
        CreditsRequestModel creditsRequestModel = new CreditsRequestModel();
        creditsRequestModel.setUserId(user_id);
        if (isUnlimitedData && !DateTools.isDateBeforeNowForUnlimited(me.getProfile().getCredits().getUnlimitedCreditDate())) {
            creditsRequestModel.setPoint(me.getProfile().getCredits().getUnlimitedCreditDateConvertiedToServerFormat());
        } else {
            creditsRequestModel.setPoint(pointToCharge);
        }
        // Purchase 0, as passed by the three-argument overload, leaves the purchase field unset;
        // this is how the "+5" rate grant is sent.
        if (purchase > 0)
            creditsRequestModel.setPurchase(purchase);
        sendCreditChanges(creditsRequestModel, callback);
    }

    public void chargeCreditsChatDirectly(long user_id, OnDataLoadedResultCallback callback) {
        chargeCredits(user_id, "-3", 3, callback);
    }

    public void chargeCreditsViewProfileViews(long user_id, OnDataLoadedResultCallback callback) {
        chargeCredits(user_id, "-2", 1, callback);
    }

    public void chargeCreditsOverChatRequestsCount(long user_id, OnDataLoadedResultCallback callback) {
        chargeCredits(user_id, "-1", 2, callback);
    }

    public void chargeCreditsRate(long user_id, OnDataLoadedResultCallback callback) {
        chargeCredits(user_id, "+5", callback);
    }

    public List<Credit> getCredits(){
        // Builds a new list on each call with five fixed packs; the last two are flagged unlimited
        // and take their labels from string resources.
        List<Credit> creditList = new ArrayList<>();
        creditList.add(new Credit(1,"10","0,99€",0));
        creditList.add(new Credit(2,"50","3,99€",20));
        creditList.add(new Credit(3,"100","6,99€",30));
        Credit credit = new Credit(4,context.getString(R.string.unlimited_month),"9,99€", 0);
        credit.setUnlimited(true);
        creditList.add(credit);
        Credit credit1 = new Credit(5,context.getString(R.string.unlimited_years),"71,88€", 40);
        credit1.setUnlimited(true);
        creditList.add(credit1);
        return creditList;
    }

    private boolean isUnlimited() {
        // Needs me.getProfile() to be non-null; true only when credits exist and carry a non-empty
        // unlimited date.
        return  me.getProfile().getCredits() != null && me.getProfile().getCredits().getUnlimitedCreditDate() != null && !me.getProfile().getCredits().getUnlimitedCreditDate().isEmpty();
    }
}
