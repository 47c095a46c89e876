package syronor.zt.screensAusp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syronor.zt.AuspLauncher;
import syronor.zt.Settings;
import syronor.zt.device.Device;
import syronor.zt.device.Updates;

@RunWith(RobolectricTestRunner.class)
public class AuspTest {
    /** Starts with the weekly update served and answers the first-run consent. */
    private static Device title(String... updates) throws Exception {
        // With no ids the served folder is empty, so no weekly stages arrive.
        Updates.serve(updates);
        Device device = new Device(AuspLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        device.press("No");
        return device;
    }

    /** How far the news button's lower edge is from the bottom, in pixels. */
    private static int newsButtonY(Device device) {
        // Child 1 of the overlay is taken to be the news button. When the button is gone the
        // overlay has only one child, which the test checks by count.
        return ((FrameLayout.LayoutParams) device.overGame().getChildAt(1).getLayoutParams()).bottomMargin;
    }

    @Test
    public void theNewsButtonShowsAtTheTopOfTheTitleHidesUnderDialogsAndWhenLeaving() throws Exception {
        Device device = title();
        int height = device.game.newsManager.getButtonHeight();
        // In portrait the screen is 960 high, so a bottom margin of 960 minus the button height
        // puts the button's lower edge one button-height below the top. After rotating, the same
        // rule uses 640.
        assertEquals(960 - height, newsButtonY(device));
        device.rotate();
        assertEquals(640 - height, newsButtonY(device));
        // The first Back leaves one child, so the button has been removed. The second Back must
        // bring it back, or the "News" press below finds nothing.
        device.key(Input.Keys.BACK);
        assertEquals(1, device.overGame().getChildCount());
        device.key(Input.Keys.BACK);
        device.press("News");
        // Robolectric records the started activity instead of launching it, so the intent's data
        // can be compared directly.
        Intent news = shadowOf(device.activity).getNextStartedActivity();
        assertEquals("https://www.publisher.example/news/", news.getDataString());
        // Leaving the title by tapping also removes the button.
        device.tap("01_touch_screen");
        assertEquals(1, device.overGame().getChildCount());
    }

    @Test
    public void weeklyStagesArriveThenPagesNewAndAWinOnTheFirstStageShowsAnAdAndClearAlsoAfterARotation() throws Exception {
        // Two weekly files are served, but the await waits for exactly one toast. The stage count
        // must then be 100.
        Device device = title("20240105_01", "20240112_01");
        device.await(() -> ShadowToast.shownToastCount() == 1, 10);
        assertEquals(100, Settings.allStageDataCount);
        device.tap("01_touch_screen");
        device.tap("02_next_bt_off_en");
        // After moving one page forward, exactly two boxes show the g_sl_box_new region.
        assertEquals(2, Collections.frequency(device.regions(), "g_sl_box_new"));
        device.tap("02_prev_bt_off_en");
        device.tap("g_sl_box_off");
        // The board is completed here. run(2) lets the win play out before the ad dialog is read.
        device.solveByTouch(Device.SOLUTION_1_1, false);
        device.run(2);
        // Device.dialog() is cast to AlertDialog so its message can be compared through its
        // shadow.
        assertEquals("An ad would be shown here.", shadowOf((AlertDialog) Device.dialog()).getMessage().toString());
        device.press("Close");
        assertEquals(3, Settings.allStageRecords[0].stars);
        device.rotate();
        device.tap("03_menu_bt_off_en"); // after the win, any tap leaves
        device.waitFor(StageSelectScreen.class, 0);
        // Leaving after the rotation, stage select shows the wide variant of the cleared box.
        assertTrue(device.regions().contains("g_sl_box_clear_wide"));
    }

    @Test
    public void inLandscapeTheGameMenuOptionsNotificationSwitchHelpAndBack() throws Exception {
        Device device = title();
        // Because POST_NOTIFICATIONS is granted first, no allow or deny step is needed when the
        // switch turns on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AlarmManager alarms = (AlarmManager) device.activity.getSystemService(Context.ALARM_SERVICE);
        device.rotate();
        device.tap("01_touch_screen");
        device.tap("g_sl_box_wide_off");
        // Two rotations bring the game screen back to landscape. There the menu button's parent
        // table has four cells.
        device.rotate();
        device.rotate();
        assertEquals(4, ((Table) device.find("03_menu_bt_off_en", 0).getParent()).getCells().size);
        device.tap("03_menu_bt_off_en");
        device.tap("06_menu_menu_04_off_en");
        // Index 3 selects the fourth visible actor showing this region. run(0.3f) gives the switch
        // time to act before the preferences and alarms are read.
        device.tap("05_option_switch#3", 3);
        device.run(0.3f);
        // Switching on stores gcm_ok as true and leaves one scheduled alarm. The second tap
        // removes it again.
        assertTrue(device.activity.getSharedPreferences("gcm", Context.MODE_PRIVATE).getBoolean("gcm_ok", false));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        device.tap("05_option_switch#3", 3);
        device.run(0.3f);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        device.tap("04_back_bt_off_en");
        device.tap("06_menu_menu_05_off_en");
        device.tap("02_cursor_r");
        assertTrue(device.regions().contains("07_help_02_en"));
        device.tap("04_back_bt_off_en");
        // Back from the menu returns to GameScreen.
        device.key(Input.Keys.BACK);
        device.waitFor(GameScreen.class, 0);
    }
}
