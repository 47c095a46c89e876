/*
 * Walks the menu screen's exits: back to the game, to the options and back, to the title, and to
 * stage select.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
    @Test
    public void menuLeadsBackToTheGameToOptionsAndToStageSelectOrTitle() {
        Device device = Gplay.game();
        device.tap("03_menu_bt_off_en");
        device.waitFor(MenuScreen.class, 0);
        device.tap("04_back_bt_off_en");
        device.waitFor(GameScreen.class, 0);
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_04_off_en");
        device.waitFor(OptionsScreen.class, 0);
        device.tap("04_back_bt_off_en");
        device.waitFor(MenuScreen.class, 0);

        // Answering no keeps the menu open. Answering yes goes to the title and keeps the game in
        // progress.
        device.tap("06_menu_menu_01_off_en");
        device.tap("01_dialog_no_off");
        device.tap("06_menu_menu_01_off_en");
        device.tap("01_dialog_yes_off");
        device.waitFor(TitleScreen.class, 0);
        assertNotNull(Settings.gameInProgress);
        // Tapping the title and answering yes returns to the game, since Back then opens the menu
        // again.
        device.tap("01_touch_screen");
        device.tap("01_dialog_yes_off");
        device.key(Input.Keys.BACK);
        // Leaving for stage select through this item with yes discards the game in progress.
        device.tap("06_menu_menu_03_off_en");
        device.tap("01_dialog_yes_off");
        device.waitFor(StageSelectScreen.class, 0);
        assertNull(Settings.gameInProgress);
    }
}
