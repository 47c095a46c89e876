/*
 * Covers the Google Play title screen's saved-game dialog and its exit dialog. Each test builds a
 * Device at some screen, drives it with taps on region names and with key events, and checks
 * Settings.gameInProgress, the screen shown, the activity's finishing state and the music. restart
 * and relaunch start the app again, so the asserts after them see only what the app kept across
 * the new start.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
    @Test
    public void continueAfterARestartResumesTheSavedPuzzleAndRestartRebuildsIt() {
        Device device = Gplay.stageSelect();
        // Two right presses from stage 0 select stage 2, the stageIndex asserted at the end.
        device.tap("02_cursor_r");
        device.tap("02_cursor_r");
        device.tap("02_start_bt_off");
        device.cell(1, 2);
        // The digit 4 entered here is what data[0][1] must hold once the saved game is continued
        // after the restart.
        device.tap("03_keypad_04_off");
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_01_off_en");
        device.tap("01_dialog_yes_off");
        device.restart();
        device.waitFor(TitleScreen.class, 6);

        device.tap("01_touch_screen");
        // Yes on the dialog that the title shows after the touch resumes the saved puzzle in
        // GameScreen.
        device.tap("01_dialog_yes_off");
        device.waitFor(GameScreen.class, 0);
        assertEquals("4", Settings.gameInProgress.data[0][1]);
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_02_off_en");
        device.tap("01_dialog_yes_off");
        // Menu item 02 confirmed with yes keeps stage 2 but puts cell [0][1] back to that stage's
        // own data, so the 4 entered before the restart is gone.
        assertEquals(2, Settings.gameInProgress.stageIndex);
        assertEquals(Settings.stageData[2].data[0][1], Settings.gameInProgress.data[0][1]);
    }

    @Test
    public void noDiscardsTheSavedGame() {
        Device device = Gplay.game();
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_01_off_en");
        device.tap("01_dialog_yes_off");
        device.tap("01_touch_screen");
        // No on the title's dialog must clear gameInProgress, and after a restart a touch then
        // leads straight to the stage select with no dialog.
        device.tap("01_dialog_no_off");
        device.waitFor(StageSelectScreen.class, 0);
        assertNull(Settings.gameInProgress);
        device.restart();
        device.waitFor(TitleScreen.class, 6);
        device.tap("01_touch_screen");
        device.waitFor(StageSelectScreen.class, 0);
    }

    @Test
    public void backOpensTheExitDialogWhoseNoClosesAndYesExitsAndALaunchAfterPlaysTheTitleMusic() {
        Device device = Gplay.title();
        device.key(Input.Keys.BACK);
        // BACK on the title shows the exit dialog; No closes it and leaves the activity running.
        assertTrue(device.regions().contains("01_dialog_02_en"));
        device.tap("01_dialog_no_off");
        assertTrue(device.regions().contains("01_touch_screen"));
        assertFalse(device.activity.isFinishing());
        device.key(Input.Keys.BACK);
        device.tap("01_dialog_yes_off");
        // Yes finishes the activity, and a relaunch afterwards must start the title music again.
        assertTrue(device.activity.isFinishing());
        device.relaunch();
        device.waitFor(TitleScreen.class, 6);
        assertEquals("sound/title.mp3", Device.music());
    }
}
