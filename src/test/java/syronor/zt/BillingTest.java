package syronor.zt;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.kemco.billing.Billing;
import syronor.zt.device.Device;
import syronor.zt.screensGplay.TitleScreen;
import syronor.zt.screensGplay.VolumesScreen;

/** The unpaid answer is VolumesScreenTest's: here billing reports items paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Test
    public void purchaseUnlocksTheBoughtVolumeAndRestoringThePlayPassUnlocksAll() {
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 8);
        device.press("No");
        device.tap("01_touch_screen");
        device.tap("02_vol_bt_off_en");
        device.waitFor(VolumesScreen.class, 0);
        // The paid list is set just before the volume tap, so the game reads it on that tap.
        Billing.entitle("kemcoit00030002");
        device.tap("04_vol_bt_off", 1);
        // One lock image is left among the drawn regions.
        assertEquals(1, Collections.frequency(device.regions(), "04_vol_bt_rock"));
        // entitle replaces the whole list, so the earlier item is dropped and only the pass is
        // reported as paid.
        Billing.entitle("kemcoit00030000p");
        device.tap("04_purchase_bt_off_en");
        assertEquals(0, Collections.frequency(device.regions(), "04_vol_bt_rock"));
    }
}
