/*
 * Checks that a first launch carries data from the old save format into the game's own settings,
 * and that later launches don't take it from those legacy stores again. The test seeds the legacy
 * preferences, the "nb" and "data1" files and the purchase preference, then starts a fresh install
 * through Device and waits for the title screen. It then blanks the legacy files, restarts the
 * process and expects the migrated values to remain.
 */
package syronor.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syronor.zt.device.Device;
import syronor.zt.screensGplay.TitleScreen;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void write(String name, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            out.write(bytes);
        }
    }

    @Test
    public void legacyOptionsLanguageRecordsAndPurchasesAreMigratedOnce() throws IOException {
        // The old version's data: music 2, theme 1, guide off; Japanese; volume 2 stage 1 in 90 s
        // with its old rank 1; volume 2 bought.
        String[] options = new String[36];
        // Every option starts as "0", so only the three entries set below differ from the default.
        java.util.Arrays.fill(options, "0");
        options[11] = "2";
        options[19] = "1";
        options[23] = "1";
        // The old options are one comma-joined string of 36 values, stored under the same key as
        // the preference file's name.
        app.getSharedPreferences("space_save_2", Context.MODE_PRIVATE).edit().putString("space_save_2", String.join(",", options)).commit();
        write("nb", new byte[]{0, 0, 0, 0, 0, 0, 0, 1});
        byte[] records = new byte[245];
        records[1] = 1;
        records[2] = 0x5f;
        records[3] = (byte) 0x90;
        records[128] = 1;
        write("data1", records);
        app.getSharedPreferences("syronor.zt", Context.MODE_PRIVATE).edit().putString("DLDATA", "DATAOK1" + "0".repeat(14) + "02" + "0".repeat(14)).commit();

        // A new Device resets the game's static fields and stores as a fresh install, so anything
        // asserted below can only come from the seeded data.
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 8);
        assertEquals("jp", Assets.locale);
        assertEquals(2, Settings.bgm);
        assertEquals(1, Settings.theme);
        assertFalse(Settings.isGuideOn);
        assertEquals(-1, Settings.orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, device.activity.getRequestedOrientation());
        // Settings.volumes is zero-based, so index 1 is volume 2; the 90 s record splits into 1
        // minute and 30 seconds.
        assertEquals(30, Settings.volumes[1].stageRecords[0].seconds);
        assertEquals(1, Settings.volumes[1].stageRecords[0].minutes);
        assertEquals(3, Settings.volumes[1].stageRecords[0].stars);
        assertTrue(Settings.volumes[1].isUnlocked);
        assertFalse(Settings.volumes[2].isUnlocked);

        // Both legacy files are overwritten with zeros before the restart, so values that survive
        // it must come from the game's own saved data rather than a second migration.
        write("nb", new byte[8]);
        write("data1", new byte[245]);
        // A restart restores the first static values and the default locale, so the locale has to
        // be read back from storage.
        device.restart();
        device.waitFor(TitleScreen.class, 8);
        assertEquals("jp", Assets.locale);
        assertEquals(3, Settings.volumes[1].stageRecords[0].stars);
    }
}
