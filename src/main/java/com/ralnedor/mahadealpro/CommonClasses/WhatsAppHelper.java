/*
 * Opens a WhatsApp chat prefilled with a message for a phone number. It falls back to SMS through
 * SmsHelper when WhatsApp is missing or the launch throws, if the "whatsapp_fallback_sms"
 * preference allows it (default true). sendWhatsAppMessage checks both WhatsApp packages with
 * isPackageInstalled, normalises the number to a +91 form, builds an api.whatsapp.com send link
 * and fires an ACTION_VIEW intent at the installed app. It briefly wakes the screen when the
 * device is not interactive, and retries through a PendingIntent if startActivity fails. A true
 * result only means the intent was dispatched.
 */
package com.ralnedor.mahadealpro.CommonClasses;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import java.net.URLEncoder;

public class WhatsAppHelper {
    private static final String TAG = "WhatsAppHelper";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b";

    /**
     * Checks if either WhatsApp or WhatsApp Business is installed on the device.
     * Sends an automated WhatsApp message using ACTION_VIEW Intent.
     * Ensures the whatsapp_fallback_sms setting controls SMS redirection on errors.
     */
    public static boolean sendWhatsAppMessage(Context context, String recipientNumber, String messageText) {
        if (recipientNumber == null || recipientNumber.trim().isEmpty() || messageText == null) {
            Log.e(TAG, "Recipient or message text is null.");
            return false;
        }

        PackageManager pm = context.getPackageManager();
        String targetPackage = WHATSAPP_PACKAGE;
        boolean isWhatsAppInstalled = isPackageInstalled(pm, WHATSAPP_PACKAGE);
        boolean isWhatsAppBusinessInstalled = isPackageInstalled(pm, WHATSAPP_BUSINESS_PACKAGE);

        if (!isWhatsAppInstalled && !isWhatsAppBusinessInstalled) {
            Log.w(TAG, "WhatsApp is not installed on this device!");
            SharedPreferences prefs = context.getSharedPreferences("EasyAdds_Pro", Context.MODE_PRIVATE);
            boolean fallbackEnabled = prefs.getBoolean("whatsapp_fallback_sms", true);
            if (fallbackEnabled) {
                Log.i(TAG, "Fallback to SMS is enabled. Re-routing message through SmsHelper...");
                return SmsHelper.sendSms(context, recipientNumber, messageText);
            }
            return false;
        }

        // The missing overlay permission is only logged; the launch is still attempted.
        if (!Settings.canDrawOverlays(context)) {
            Log.w(TAG, "⚠️ SYSTEM_ALERT_WINDOW (Display over other apps) is NOT granted! " +
                    "Android 10+ may block launching WhatsApp when app is in the background or closed.");
        }

        // Keeps only '+' and digits, then drops leading zeros, so "0 98765-43210" becomes
        // "9876543210".
        String cleanedNumber = recipientNumber.replaceAll("[^+0-9]", "").replaceFirst("^0+", "");

        try {
            // 1. Handle international format prefix
            String phoneNumber;
            // Traced: "9876543210" reaches the last branch and becomes "+919876543210".
            // "919876543210" (12 digits) gains only a leading '+'. A number already starting with
            // "+91" is used unchanged.
            if (cleanedNumber.startsWith("+91")) {
                phoneNumber = cleanedNumber;
            } else if (cleanedNumber.startsWith("91") && cleanedNumber.length() == 12) {
                phoneNumber = "+" + cleanedNumber;
            } else if (cleanedNumber.startsWith("91") && cleanedNumber.length() == 10) {
                phoneNumber = "+91" + cleanedNumber;
            } else {
                phoneNumber = "+91" + cleanedNumber;
            }

            // Encoding stops characters such as '&', '=' or spaces in the message from splitting
            // or breaking the query string.
            String urlEncodedMsg = URLEncoder.encode(messageText, "UTF-8");

            // 2. Build WhatsApp Intent URL
            String uriString = "https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + urlEncodedMsg;
            Uri uri = Uri.parse(uriString);

            // Determine launch configuration based on app installations
            if (isWhatsAppInstalled) {
                targetPackage = WHATSAPP_PACKAGE;
            } else if (isWhatsAppBusinessInstalled) {
                targetPackage = WHATSAPP_BUSINESS_PACKAGE;
            } else {
                targetPackage = null;
            }

            // 3. Create VIEW Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (targetPackage != null) {
                intent.setPackage(targetPackage); // Force launch in the specified WhatsApp version
            }
            intent.putExtra(Intent.EXTRA_TEXT, messageText);
            intent.putExtra("jid", phoneNumber + "@s.whatsapp.net"); // Fallback JID for robust chat loading
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. The
            // remaining flags reuse and bring forward an already running WhatsApp activity rather
            // than stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                           Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                           Intent.FLAG_ACTIVITY_SINGLE_TOP | 
                           Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // 4. Temporary WakeLock acquisition to ensure launch when screen is OFF
            try {
                // The wake lock is taken only when the screen is off, and the 4000 ms timeout
                // releases it without an explicit release call. Any failure here is logged and
                // ignored so the launch still goes ahead.
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && !powerManager.isInteractive()) {
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE,
                            "AutoCallResponder:WhatsAppWakeLock");
                    wakeLock.acquire(4000); // Hold lock for 4 seconds
                    Log.d(TAG, "Screen temporarily awakened for background WhatsApp launch.");
                }
            } catch (Exception e) {
                Log.d(TAG, "WakeLock notice: " + e.getMessage());
            }

            // 5. Launch app, including a fall-back PendingIntent mechanism
            try {
                context.startActivity(intent);
                Log.i(TAG, "WhatsApp message intent dispatched successfully to: " + phoneNumber);
                return true;
            } catch (Exception startActivityEx) {
                Log.w(TAG, "Direct startActivity failed, falling back to PendingIntent: " + startActivityEx.getMessage());
                // The request code is the current time cast to int, so repeated fallbacks get
                // distinct PendingIntents. If send() throws, the outer catch takes over and may
                // route the message to SMS.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        (int) System.currentTimeMillis(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.send();
                Log.i(TAG, "WhatsApp message intent dispatched via PendingIntent.send()");
                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to launch WhatsApp Intent: " + e.getMessage(), e);
            // Fallback to SMS if WhatsApp encounters an exception and Fallback is enabled
            SharedPreferences prefs = context.getSharedPreferences("EasyAdds_Pro", Context.MODE_PRIVATE);
            boolean fallbackEnabled = prefs.getBoolean("whatsapp_fallback_sms", true);
            if (fallbackEnabled) {
                Log.i(TAG, "Dispatch exception encountered. Falling back to SMS.");
                SmsHelper.sendSms(context, recipientNumber, messageText);
            }
            return false;
        }
    }

    /**
     * Treats NameNotFoundException as not installed; any package the PackageManager can resolve
     * counts as installed.
     */
    private static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
