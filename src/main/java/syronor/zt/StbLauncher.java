/*
 * Builds the table that turns the game's key indexes into remote key codes and starts the STB game
 * with it and the HTTP and locale managers.
 */
package syronor.zt;

import android.os.Bundle;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.Arrays;

/**
 * Starts the STB version (landscape, remote keys). The key mapping takes Utils' indexes to the
 * remote's key codes.
 */
public class StbLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SHARP is the highest index assigned in either key table, so SHARP + 1 slots cover every
        // index.
        int[] keyMapping = new int[Utils.SHARP + 1];
        // Indexes the remote has no key for stay -1: the digits 0–9, RT, LB, RB, STAR and SHARP.
        Arrays.fill(keyMapping, -1);
        keyMapping[Utils.UP] = Input.Keys.DPAD_UP;
        keyMapping[Utils.DOWN] = Input.Keys.DPAD_DOWN;
        keyMapping[Utils.LEFT] = Input.Keys.DPAD_LEFT;
        keyMapping[Utils.RIGHT] = Input.Keys.DPAD_RIGHT;
        // The remote's MENU key takes the left soft key's place.
        keyMapping[Utils.LT] = Input.Keys.MENU;
        keyMapping[Utils.ENTER] = Input.Keys.DPAD_CENTER;
        keyMapping[Utils.BACK] = Input.Keys.BACK;
        initialize(new NumberPlace(NumberPlace.Version.STB, new HttpRequestManager(this), keyMapping, new AndroidLocaleManager(this)));
    }
}
