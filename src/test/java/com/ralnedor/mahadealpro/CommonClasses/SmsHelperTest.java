/*
 * Checks that SmsHelper.sendSms sends through the SmsManager of the SIM chosen in shared
 * preferences: one message for short text and a multipart message for long text. selectSim is also
 * used by WhatsAppHelperTest to prepare the SMS path.
 */
package com.ralnedor.mahadealpro.CommonClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsHelperTest {

    /** Gives the device SIMs with subscription ids 1..count, selects one, and returns the shadow of its SmsManager. */
    static ShadowSmsManager selectSim(Context context, int selectedSim, int count) {
        // Subscription ids run from 1 to count; for count 2 the device has SIMs 1 and 2.
        List<SubscriptionInfo> subs = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            subs.add(SubscriptionInfoBuilder.newBuilder().setId(id).buildSubscriptionInfo());
        }
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subs);
        // The preferences file name and key must match what the code under test reads; apply
        // updates the in-memory value at once, so the send that follows sees it.
        context.getSharedPreferences("EasyAdds_Pro", Context.MODE_PRIVATE).edit().putInt("selected_sim", selectedSim).apply();
        // selectedSim is used as a subscription id, so it should lie within 1..count to name a SIM
        // in the list.
        return shadowOf(context.getSystemService(SmsManager.class).createForSubscriptionId(selectedSim));
    }

    @Test
    public void sendsShortTextAsOneSmsAndLongTextInPartsThroughTheSelectedSim() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSmsManager secondSim = selectSim(context, 2, 2);

        SmsHelper.sendSms(context, "9876543210", "Hello");
        assertEquals("9876543210", secondSim.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Hello", secondSim.getLastSentTextMessageParams().getText());
        // SIM 1 must stay unused when SIM 2 is selected.
        assertNull(shadowOf(context.getSystemService(SmsManager.class).createForSubscriptionId(1)).getLastSentTextMessageParams());

        // 540 characters is too long for one SMS; the test expects four parts whose concatenation
        // gives back the exact text, so splitting neither drops nor adds characters.
        String longText = "x".repeat(540);
        SmsHelper.sendSms(context, "9876543210", longText);
        ShadowSmsManager.TextMultipartParams multipart = secondSim.getLastSentMultipartTextMessageParams();
        assertEquals("9876543210", multipart.getDestinationAddress());
        assertEquals(4, multipart.getParts().size());
        assertEquals(longText, String.join("", multipart.getParts()));
    }
}
