/*
 * Helpers that build a Device on AndroidLauncher, each one step further than the last. title waits
 * for TitleScreen and answers "No", stageSelect taps the title, and game taps start and waits for
 * GameScreen.
 */
package syronor.zt.screensGplay;

import syronor.zt.AndroidLauncher;
import syronor.zt.device.Device;

/** Reaches the GPLAY screens the way a player does, from AndroidLauncher. */
class Gplay {
    static Device title() {
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 6);
        device.press("No");
        return device;
    }

    static Device stageSelect() {
        Device device = title();
        device.tap("01_touch_screen");
        return device;
    }

    static Device game() {
        Device device = stageSelect();
        device.tap("02_start_bt_off");
        device.waitFor(GameScreen.class, 0);
        return device;
    }
}
