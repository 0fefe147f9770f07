/*
 * Sends a text message through the platform SMS service without user interaction, using the SIM
 * chosen by the stored "selected_sim" preference. sendSms asks getAppropriateSmsManager for a
 * manager, splits the text into SMS-sized parts, attaches one sent-broadcast PendingIntent per
 * part, and hands everything to the manager in one call. Every failure, including a missing
 * SEND_SMS permission, is logged and reported as false rather than thrown.
 */
package com.ralnedor.mahadealpro.CommonClasses;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsHelper {
    private static final String TAG = "SmsHelper";

    /**
     * Sends an SMS message automatically in the background using SmsManager.
     * Splits long messages using divideMessage.
     */
    public static boolean sendSms(Context context, String recipientNumber, String messageText) {
        try {
            SmsManager smsManager = getAppropriateSmsManager(context);
            if (smsManager == null) {
                Log.e(TAG, "Failed to obtain SmsManager instance.");
                return false;
            }

            // 1. Split long texts into multiple parts
            ArrayList<String> parts = smsManager.divideMessage(messageText);
            
            // 2. Prepare Pending Intents for Sent callbacks
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            flags |= PendingIntent.FLAG_IMMUTABLE;

            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            // Each part gets its own request code i so the PendingIntents stay distinct. With one
            // shared code, FLAG_UPDATE_CURRENT would hand back the same PendingIntent for every
            // part.
            for (int i = 0; i < parts.size(); i++) {
                Intent intent = new Intent("com.autocall.responder.SMS_SENT");
                PendingIntent pi = PendingIntent.getBroadcast(context, i, intent, flags);
                sentIntents.add(pi);
            }

            // 3. Invoke sendTextMessage or sendMultipartTextMessage based on message length
            if (parts.size() > 1) {
                smsManager.sendMultipartTextMessage(recipientNumber, null, parts, sentIntents, null);
                Log.i(TAG, "Sent multipart SMS (" + parts.size() + " parts) to: " + recipientNumber);
            } else {
                // With exactly one part, the original text is sent and sentIntents holds one
                // entry. If parts were empty, get(0) would throw and the generic catch would
                // return false.
                smsManager.sendTextMessage(recipientNumber, null, messageText, sentIntents.get(0), null);
                Log.i(TAG, "Sent single SMS to: " + recipientNumber);
            }
            return true;

        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: Missing SEND_SMS permission! " + e.getMessage());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Exception while sending SMS: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Dynamically selects the configured SIM card's SmsManager instance.
     */
    private static SmsManager getAppropriateSmsManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EasyAdds_Pro", Context.MODE_PRIVATE);
        int selectedSim = prefs.getInt("selected_sim", 0);

        if (selectedSim > 0) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionManager != null) {
                    List<SubscriptionInfo> subs = subscriptionManager.getActiveSubscriptionInfoList();
                    if (subs != null && !subs.isEmpty() && selectedSim - 1 < subs.size()) {
                        int subscriptionId = subs.get(selectedSim - 1).getSubscriptionId();
                        // API 31 and later obtain the manager as a system service and derive the
                        // per-subscription instance from it; older releases use the static
                        // factory.
                        if (Build.VERSION.SDK_INT >= 31) {
                            return context.getSystemService(SmsManager.class).createForSubscriptionId(subscriptionId);
                        } else {
                            return SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
                        }
                    }
                }
            } catch (SecurityException e) {
                // Fallback to default if READ_PHONE_STATE permission is missing
            }
        }

        // Default fallback SmsManager
        if (Build.VERSION.SDK_INT >= 31) {
            return context.getSystemService(SmsManager.class);
        } else {
            return SmsManager.getDefault();
        }
    }
}
