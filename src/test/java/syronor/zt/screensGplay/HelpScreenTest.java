/*
 * Pages through the help screen reached from the game menu and returns with its back button.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    @Test
    public void arrowsPageThroughFourPagesAndBackReturnsToTheMenu() {
        Device device = Gplay.game();
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_05_off_en");
        device.waitFor(HelpScreen.class, 0);
        // The first page shows no left cursor.
        assertFalse(device.regions().contains("02_cursor_l"));
        for (int page = 2; page <= 4; page++) device.tap("02_cursor_r");
        // The sublist starts at the page-4 image. It shows four page markers with only the last
        // one lit, followed by a left cursor and no right cursor.
        assertEquals("[07_help_04_en, 03_level_off, 03_level_off, 03_level_off, 03_level_on, 02_cursor_l]",
                device.regions().subList(device.regions().indexOf("07_help_04_en"), device.regions().size()).toString());
        device.tap("02_cursor_l");
        // One page back, the help image is the fourth region on screen.
        assertEquals("07_help_03_en", device.regions().get(3));
        device.tap("04_back_bt_off_en");
        device.waitFor(MenuScreen.class, 0);
    }
}
