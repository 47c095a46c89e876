package syronor.zt;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.kemco.billing.Billing;
import game.kemco.support.localNotification;
import syronor.zt.device.Device;
import syronor.zt.screensGplay.TitleScreen;

/** The language and the orientation lock that the options hand to Android, and rotation. */
@RunWith(RobolectricTestRunner.class)
public class AndroidSideTest {
    /**
     * "No" closes the first-run consent dialog. The rotation comes before the title is tapped, so
     * the options open in landscape.
     */
    private static Device options(boolean landscape) {
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 8);
        device.press("No");
        if (landscape) device.rotate();
        device.tap("01_touch_screen");
        device.tap("02_option_bt_off_en");
        return device;
    }

    @Test
    public void languageChosenInOptionsSwitchesGetStringAndTheChannelName() {
        Device device = options(false);
        // Switch #1 picks Japanese; after half a second of frames the back button is found by its
        // Japanese image.
        device.tap("05_option_switch#1");
        device.run(0.5f);
        device.tap("04_back_bt_off_jp");
        assertEquals("はい", device.activity.getString(R.string.yes_btn_name));
        // The channel is only created after the switch, so its name is read under the new default
        // locale.
        localNotification.createNotificationChanel(device.activity);
        NotificationManager manager = (NotificationManager) device.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("通知", manager.getNotificationChannel(localNotification.getChanelid(device.activity)).getName().toString());
    }

    @Test
    public void rotationTellsBillingAndTheLockReachesTheActivityAlsoAtTheNextStart() {
        Device device = options(true);
        assertEquals(NumberPlace.LANDSCAPE, NumberPlace.orientation);
        assertEquals(0, Billing.orientation());
        device.tap("05_option_switch#3", 4);
        device.run(0.5f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, device.activity.getRequestedOrientation());
        device.tap("04_back_bt_off_en");
        // Checking the requested orientation again after the restart shows the lock was stored,
        // not only applied to the running activity.
        device.restart();
        device.waitFor(TitleScreen.class, 8);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, device.activity.getRequestedOrientation());
    }
}
