/*
 * Checks SessionManager: saved login fields read back, and logout resets them to guest values and
 * starts Activity_Login as a new task with clear-top. Expiry is counted in calendar days from
 * either the stored timestamp or the date string. parseCalendarDate accepts trimmed day-month-year
 * forms with slash, space or dash separators and a year-first dash form, all landing on local
 * midnight, and rejects impossible dates.
 */
package com.ralnedor.mahadealpro.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralnedor.mahadealpro.Activity.Activity_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Moves the current moment by whole days, keeping the time of day.
     */
    private static Calendar daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal;
    }

    /**
     * Formats as dd/MM/yyyy, one of the forms the parser accepts.
     */
    private static String dateOf(Calendar cal) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(cal.getTime());
    }

    @Test
    public void keptSessionReadsBackAndLogoutClearsItAndOpensLogin() {
        SessionManager.saveLoginSession(context, "REG7", "Asha Kale", "5 3 2024", 1709577000000L);
        assertTrue(SessionManager.isLoggedIn(context));
        assertEquals("REG7", SessionManager.getUserId(context));
        assertEquals("Asha Kale", SessionManager.getUserName(context));
        assertEquals("5 3 2024", SessionManager.getValidityDateStr(context));
        assertEquals(1709577000000L, SessionManager.getValidityTimestamp(context));
        // The unpadded stored string "5 3 2024" still comes back as zero-padded 05/03/2024.
        assertEquals("05/03/2024", SessionManager.getFormattedValidityDate(context));

        SessionManager.logout(context);
        assertFalse(SessionManager.isLoggedIn(context));
        assertEquals("GUEST", SessionManager.getUserId(context));
        assertEquals("Guest User", SessionManager.getUserName(context));
        assertEquals("Not Set", SessionManager.getFormattedValidityDate(context));
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Only the two required flags are compared, so other flags may also be set.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void validityCountsCalendarDays() {
        // With no session at all, validity counts as expired.
        assertTrue("logged out", SessionManager.isValidityExpired(context));

        // With timestamp 0 the date string decides: today is still valid and yesterday is expired,
        // so expiry turns over at a day boundary.
        SessionManager.saveLoginSession(context, "REG7", "Asha Kale", dateOf(daysFromToday(0)), 0);
        assertFalse("today", SessionManager.isValidityExpired(context));
        SessionManager.saveLoginSession(context, "REG7", "Asha Kale", dateOf(daysFromToday(-1)), 0);
        assertTrue("yesterday", SessionManager.isValidityExpired(context));

        // With an unparsable string the timestamp decides, using the same day rule.
        SessionManager.saveLoginSession(context, "REG7", "Asha Kale", "soon", daysFromToday(-1).getTimeInMillis());
        assertTrue("timestamp of yesterday", SessionManager.isValidityExpired(context));
        // This timestamp is a moment already past when checked, yet still counts as valid because
        // it falls today.
        SessionManager.saveLoginSession(context, "REG7", "Asha Kale", "soon", daysFromToday(0).getTimeInMillis());
        assertFalse("timestamp of today", SessionManager.isValidityExpired(context));
        // With neither a usable string nor a timestamp the session counts as not expired, unlike
        // the logged-out case.
        SessionManager.saveLoginSession(context, "REG7", "Asha Kale", "soon", 0);
        assertFalse("no date at all", SessionManager.isValidityExpired(context));
    }

    @Test
    public void parsesEachPatternToMidnightAndRefusesImpossibleDates() {
        for (String date : new String[] {"05/03/2024", "05 03 2024", "05-03-2024", "5/3/2024", "5 3 2024", "2024-03-05"}) {
            // The added spaces check trimming; each form must give 5 March 2024 at 00:00:00.000.
            Calendar cal = SessionManager.parseCalendarDate(" " + date + " ");
            assertEquals(date, "05/03/2024 00:00:00.000",
                    new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US).format(cal.getTime()));
        }
        // 31 February and month 13 are rejected rather than rolled into another date, and empty or
        // null input gives null.
        for (String date : new String[] {"31/02/2024", "2024-13-01", "", null}) {
            assertNull(date, SessionManager.parseCalendarDate(date));
        }
    }
}
