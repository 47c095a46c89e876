/*
 * Tests the GPLAY options screen, entered from stage select. pull taps a switch and runs 0.3
 * seconds, so its effect shows before the next check. The first test flips switches, leaves,
 * restarts and checks the title, music and board. The second tests the reset dialog.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {
    private static Device options() {
        Device device = Gplay.stageSelect();
        device.tap("02_option_bt_off_en");
        device.waitFor(OptionsScreen.class, 0);
        return device;
    }

    private static void pull(Device device, String region, int n) {
        device.tap(region, n);
        device.run(0.3f);
    }

    @Test
    public void switchesAreSavedOnLeavingSurviveARestartAndChangePlay() {
        Device device = options();
        // The first switch turns regions from their _en to _jp variants, which is why the back
        // button is tapped below as 04_back_bt_off_jp.
        pull(device, "05_option_switch#1", 0);
        assertTrue(device.regions().contains("05_option_menu_01_jp"));
        // The first actor of switch 2 changes the music to song2, and the second changes the first
        // region to 01_bg_o.
        pull(device, "05_option_switch#2", 0);
        assertEquals("sound/song2.mp3", Device.music());
        pull(device, "05_option_switch#2", 1);
        assertEquals("01_bg_o", device.regions().get(0));
        for (int i = 0; i < 3; i++) pull(device, "05_option_switch#3", i);
        device.tap("04_back_bt_off_jp");
        device.waitFor(StageSelectScreen.class, 0);

        // After the restart the title shows the same background and the _jp logo, so the switches
        // were saved when leaving.
        device.restart();
        device.waitFor(TitleScreen.class, 6);
        assertTrue(device.regions().containsAll(java.util.Arrays.asList("01_bg_o", "01_title_logo_jp")));
        device.tap("01_touch_screen");
        device.tap("02_start_bt_off");
        assertEquals("sound/song2.mp3", Device.music());
        device.cell(1, 2);
        device.tap("03_keypad_08_off");
        // With every switch 3 pulled, the board shows neither marker, and only one 03_rem_nothing
        // region appears after entering an 8.
        assertFalse(device.boardText().contains("+"));
        assertFalse(device.boardText().contains("*"));
        assertEquals(1, Collections.frequency(device.regions(), "03_rem_nothing"));
        assertFalse(device.regions().contains("03_rem#1"));
    }

    @Test
    public void resetAsksThenResetsTheOptionsAndShowsItsConfirmation() {
        Device device = options();
        // The background is changed first, so the reset has something to undo: afterwards theme is
        // 0 again.
        pull(device, "05_option_switch#2", 1);
        device.tap("05_option_menu_07_en");
        assertTrue(device.regions().contains("05_menu_dialog_01_en"));
        device.tap("01_dialog_yes_off");
        device.waitFor(OptionsScreen.class, 0);
        assertEquals(0, Settings.theme);
        // Only the background and the confirmation remain on screen. Tapping the confirmation
        // returns to the options.
        assertEquals("[01_bg_b, 05_menu_dialog_02_en]", device.regions().toString());
        device.tap("05_menu_dialog_02_en");
        assertTrue(device.regions().contains("05_option_title"));
    }
}
