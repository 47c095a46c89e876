/*
 * Starts the SUGOTOKU game with the HTTP, locale, notification and news managers.
 */
package syronor.zt;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Starts the SUGOTOKU version (touch, either orientation).
 */
public class SugotokuLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new NumberPlace(NumberPlace.Version.SUGOTOKU, new HttpRequestManager(this), new AndroidLocaleManager(this),
                new AndroidGCMManager(this), new AndroidNewsManager(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in the AUSP launcher, the stored consent and Play-services flag are reread on each
        // resume.
        AndroidGCMManager.onResume(this);
    }
}
