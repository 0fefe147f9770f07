/*
 * Stores a login session in one private SharedPreferences file and decides whether it has expired.
 * saveLoginSession writes the logged-in flag, user fields and validity values, and the static
 * getters read them back with defaults. isValidityExpired compares calendar days, not times: it
 * parses the stored date string against several patterns, falls back to the stored timestamp when
 * parsing fails, and compares the result with today's midnight. logout clears the file and opens
 * the login screen.
 */
package com.ralnedor.mahadealpro.Session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnedor.mahadealpro.Activity.Activity_Login;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SessionManager keeps the user session (logged-in state, user id and name,
 * validity date tracking) in persistent SharedPreferences.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";
    /**
     * Preference file name used by every read, write and clear here; renaming it leaves existing
     * saved sessions unreachable.
     */
    public static final String PREF_USER_SESSION = "user_auth_session";
    
    // Keys
    public static final String KEY_IS_LOGGED_IN = "is_logged_in";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    /**
     * Main source for the expiry check; the timestamp key below is only read when this string
     * cannot be parsed.
     */
    public static final String KEY_VALIDITY_DATE_STR = "validity_date_str";
    public static final String KEY_VALIDITY_TIMESTAMP = "validity_timestamp";

    /**
     * Private constructor, since every member is static.
     */
    private SessionManager() {}

    /**
     * Persist the user login session and its validity date.
     */
    public static void saveLoginSession(Context context, String userId, String userName, String validityDateStr, long validityTimestamp) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but reads in the same process see the new
        // values straight away.
        prefs.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_VALIDITY_DATE_STR, validityDateStr)
                .putLong(KEY_VALIDITY_TIMESTAMP, validityTimestamp)
                .apply();
        Log.i(TAG, "User session saved: " + userName + " (" + userId + ") | Validity Date: " + validityDateStr + " (Calendar day, no time considered)");
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        return prefs.getString(KEY_USER_ID, "GUEST");
    }

    public static String getUserName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        return prefs.getString(KEY_USER_NAME, "Guest User");
    }

    public static String getValidityDateStr(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        return prefs.getString(KEY_VALIDITY_DATE_STR, "Not Set");
    }

    public static long getValidityTimestamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        // A default of 0 means no timestamp; isValidityExpired then treats the session as not
        // expired.
        return prefs.getLong(KEY_VALIDITY_TIMESTAMP, 0);
    }
    public static Calendar parseCalendarDate(String dateStr) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return null;
        }
        dateStr = dateStr.trim();
        
        // Try each accepted date pattern in turn
        String[] patterns = {"dd/MM/yyyy", "dd MM yyyy", "dd-MM-yyyy", "d/M/yyyy", "d M yyyy", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
                // Strict parsing rejects out-of-range fields such as "32/01/2024" instead of
                // rolling them into February.
                sdf.setLenient(false);
                Date date = sdf.parse(dateStr);
                if (date != null) {
                    // The parsed date is placed in the device's default time zone, so midnight
                    // here is local midnight.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Clear all time fields to compare dates only
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    return cal;
                }
            } catch (Exception e) {
                // Try next pattern
            }
        }
        return null;
    }

    public static boolean isValidityExpired(Context context) {
        // No session counts as expired.
        if (!isLoggedIn(context)) return true; // Must login
        String dateStr = getValidityDateStr(context);
        Calendar validityCal = parseCalendarDate(dateStr);
        if (validityCal == null) {
            // Fall back to the stored timestamp if the date string can't be parsed
            long validityUnix = getValidityTimestamp(context);
            // If neither the string nor the timestamp gives a date, the session is treated as
            // still valid.
            if (validityUnix <= 0) return false;
            validityCal = Calendar.getInstance();
            validityCal.setTimeInMillis(validityUnix);
            validityCal.set(Calendar.HOUR_OF_DAY, 0);
            validityCal.set(Calendar.MINUTE, 0);
            validityCal.set(Calendar.SECOND, 0);
            validityCal.set(Calendar.MILLISECOND, 0);
        }
        
        // Today is reduced to local midnight in the same way, so both sides compare as whole days.
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        
        // Expired if today is strictly after validity date
        return todayCal.after(validityCal);
    }

    public static String getFormattedValidityDate(Context context) {
        String rawDate = getValidityDateStr(context);
        Calendar cal = parseCalendarDate(rawDate);
        if (cal != null) {
            // Normalises any accepted input, such as "2024-03-05", to "05/03/2024".
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            return sdf.format(cal.getTime());
        }
        // Unparseable text, including the "Not Set" default, is returned unchanged.
        return rawDate;
    }

    public static void logout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        // After the clear, isLoggedIn returns false and the getters fall back to their guest
        // defaults.
        prefs.edit().clear().apply();
        
        // Return control back straight to Login Activity
        Intent intent = new Intent(context, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK allows the start from a context that is not an Activity, and CLEAR_TOP removes
        // activities stacked above an existing login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.w(TAG, "User logged out. All auto-replies paused.");
    }
}
