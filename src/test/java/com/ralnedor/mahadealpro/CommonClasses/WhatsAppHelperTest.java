/*
 * Checks WhatsAppHelper.sendWhatsAppMessage. With WhatsApp or WhatsApp Business installed in the
 * shadow package manager it starts a VIEW intent for the chat, with the number brought to +91 form
 * in both the link and the jid extra. Without either app it sends an SMS through the selected SIM
 * until the whatsapp_fallback_sms setting is set to false, and a blank recipient sends nothing and
 * returns false.
 */
package com.ralnedor.mahadealpro.CommonClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Registering the package info makes package lookups find the app, which is how the helper
     * decides WhatsApp is present.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void opensWhatsAppChatWithNumberInPlus91FormAndText() {
        install(WhatsAppHelper.WHATSAPP_PACKAGE);

        assertTrue(WhatsAppHelper.sendWhatsAppMessage(context, "9876543210", "Hello there"));
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(WhatsAppHelper.WHATSAPP_PACKAGE, intent.getPackage());
        // The text is form-encoded, so the space becomes +, and a 10-digit number gains the +91
        // prefix.
        assertEquals("https://api.whatsapp.com/send?phone=+919876543210&text=Hello+there", intent.getDataString());
        assertEquals("Hello there", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("+919876543210@s.whatsapp.net", intent.getStringExtra("jid"));
    }

    @Test
    public void keepsNumbersThatAlreadyCarryTheCountryCode() {
        install(WhatsAppHelper.WHATSAPP_PACKAGE);

        // Both a bare 91 prefix and a +91 prefix end in the same jid, so the country code is not
        // added twice.
        WhatsAppHelper.sendWhatsAppMessage(context, "919876543210", "Hi");
        assertEquals("+919876543210@s.whatsapp.net", shadowOf(context).getNextStartedActivity().getStringExtra("jid"));
        WhatsAppHelper.sendWhatsAppMessage(context, "+919876543210", "Hi");
        assertEquals("+919876543210@s.whatsapp.net", shadowOf(context).getNextStartedActivity().getStringExtra("jid"));
    }

    @Test
    public void dropsTrunkZeroSpacesAndDashesFromTheNumber() {
        install(WhatsAppHelper.WHATSAPP_PACKAGE);

        // The trunk zero, space and dash are dropped, leaving 9876543210, which then gains +91.
        WhatsAppHelper.sendWhatsAppMessage(context, "0 98765-43210", "Hi");
        assertEquals("+919876543210@s.whatsapp.net", shadowOf(context).getNextStartedActivity().getStringExtra("jid"));
    }

    @Test
    public void usesWhatsAppBusinessWhenOnlyItIsInstalled() {
        install(WhatsAppHelper.WHATSAPP_BUSINESS_PACKAGE);

        assertTrue(WhatsAppHelper.sendWhatsAppMessage(context, "9876543210", "Hi"));
        assertEquals(WhatsAppHelper.WHATSAPP_BUSINESS_PACKAGE, shadowOf(context).getNextStartedActivity().getPackage());
    }

    @Test
    public void withoutWhatsAppFallsBackToSmsOnlyWhileTheSettingIsOn() {
        // No WhatsApp package is installed in this test, so the SMS path is taken through SIM 1 of
        // 1.
        ShadowSmsManager sim = SmsHelperTest.selectSim(context, 1, 1);

        assertTrue(WhatsAppHelper.sendWhatsAppMessage(context, "9876543210", "Hi"));
        assertEquals("Hi", sim.getLastSentTextMessageParams().getText());
        // The fallback starts no activity.
        assertNull(shadowOf(context).getNextStartedActivity());

        // Cleared so that a null afterwards proves no new message was sent.
        sim.clearLastSentTextMessageParams();
        // The first call sent an SMS without this key, so the fallback is on by default; writing
        // false turns it off.
        context.getSharedPreferences("EasyAdds_Pro", Context.MODE_PRIVATE).edit().putBoolean("whatsapp_fallback_sms", false).apply();
        assertFalse(WhatsAppHelper.sendWhatsAppMessage(context, "9876543210", "Hi"));
        assertNull(sim.getLastSentTextMessageParams());
    }

    @Test
    public void emptyRecipientSendsNothing() {
        ShadowSmsManager sim = SmsHelperTest.selectSim(context, 1, 1);

        // A recipient of only a space counts as empty and sends nothing, even by SMS.
        assertFalse(WhatsAppHelper.sendWhatsAppMessage(context, " ", "Hi"));
        assertNull(sim.getLastSentTextMessageParams());
    }
}
