/*
 * Builds the AUSP game with the HTTP, locale, notification and news managers plus an ad manager,
 * and refreshes the notification state each time the activity resumes.
 */
package syronor.zt;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

import ads.GreeAds;
import syronor.zt.interfaces.GreeAdsManager;

/**
 * Starts the AUSP version (touch, either orientation, an ad after a win on the first stage).
 */
public class AuspLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GreeAdsProcess posts GreeAds.show through runOnUiThread, so the ad dialog is built on
        // the UI thread whichever thread the game calls from.
        GreeAdsManager greeAdsManager = new GreeAdsManager() {
            @Override
            public void GreeAdsProcess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GreeAds.show(AuspLauncher.this);
                    }
                });
            }
        };
        initialize(new NumberPlace(NumberPlace.Version.AUSP, new HttpRequestManager(this), new AndroidLocaleManager(this),
                new AndroidGCMManager(this), new AndroidNewsManager(this), greeAdsManager));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the stored notification settings and recomputes the shared Play-services flag
        // that getRegId checks.
        AndroidGCMManager.onResume(this);
    }
}
