/*
 * Tests of the GPLAY game screen, each started from Gplay.game with stage 1-1 open. They cover
 * entering digits and memos, deleting and undoing, the timer, winning and its saved record, and
 * rotation. boardText rows are compared as whole strings, so any change to its markers breaks
 * these assertions.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    @Test
    public void cellsLightDigitsBoldMemoDeleteUndoUsedUpAndTimer() {
        Device device = Gplay.game();
        // cell counts rows and columns from 1, so cell(1, 2) is data[0][1].
        device.cell(1, 2);
        String[] rows = device.boardText().split("\n");
        assertEquals("+2 >. +. +. +5 +8 +7 +. +. ", rows[0]);
        assertTrue(rows[2].startsWith("+. +5 +8  7"));
        assertTrue(rows[8].startsWith(" 9 +8  7"));

        device.tap("03_keypad_08_off");
        assertEquals("8", Settings.gameInProgress.data[0][1]);
        assertTrue(device.boardText().startsWith("+2 >8*+. +. +5 +8*"));
        // Entering an 8 a second time, in column 3, makes 03_rem#8 disappear and 03_rem_nothing
        // appear.
        device.cell(1, 3);
        device.tap("03_keypad_08_off");
        assertTrue(device.regions().contains("03_rem_nothing"));
        assertFalse(device.regions().contains("03_rem#8"));

        // In memo mode the 3 goes into memo[0][3] and the data stays "0".
        device.tap("03_memo_bt_off_off_en");
        device.cell(1, 4);
        device.tap("03_keypad_03_off");
        assertEquals("0", Settings.gameInProgress.data[0][3]);
        assertEquals("3", Settings.gameInProgress.memo[0][3]);
        assertTrue(device.boardText().contains(">.m"));
        // Delete empties the memo and the first undo restores it. Two more undos reach back past
        // the second 8, leaving data[0][2] at "0".
        device.tap("03_delete_bt_off_en");
        assertEquals("", Settings.gameInProgress.memo[0][3]);
        device.tap("03_undo_bt_off_en");
        assertEquals("3", Settings.gameInProgress.memo[0][3]);
        device.tap("03_undo_bt_off_en");
        device.tap("03_undo_bt_off_en");
        assertEquals("0", Settings.gameInProgress.data[0][2]);

        // seconds holds whole seconds, so 2.1 seconds of play reads as 2.
        device.run(2.1f);
        assertEquals(2, Settings.gameInProgress.seconds);
    }

    @Test
    public void theLastRightDigitWinsAndSavesTheRecordThatSurvivesARestart() {
        Device device = Gplay.game();
        // After the first call the stage music is still playing. After the second, music has
        // stopped and run(2) lets the win show 03_clear.
        device.solveByTouch(Device.SOLUTION_1_1, true);
        assertEquals("sound/song1.mp3", Device.music());
        device.solveByTouch(Device.SOLUTION_1_1, false);
        assertNull(Device.music());
        device.run(2);
        assertTrue(device.regions().contains("03_clear"));
        assertNull(Settings.gameInProgress);
        assertEquals(3, Settings.volumes[0].stageRecords[0].stars);

        device.tap("03_clear");
        device.waitFor(StageSelectScreen.class, 0);
        // The three lit stars are shown again after the restart, so the record comes from saved
        // data.
        assertEquals(3, Collections.frequency(device.regions(), "02_trophy_star_on"));
        device.restart();
        device.waitFor(TitleScreen.class, 6);
        device.tap("01_touch_screen");
        device.waitFor(StageSelectScreen.class, 0);
        assertEquals(3, Collections.frequency(device.regions(), "02_trophy_star_on"));
    }

    @Test
    public void rotatingLaysEachScreenOutAgainAndPlayGoesOn() {
        // Rotating on the title switches the background to 01_bg_b_l. The help screen reached
        // after the later rotation shows 01_bg_b.
        Device device = Gplay.title();
        device.rotate();
        assertTrue(device.regions().containsAll(Arrays.asList("01_bg_b_l", "01_title_logo_en")));
        device.tap("01_touch_screen");
        assertTrue(device.regions().containsAll(Arrays.asList("01_bg_b_l", "02_start_bt_off")));
        device.tap("02_start_bt_off");
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_05_off_en");
        device.rotate();
        assertTrue(device.regions().containsAll(Arrays.asList("01_bg_b", "07_help_01_en")));
        // The first Back button leaves help for the menu, and the second leaves the menu for the
        // game.
        device.tap("04_back_bt_off_en");
        device.tap("04_back_bt_off_en");
        device.waitFor(GameScreen.class, 0);
        device.rotate();
        // In landscape the menu button's table has four cells, and keypad input still reaches
        // data[0][1].
        assertEquals(4, ((Table) device.find("03_menu_bt_off_en", 0).getParent()).getCells().size);
        device.cell(1, 2);
        device.tap("03_keypad_04_off");
        assertEquals("4", Settings.gameInProgress.data[0][1]);
    }
}
