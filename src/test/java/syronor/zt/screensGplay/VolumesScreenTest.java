/*
 * Checks that on the Google Play volumes screen a purchase attempt on a locked volume unlocks
 * nothing, that the first volume button opens the stage select with volumeIndex 0, and that BACK
 * also returns there.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class VolumesScreenTest {
    @Test
    public void volumeOneOpensALockedVolumeStaysLockedUnpaidAndBackReturns() {
        Device device = Gplay.stageSelect();
        device.tap("02_vol_bt_off_en");
        device.waitFor(VolumesScreen.class, 0);
        assertEquals(2, Collections.frequency(device.regions(), "04_vol_bt_rock"));
        device.tap("04_vol_bt_off", 1);
        device.tap("04_purchase_bt_off_en");
        device.waitFor(VolumesScreen.class, 0);
        // After the purchase attempt the count of locked badges must still be two, so nothing was
        // unlocked.
        assertEquals(2, Collections.frequency(device.regions(), "04_vol_bt_rock"));

        device.tap("04_vol_bt_off", 0);
        device.waitFor(StageSelectScreen.class, 0);
        assertEquals(0, Settings.volumeIndex);
        device.tap("02_vol_bt_off_en");
        // BACK on the volumes screen returns to the stage select, not to the title.
        device.key(Input.Keys.BACK);
        device.waitFor(StageSelectScreen.class, 0);
    }
}
