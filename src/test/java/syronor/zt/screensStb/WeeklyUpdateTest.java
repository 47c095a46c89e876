/*
 * Checks the set-top-box weekly update. Each test has Updates serve a folder of update ids,
 * launches StbLauncher and waits for the title, then checks Settings.allStageData and the toasts.
 * Two ids are expected to add ten flagged stages to the 90 present without updates, and a restart
 * to add nothing more; a revised id must overwrite its stages in place, and a malformed body must
 * add nothing and show no toast.
 */
package syronor.zt.screensStb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import syronor.zt.Settings;
import syronor.zt.StbLauncher;
import syronor.zt.device.Device;
import syronor.zt.device.Updates;

@RunWith(RobolectricTestRunner.class)
public class WeeklyUpdateTest {
    /**
     * The toast text the first test waits for after the two served ids.
     */
    private static final String MESSAGE = "【毎週更新！】1/12に問題を追加しました";

    private static Device start() {
        Device device = new Device(StbLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        return device;
    }

    @Test
    public void theMissingUpdatesArriveAsNewStagesOnceWithTheMessage() throws Exception {
        Updates.serve("20240105_01", "20240112_01");
        Device device = start();
        device.await(() -> MESSAGE.equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(100, Settings.allStageDataCount);
        // One flag character per stage: the 90 stages present before stay 0 and the ten added ones
        // are 1.
        assertEquals("0".repeat(90) + "1".repeat(10), Settings.isNewFlags);
        // With ten stages from two ids, the second id's version at index 95 fits five stages each,
        // 90 to 94 from the first id and 95 to 99 from the second.
        assertEquals("20240112", Settings.allStageData[95].version);
        assertEquals(3, Settings.allStageData[98].level);

        device.restart();
        device.waitFor(TitleScreen.class, 6);
        device.realTime = true;
        // Running one real second after the restart must show no second toast, and the count must
        // stay 100, so the updates are not added twice.
        device.run(1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(100, Settings.allStageDataCount);
    }

    @Test
    public void aRevisedUpdateOverwritesTheFiveStagesOfItsDate() throws Exception {
        File folder = Updates.serve("20240105_01", "20240112_01");
        Device device = start();
        device.await(() -> ShadowToast.shownToastCount() == 1, 10);
        Files.delete(new File(folder, "20240105_01.txt").toPath());
        // The folder now holds the revised file under the same prefix in place of the first one; a
        // second toast is expected, while the count stays 100, so the revision replaces the stages
        // and does not append.
        Updates.put(folder, "20240105_02");
        device.restart();
        device.waitFor(TitleScreen.class, 6);
        device.await(() -> ShadowToast.shownToastCount() == 2, 10);
        assertEquals(100, Settings.allStageDataCount);
        String firstRow = Files.readAllLines(new File("src/test/resources/updates/20240105_02.txt").toPath()).get(0);
        // Stage 90, the first one of that id, must hold the revised file's first line, with its
        // cells joined by spaces.
        assertEquals(firstRow, String.join(" ", Settings.allStageData[90].data[0]));
    }

    @Test
    public void aBadBodyAddsNothing() throws Exception {
        File folder = Updates.serve();
        // Two rows of three numbers instead of grid rows make a body that must add no stage.
        Files.write(new File(folder, "20240301_01.txt").toPath(), Arrays.asList("1 2 3", "4 5 6"));
        Device device = start();
        device.realTime = true;
        // Real time is run instead of await because nothing is expected to happen; the test checks
        // afterwards that the count stays 90 and no toast was shown.
        device.run(1.5f);
        assertEquals(90, Settings.allStageDataCount);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
