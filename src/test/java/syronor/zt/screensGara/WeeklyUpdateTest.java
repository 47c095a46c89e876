/*
 * Serves two weekly files to GaraLauncher. The test checks that the update toast appears, the
 * stage count reaches 100, and the next stage-select page shows two new boxes.
 */
package syronor.zt.screensGara;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import syronor.zt.GaraLauncher;
import syronor.zt.Settings;
import syronor.zt.device.Device;
import syronor.zt.device.Updates;

@RunWith(RobolectricTestRunner.class)
public class WeeklyUpdateTest {
    @Test
    public void theMissingUpdatesArriveWithTheMessageAndShowAsNew() throws Exception {
        Updates.serve("20240105_01", "20240112_01");
        Device device = new Device(GaraLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        // The latest toast must match this text exactly. It is polled for up to 10.
        device.await(() -> "【毎週更新！】1/12に問題を追加しました".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(100, Settings.allStageDataCount);
        device.key(Input.Keys.DPAD_CENTER);
        device.key(Input.Keys.SOFT_RIGHT);
        assertEquals(2, Collections.frequency(device.regions(), "g_sl_box_new"));
    }
}
