/*
 * Drives the Google Play stage select through a Device under Robolectric. Taps on named regions
 * move the stage cursor and the level, and the asserts read the shared Settings indices, the drawn
 * listing and the board text before the test leaves for the options, volumes and title screens.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class StageSelectScreenTest {
    @Test
    public void arrowsWrapInTheVolumeLevelsJumpToTheirFirstStageAndButtonsLeave() {
        Device device = Gplay.stageSelect();
        String preview = device.boardText();
        // Left from stage 0 is expected to land on stage 29 in level 4, so the cursor wraps rather
        // than stopping at the first stage.
        device.tap("02_cursor_l");
        assertEquals(29, Settings.stageIndex);
        assertEquals(4, Settings.levelIndex);
        assertTrue(device.listing().contains("02_vol, 02_number#1, 02_number#10, 02_number#3, 02_number#0"));
        assertNotEquals(preview, device.boardText());
        // Right from 29 goes back to 0, and the board must then match the preview taken at the
        // start.
        device.tap("02_cursor_r");
        assertEquals(0, Settings.stageIndex);
        assertEquals(preview, device.boardText());

        // The expected indices fit six stages a level: plus from level 0 gives stage 6, and two
        // minus presses from there give 24, which is level 4's first stage after wrapping past
        // level 0.
        device.tap("02_level_plus");
        assertEquals(6, Settings.stageIndex);
        assertEquals("02_level_on", device.regions().get(device.regions().indexOf("02_level_minus") + 2));
        device.tap("02_level_minus");
        device.tap("02_level_minus");
        assertEquals(24, Settings.stageIndex);

        device.tap("02_option_bt_off_en");
        device.waitFor(OptionsScreen.class, 0);
        device.key(Input.Keys.BACK);
        device.waitFor(StageSelectScreen.class, 0);
        device.tap("02_vol_bt_off_en");
        device.waitFor(VolumesScreen.class, 0);
        device.key(Input.Keys.BACK);
        // The title is expected only after both BACK presses, the first going from the volumes
        // screen back to the stage select.
        device.key(Input.Keys.BACK);
        device.waitFor(TitleScreen.class, 0);
    }
}
