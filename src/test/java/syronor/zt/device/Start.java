package syronor.zt.device;

import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.zt.NumberPlace;

/**
 * The start command: mvn test -Dtest=Start [-Dlauncher=syronor.zt.AndroidLauncher]. It launches
 * the activity under Robolectric, the device's part played by Device, and prints what it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Class<? extends AndroidApplication> launcher = Class.forName(System.getProperty("launcher", "syronor.zt.AndroidLauncher"))
                .asSubclass(AndroidApplication.class);
        Device device = new Device(launcher);
        NumberPlace game = device.game;
        System.out.println("started " + launcher.getName() + ": NumberPlace " + game.version
                + " locale=" + game.localeManager + " billing=" + game.billingManager + " gcm=" + game.gcmManager
                + " news=" + game.newsManager + " mail=" + game.mailManager + " orientation=" + game.orientationManager
                + " eula=" + game.eulaManager + " request=" + game.requestManager + " ads=" + game.greeAdsManager);
    }
}
