/*
 * Key-only tests of GaraLauncher. Every move, entry, menu choice and the full solve of stage 1-1
 * are done with libGDX key codes, never taps. All state is read from static Settings fields
 * between presses, so each assertion depends on every key sent before it, in order. The long test
 * ends with a restart and then continues the saved game, checking that both the record and the
 * resumed stage survive.
 */
package syronor.zt.screensGara;

import static com.badlogic.gdx.Input.Keys.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.GaraLauncher;
import syronor.zt.Settings;
import syronor.zt.device.Device;
import syronor.zt.device.Updates;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    private static Device stageSelect() throws Exception {
        // An empty folder is served, so no weekly update arrives during the test.
        Updates.serve();
        Device device = new Device(GaraLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        device.key(DPAD_CENTER);
        device.waitFor(StageSelectScreen.class, 0);
        return device;
    }

    private static void keys(Device device, int... codes) {
        for (int code : codes) device.key(code);
    }

    @Test
    public void keysAloneGoThroughStageSelectGameWinMenuAndContinue() throws Exception {
        Device device = stageSelect();
        assertEquals(640, device.width);
        // SOFT_RIGHT moves stage select to page index 1. SOFT_LEFT then returns, and VOLUME_UP
        // raises the level index from 0 to 1.
        keys(device, SOFT_RIGHT);
        assertEquals(1, Settings.pageIndex);
        keys(device, SOFT_LEFT, VOLUME_UP);
        assertEquals(1, Settings.levelIndex);
        keys(device, VOLUME_UP, VOLUME_UP, VOLUME_UP, VOLUME_UP, VOLUME_DOWN);
        device.waitFor(OptionsScreen.class, 0);
        keys(device, DPAD_DOWN, DPAD_DOWN, DPAD_RIGHT, DPAD_UP, DPAD_RIGHT);
        device.run(.3f);
        // These keys open a dialog whose table has three cells. Two Backs then leave without the
        // guide turned on.
        keys(device, DPAD_UP, DPAD_UP, DPAD_CENTER);
        assertEquals(3, ((Table) device.find("05_menu_dialog_01_en", 0).getParent()).getCells().size);
        keys(device, BACK, BACK);
        assertFalse(Settings.isGuideOn);

        // After these keys the game screen is open with the guide now on and same-digits still
        // off.
        keys(device, DPAD_CENTER, STAR, POUND);
        device.waitFor(GameScreen.class, 0);
        assertTrue(Settings.isGuideOn);
        assertFalse(Settings.isSameDigitsOn);
        keys(device, POUND, DPAD_UP, DPAD_UP, DPAD_UP, DPAD_UP, DPAD_LEFT, DPAD_LEFT, DPAD_LEFT, NUM_8);
        assertTrue(device.boardText().startsWith("+2 >8*+. +. +5 +8*"));
        // The keys leave a 2 in data[0][2], while the 3 lands in memo[0][3] rather than in the
        // data.
        keys(device, DPAD_RIGHT, DPAD_CENTER, DPAD_CENTER, DPAD_RIGHT, SOFT_RIGHT, NUM_3);
        assertEquals("2", Settings.gameInProgress.data[0][2]);
        assertEquals("3", Settings.gameInProgress.memo[0][3]);
        // NUM_0 clears the memo to an empty string. VOLUME_UP followed by SOFT_RIGHT restores the
        // 3.
        keys(device, NUM_0);
        assertEquals("", Settings.gameInProgress.memo[0][3]);
        keys(device, VOLUME_UP, SOFT_RIGHT);
        assertEquals("3", Settings.gameInProgress.memo[0][3]);

        keys(device, SOFT_LEFT, DPAD_DOWN, DPAD_DOWN, DPAD_DOWN, DPAD_CENTER);
        device.waitFor(OptionsScreen.class, 0);
        keys(device, BACK, DPAD_DOWN, DPAD_DOWN, DPAD_DOWN, DPAD_DOWN, DPAD_CENTER, DPAD_RIGHT);
        assertTrue(device.regions().contains("06_help_03_en"));
        keys(device, BACK, BACK);
        device.waitFor(GameScreen.class, 0);
        // Cells are visited in row-major order: row is cell/9 and column is cell%9, so cell 12 is
        // row 1, column 3. Cells whose original value is not "0" are skipped. Only DOWN and RIGHT
        // are pressed, so a smaller column must be reachable by RIGHT alone, or the inner loop
        // never ends.
        for (int cell = 0; cell < 81; cell++) {
            if (!Settings.gameInProgress.originalData[cell / 9][cell % 9].equals("0")) continue;
            while (Settings.gameInProgress.row != cell / 9) device.key(DPAD_DOWN);
            while (Settings.gameInProgress.column != cell % 9) device.key(DPAD_RIGHT);
            // libGDX number key codes run in sequence from NUM_0. A solution char of '7' therefore
            // gives NUM_0 + 7, which is NUM_7.
            device.key(NUM_0 + Device.SOLUTION_1_1.charAt(cell) - '0');
        }
        // run(2) lets the win finish: the game in progress is cleared and stage 0 holds three
        // stars.
        device.run(2);
        assertNull(Settings.gameInProgress);
        assertEquals(3, Settings.allStageRecords[0].stars);
        keys(device, DPAD_CENTER);
        assertTrue(device.regions().contains("g_sl_box_clear"));

        keys(device, DPAD_RIGHT, DPAD_CENTER, SOFT_LEFT, DPAD_CENTER, DPAD_RIGHT, DPAD_CENTER);
        device.waitFor(TitleScreen.class, 0);
        // The stage index is kept from before the restart, so the resumed game can be checked
        // against it.
        int stage = Settings.stageIndex;
        device.restart();
        device.waitFor(TitleScreen.class, 6);
        assertEquals(3, Settings.allStageRecords[0].stars);
        keys(device, DPAD_CENTER);
        // After the restart, DPAD_CENTER on the title brings up a yes/no pair with yes
        // highlighted. The resumed game starts from that stage's stored data.
        assertTrue(device.regions().containsAll(Arrays.asList("01_dialog_no_off", "01_dialog_yes_on")));
        keys(device, DPAD_CENTER, SOFT_LEFT, DPAD_DOWN, DPAD_CENTER, DPAD_RIGHT, DPAD_CENTER);
        device.waitFor(GameScreen.class, 0);
        assertEquals(stage, Settings.gameInProgress.stageIndex);
        assertArrayEquals(Settings.allStageData[stage].data, Settings.gameInProgress.originalData);
    }

    @Test
    public void aShortPageStartsItsCursorAtTheFirstCell() throws Exception {
        Device device = stageSelect();
        // After these keys the stage-select cursor index is 2.
        keys(device, DPAD_UP, DPAD_LEFT, SOFT_RIGHT, DPAD_DOWN);
        assertEquals(2, StageSelectScreen.cursorIndex);
    }
}
