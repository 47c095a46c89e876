package syronor.zt.screensGplay;

import syronor.zt.AndroidLauncher;
import syronor.zt.Settings;
import syronor.zt.device.Device;

/** Reaches the GPLAY screens the way a player does, from AndroidLauncher. */
class Gplay {
    /** The solution of volume 1, stage 1. */
    static final String SOLUTION_1_1 = "246958713719236584358741629874593261195672438632814957523489176461327895987165342";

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

    /** Enters the solution into the empty cells, all but the last one when leaveLast. */
    static void solve(Device device, String solution, boolean leaveLast) {
        int left = 0;
        for (int cell = 0; cell < 81; cell++) if (Settings.gameInProgress.data[cell / 9][cell % 9].equals("0")) left++;
        for (int cell = 0; cell < 81 && left > (leaveLast ? 1 : 0); cell++) {
            if (!Settings.gameInProgress.data[cell / 9][cell % 9].equals("0")) continue;
            device.cell(cell / 9 + 1, cell % 9 + 1);
            device.tap("03_keypad_0" + solution.charAt(cell) + "_off");
            left--;
        }
    }
}
