/*
 * Follows start-up in time: the loading screen, then the logo, then the title with its music, and
 * a tap to stage select for volume 0, stage 0.
 */
package syronor.zt.screensGplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import syronor.zt.AndroidLauncher;
import syronor.zt.Settings;
import syronor.zt.device.Device;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {
    @Test
    public void disksThenLogoThenTitleThenATapShowsStageOneOfVolumeOne() {
        Device device = new Device(AndroidLauncher.class);
        assertTrue(device.game.getScreen() instanceof LoadingScreen);
        // One second in, at least two 03_level_on regions show. By 2.5 seconds only the dot and
        // the logo remain.
        device.run(1);
        assertTrue(Collections.frequency(device.regions(), "03_level_on") >= 2);
        device.run(1.5f);
        assertEquals("[whiteDot, syronor_logo]", device.regions().toString());

        device.waitFor(TitleScreen.class, 3);
        assertTrue(device.regions().containsAll(java.util.Arrays.asList("01_title_logo_en", "01_touch_screen", "01_copyright_en")));
        // The title plays title.mp3. Stage select switches to menu.mp3.
        assertEquals("sound/title.mp3", Device.music());

        device.tap("01_touch_screen");
        device.waitFor(StageSelectScreen.class, 0);
        assertEquals(0, Settings.volumeIndex);
        assertEquals(0, Settings.stageIndex);
        // "1-1": the volume and stage numbers in 02_number glyphs
        assertTrue(device.listing().contains("02_number#1, 02_number#10, 02_number#1"));
        assertEquals("sound/menu.mp3", Device.music());
    }
}
