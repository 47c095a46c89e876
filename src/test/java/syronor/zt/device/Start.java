package syronor.zt.device;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.UpdateServer;

/**
 * The start command: mvn test -Dtest=Start [-Dlauncher=<activity>] [-Dsteps="<step>; ..."]. It
 * starts the weekly-update server stand-in (its data folder set by -Dserver.data, default
 * stubs/server/data), launches the activity under Robolectric, Device playing the device's part in
 * real time, and after the launch and each step prints the screen, its visible regions and what
 * Android shows. Steps: tap REGION [N] (the N-th visible actor showing REGION, "name" or
 * "name#index"), cell ROW COLUMN (a board cell, from 1 1 at the top left), key NAME (a libGDX key
 * name such as Back, Enter, Center, Up, 5, *, #, Soft Left), wait SECONDS, rotate (a screen whose
 * activity requests a fixed orientation stays), press BUTTON (a button of the dialog Android
 * shows, by its text or positive/negative/neutral, else a button over the game by its text), allow
 * and deny (answer the pending permission request), alarm (the next alarm goes off), restart (the
 * process ends and the launcher starts again, keeping the saved data).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Class<? extends AndroidApplication> launcher = Class.forName(System.getProperty("launcher", "syronor.zt.AndroidLauncher"))
                .asSubclass(AndroidApplication.class);
        // The weekly-update server stand-in, on a loopback port.
        UpdateServer server = new UpdateServer(new File(System.getProperty("server.data", "stubs/server/data")));
        System.setProperty("update.server", server.address());
        Device device = new Device(launcher);
        device.realTime = true;
        System.out.println("== start " + launcher.getName() + " (NumberPlace " + device.game.version + ")\n" + device.describe());
        for (String step : System.getProperty("steps", "wait 1; wait 3").split(";")) {
            String[] words = step.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1].trim() : "";
            switch (words[0]) {
                case "tap":
                    String[] target = argument.split(" ");
                    device.tap(target[0], target.length > 1 ? Integer.parseInt(target[1]) : 0);
                    break;
                case "cell":
                    String[] at = argument.split(" ");
                    device.cell(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
                    break;
                case "key":
                    int keyCode = Input.Keys.valueOf(argument);
                    if (keyCode < 0) throw new IllegalArgumentException("no libGDX key " + argument);
                    device.key(keyCode);
                    break;
                case "wait":
                    device.run(Float.parseFloat(argument));
                    break;
                case "rotate":
                    device.rotate();
                    break;
                case "press":
                    device.press(argument);
                    break;
                case "allow":
                case "deny":
                    device.answerPermissions(words[0].equals("allow"));
                    break;
                case "alarm":
                    device.alarm();
                    break;
                case "restart":
                    device.restart();
                    break;
                case "":
                    continue;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("== " + step.trim() + "\n" + device.describe());
        }
    }
}
