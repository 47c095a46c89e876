/*
 * Checks that the GPLAY launcher hands NumberPlace every manager it uses, and no request manager.
 */
package syronor.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    @Test
    public void onCreateStartsNumberPlaceWithTheGplayManagers() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // called initialize when getApplicationListener is read.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        NumberPlace game = (NumberPlace) launcher.getApplicationListener();
        assertEquals(NumberPlace.Version.GPLAY, game.version);
        assertNotNull(game.localeManager);
        assertNotNull(game.billingManager);
        assertNotNull(game.gcmManager);
        assertNotNull(game.newsManager);
        assertNotNull(game.mailManager);
        assertNotNull(game.orientationManager);
        assertNotNull(game.eulaManager);
        // The GPLAY launcher passes no HttpRequestManager, unlike the STB, GARA, SUGOTOKU and AUSP
        // ones.
        assertNull(game.requestManager);
    }
}
