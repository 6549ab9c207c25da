// Stand-in for Google Play's in-app billing v3 AIDL interface
// com.android.vending.billing.IInAppBillingService (Google ships it as an .aidl file, no registry
// serves it), with only the calls the app makes. There is no Play Store on this machine: the host
// connects the app's bindService with a null or foreign binder, and asInterface then answers with
// StoreStandIn, the store that this folder stands in for (it answers unpaid; see that file).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            return StoreStandIn.get();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
