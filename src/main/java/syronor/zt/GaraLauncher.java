package syronor.zt;

import android.os.Bundle;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Starts the GARA version (portrait, keypad phone keys). The key mapping takes Utils' indexes to
 * the phone's key codes: 0–9 the digit keys, the arrows, the two soft keys (LT, RT) and the two
 * side keys (LB, RB), enter, back, star and pound.
 */
public class GaraLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] keyMapping = new int[Utils.SHARP + 1];
        for (int i = 0; i <= 9; i++) {
            keyMapping[i] = Input.Keys.NUM_0 + i;
        }
        keyMapping[Utils.UP] = Input.Keys.DPAD_UP;
        keyMapping[Utils.DOWN] = Input.Keys.DPAD_DOWN;
        keyMapping[Utils.LEFT] = Input.Keys.DPAD_LEFT;
        keyMapping[Utils.RIGHT] = Input.Keys.DPAD_RIGHT;
        keyMapping[Utils.LT] = Input.Keys.SOFT_LEFT;
        keyMapping[Utils.RT] = Input.Keys.SOFT_RIGHT;
        keyMapping[Utils.LB] = Input.Keys.VOLUME_UP;
        keyMapping[Utils.RB] = Input.Keys.VOLUME_DOWN;
        keyMapping[Utils.ENTER] = Input.Keys.DPAD_CENTER;
        keyMapping[Utils.BACK] = Input.Keys.BACK;
        keyMapping[Utils.STAR] = Input.Keys.STAR;
        keyMapping[Utils.SHARP] = Input.Keys.POUND;
        initialize(new NumberPlace(NumberPlace.Version.GARA, new HttpRequestManager(this), keyMapping, new AndroidLocaleManager(this)));
    }
}
