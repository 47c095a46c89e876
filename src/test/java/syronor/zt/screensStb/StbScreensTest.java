/*
 * Drives the set-top-box build with D-pad keys alone. stageSelect serves two weekly updates,
 * launches StbLauncher and waits for the title and for one toast before pressing center. The tests
 * then move a cursor with keys and check Settings and the drawn regions. enter and keypad turn a
 * target cell or button into counts of arrow presses away from the current cursor, which they read
 * from Settings.gameInProgress.row/column and GameScreen.cursorY/cursorX, so they rely on those
 * fields following the cursor.
 */
package syronor.zt.screensStb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import syronor.zt.Settings;
import syronor.zt.StbLauncher;
import syronor.zt.device.Device;
import syronor.zt.device.Updates;

@RunWith(RobolectricTestRunner.class)
public class StbScreensTest {
    /** From the title, with keys alone, to the stage select once the weekly stages arrived. */
    private static Device stageSelect() throws Exception {
        Updates.serve("20240105_01", "20240112_01");
        Device device = new Device(StbLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        // Pressing center only once a single toast has shown keeps the stage select from opening
        // before the served update has been handled.
        device.await(() -> ShadowToast.shownToastCount() == 1, 10);
        device.key(Input.Keys.DPAD_CENTER);
        device.waitFor(StageSelectScreen.class, 0);
        return device;
    }

    private static void keys(Device device, int key, int times) {
        // A times of zero sends no key, so a zero distance in enter or keypad moves nothing.
        for (int i = 0; i < times; i++) device.key(key);
    }

    /** Moves the field cursor to the cell, enters the digit on the keypad and goes back to the field. */
    private static void enter(Device device, int row, int column, int digit) {
        // The sign picks the direction and the size the count: with the cursor on row 4 and a
        // target row of 1, down is -3, which gives three UP presses.
        int down = row - Settings.gameInProgress.row, right = column - Settings.gameInProgress.column;
        keys(device, down > 0 ? Input.Keys.DPAD_DOWN : Input.Keys.DPAD_UP, Math.abs(down));
        keys(device, right > 0 ? Input.Keys.DPAD_RIGHT : Input.Keys.DPAD_LEFT, Math.abs(right));
        device.key(Input.Keys.DPAD_CENTER);
        // Digits 1 to 9 sit three to a row on the keypad: digit 7 gives (6 / 3, 6 % 3) = row 2,
        // column 0, and digit 3 gives row 0, column 2.
        keypad(device, (digit - 1) / 3, (digit - 1) % 3);
        // BACK returns focus to the field, which the next enter needs because its arrows must move
        // the field cursor and not the keypad cursor.
        device.key(Input.Keys.BACK);
    }

    /** Moves the keypad cursor to the button and presses it. */
    private static void keypad(Device device, int y, int x) {
        int down = y - GameScreen.cursorY, right = x - GameScreen.cursorX;
        keys(device, down > 0 ? Input.Keys.DPAD_DOWN : Input.Keys.DPAD_UP, Math.abs(down));
        keys(device, right > 0 ? Input.Keys.DPAD_RIGHT : Input.Keys.DPAD_LEFT, Math.abs(right));
        device.key(Input.Keys.DPAD_CENTER);
    }

    @Test
    public void pagesLevelsAndTheNewBadgesByKeys() throws Exception {
        Device device = stageSelect();
        // The stage select must show the time digits in this order before any key is pressed.
        assertTrue(device.listing().contains("03_time#0, 03_time#1, 03_time#10, 03_time#0, 03_time#2"));
        keys(device, Input.Keys.DPAD_DOWN, 2);
        keys(device, Input.Keys.DPAD_RIGHT, 2);
        device.key(Input.Keys.DPAD_CENTER);
        // Two down and two right, then center, are expected to turn to page 1, where two new
        // badges for the added stages show.
        assertEquals(1, Settings.pageIndex);
        assertEquals(2, Collections.frequency(device.regions(), "g_sl_box_new_wide"));
        keys(device, Input.Keys.DPAD_LEFT, 2);
        device.key(Input.Keys.DPAD_CENTER);
        assertEquals(1, Settings.levelIndex);
        device.key(Input.Keys.BACK);
        device.waitFor(TitleScreen.class, 0);
    }

    @Test
    public void gameByKeysMovesEntersMemoUndoSwitchesFocusAndWinsWithAClearBadge() throws Exception {
        Device device = stageSelect();
        device.key(Input.Keys.DPAD_CENTER);
        device.waitFor(GameScreen.class, 0);
        // The memo asserts below expect these moves to leave the field cursor on row 0, column 1.
        keys(device, Input.Keys.DPAD_UP, 4);
        keys(device, Input.Keys.DPAD_LEFT, 3);
        device.key(Input.Keys.DPAD_CENTER);
        assertEquals(GameScreen.FOCUS_INPUT, GameScreen.focus);
        keypad(device, 3, 0);
        // After the button at row 3, column 0, digit 3 at (0, 2) lands in memo[0][1] and not in
        // data.
        keypad(device, 0, 2);
        assertEquals("3", Settings.gameInProgress.memo[0][1]);
        keypad(device, 3, 1);
        assertEquals("", Settings.gameInProgress.memo[0][1]);
        keypad(device, 3, 0);
        // Pressing (3, 0) again and then (4, 0) must hand focus back to the field.
        keypad(device, 4, 0);
        assertEquals(GameScreen.FOCUS_FIELD, GameScreen.focus);

        // Fills every cell still "0" with the solution digit at index row * 9 + column; cell 10,
        // for example, is row 1, column 1, and subtracting '0' turns the character into the digit.
        for (int cell = 0; cell < 81; cell++)
            if (Settings.gameInProgress.data[cell / 9][cell % 9].equals("0"))
                enter(device, cell / 9, cell % 9, Device.SOLUTION_1_1.charAt(cell) - '0');
        // No music plays right after the last digit; two more seconds must record three stars for
        // stage 0.
        assertNull(Device.music());
        device.run(2);
        assertEquals(3, Settings.allStageRecords[0].stars);
        device.key(Input.Keys.DPAD_CENTER);
        device.waitFor(StageSelectScreen.class, 0);
        // The third region after the first stage's "g_sl_tr#1" entry must be the clear badge.
        assertEquals("g_sl_box_clear_wide", device.regions().get(device.regions().indexOf("g_sl_tr#1") + 3));
    }

    @Test
    public void menuOptionsHelpAndBackByKeys() throws Exception {
        Device device = stageSelect();
        device.key(Input.Keys.DPAD_CENTER);
        device.key(Input.Keys.DPAD_CENTER);
        device.key(Input.Keys.MENU);
        device.waitFor(MenuScreen.class, 0);
        // Four down presses from the menu's first item reach options, where center switches the
        // guide off once 0.3 seconds have run.
        keys(device, Input.Keys.DPAD_DOWN, 4);
        device.key(Input.Keys.DPAD_CENTER);
        device.waitFor(OptionsScreen.class, 0);
        device.key(Input.Keys.DPAD_CENTER);
        device.run(0.3f);
        assertTrue(!Settings.isGuideOn);
        device.key(Input.Keys.BACK);
        device.waitFor(MenuScreen.class, 0);
        // Back in the menu, one down press reaches help, and right turns it to the page drawn as
        // 06_help_03_en.
        device.key(Input.Keys.DPAD_DOWN);
        device.key(Input.Keys.DPAD_CENTER);
        device.waitFor(HelpScreen.class, 0);
        device.key(Input.Keys.DPAD_RIGHT);
        assertTrue(device.regions().contains("06_help_03_en"));
        device.key(Input.Keys.BACK);
        device.waitFor(MenuScreen.class, 0);
        // BACK from the menu returns to the game that was open.
        device.key(Input.Keys.BACK);
        device.waitFor(GameScreen.class, 0);
    }
}
