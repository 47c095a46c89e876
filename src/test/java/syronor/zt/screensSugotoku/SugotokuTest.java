/*
 * Drives the Sugotoku build by touch. title serves two weekly updates, launches SugotokuLauncher
 * and answers No to the first dialog, and the tests go on from there through the news button, the
 * stage select, a win and the menu, also after rotate calls. The checks read Settings, the drawn
 * region names, the intent the activity started and the children of the over-game layer.
 */
package syronor.zt.screensSugotoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import syronor.zt.Settings;
import syronor.zt.SugotokuLauncher;
import syronor.zt.device.Device;
import syronor.zt.device.Updates;

@RunWith(RobolectricTestRunner.class)
public class SugotokuTest {
    /** Starts with the weekly update served and answers the first-run consent. */
    private static Device title() throws Exception {
        Updates.serve("20240105_01", "20240112_01");
        Device device = new Device(SugotokuLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        device.press("No");
        return device;
    }

    @Test
    public void consentThenTheNewsButtonOpensTheNewsPageAndADialogHidesIt() throws Exception {
        // No ids are served in this test, so no weekly stages arrive.
        Updates.serve();
        Device device = new Device(SugotokuLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        device.press("Yes");
        device.tap("01_pp_bt_off_en");
        device.press("News");
        // The News choice must start an ACTION_VIEW intent on the news page address.
        Intent news = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://www.publisher.example/news/", news.getDataString());
        device.key(Input.Keys.BACK);
        // BACK must leave a single child on the over-game layer.
        assertEquals(1, device.overGame().getChildCount());
    }

    @Test
    public void weeklyStagesArriveThenPagesLevelsNewAndAWinByTouchShowsClearAlsoAfterARotation() throws Exception {
        Device device = title();
        device.await(() -> ShadowToast.shownToastCount() == 1, 10);
        // Once one toast has shown, the ten served stages must have been added to reach 100.
        assertEquals(100, Settings.allStageDataCount);
        device.tap("01_touch_screen");
        device.tap("02_next_bt_off_en");
        // The next page shows two new badges for the added stages.
        assertEquals(2, Collections.frequency(device.regions(), "g_sl_box_new"));
        device.tap("02_lv_bt_off_en");
        assertEquals(1, Settings.levelIndex);
        for (int i = 0; i < 4; i++) device.tap("02_lv_bt_off_en");
        // After the level presses, prev returns to the page whose first box opens the game.
        device.tap("02_prev_bt_off_en");
        device.tap("g_sl_box_off");
        device.waitFor(GameScreen.class, 0);
        device.solveByTouch(Device.SOLUTION_1_1, false);
        assertNull(Device.music());
        // No music right after solving; two seconds later stage 0 must have three stars.
        device.run(2);
        assertEquals(3, Settings.allStageRecords[0].stars);
        device.rotate();
        device.tap("03_menu_bt_off_en"); // after the win, any tap leaves
        device.waitFor(StageSelectScreen.class, 0);
        assertTrue(device.regions().contains("g_sl_box_clear_wide"));
    }

    @Test
    public void inLandscapeTheGameMenuOptionsHelpAndBack() throws Exception {
        Device device = title();
        device.rotate();
        device.tap("01_touch_screen");
        device.tap("g_sl_box_wide_off");
        device.rotate();
        device.rotate();
        // After three rotations in all, the row that holds the menu button must lay out four
        // cells.
        assertEquals(4, ((Table) device.find("03_menu_bt_off_en", 0).getParent()).getCells().size);
        device.tap("03_menu_bt_off_en");
        device.tap("06_menu_menu_04_off_en");
        // The first switch drawn as 05_option_switch#3 must turn the guide off once 0.3 seconds
        // have run.
        device.tap("05_option_switch#3", 0);
        device.run(0.3f);
        assertTrue(!Settings.isGuideOn);
        device.tap("04_back_bt_off_en");
        device.tap("06_menu_menu_05_off_en");
        device.tap("02_cursor_r");
        // Cursor right in help must show the page drawn as 07_help_02_en.
        assertTrue(device.regions().contains("07_help_02_en"));
        device.tap("04_back_bt_off_en");
        device.key(Input.Keys.BACK);
        device.waitFor(GameScreen.class, 0);
    }
}
