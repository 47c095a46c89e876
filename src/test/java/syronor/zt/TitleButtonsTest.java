/*
 * Opens the title screen on a fresh install and checks what two of its buttons lead to: the
 * contact button's dialog, which starts a mail or opens the FAQ page, and the terms button's
 * consent dialog. Buttons are found by their atlas region name and pressed as touches through
 * Device.
 */
package syronor.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syronor.zt.device.Device;
import syronor.zt.screensGplay.TitleScreen;

@RunWith(RobolectricTestRunner.class)
public class TitleButtonsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test needs a title screen with nothing over it; press throws unless a dialog or an
     * overlay button shows "No", so the title screen must show such a choice when it opens.
     */
    private Device title() {
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 8);
        device.press("No");
        return device;
    }

    @Test
    public void contactOpensTheInquiryDialogWhoseButtonsStartAMailOrTheFaq() {
        Device device = title();
        device.tap("02_contact_bt_off_en");
        device.press("Inquiry");
        // Started intents are taken from a queue, so the FAQ check below sees only the intent
        // started after this one.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@publisher.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: AD00030000\nVersion: 2.2.9g"));
        // The contact button is tapped again because the dialog has to be opened anew before its
        // other button can be pressed.
        device.tap("02_contact_bt_off_en");
        device.press("FAQ");
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://www.publisher.example/faq/", faq.getDataString());
    }

    @Test
    public void eulaOpensTheConsentChoice() {
        Device device = title();
        device.tap("eula_prapori_en");
        // Device.dialog returns the latest dialog only while it is showing, so a missing dialog
        // fails here.
        assertEquals("Terms of use and privacy policy", shadowOf((AlertDialog) Device.dialog()).getTitle().toString());
    }
}
