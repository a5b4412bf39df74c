/* Stand-in for the Fiksu install-attribution SDK (not served by any registry): logs each upload. */
package com.fiksu.asotracking;

import android.content.Context;
import android.util.Log;

public class FiksuTrackingManager {
    public static final String TAG = "FiksuTrackingManager";

    public enum RegistrationEvent { EVENT1 }

    public enum PurchaseEvent { EVENT1 }

    public static void uploadRegistration(Context context, RegistrationEvent event) {
        Log.i(TAG, "uploadRegistration " + event);
    }

    public static void uploadPurchase(Context context, PurchaseEvent event, double price, String currency) {
        Log.i(TAG, "uploadPurchase " + event + " " + price + " " + currency);
    }
}
