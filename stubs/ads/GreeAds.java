/*
 * Stand-in for the GREE ad network SDK that the AUSP version shows an ad with after a win on the
 * first stage; ads are not rebuilt here: a plain dialog tells that an ad would be shown.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;

public class GreeAds {
    /** Call on the UI thread. */
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Advertisement")
                .setMessage("An ad would be shown here.")
                .setPositiveButton("Close", null)
                .show();
    }
}
