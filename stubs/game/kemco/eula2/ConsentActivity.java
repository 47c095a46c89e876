/*
 * Stand-in for the publisher's terms-of-use and privacy consent dialog, which is not rebuilt here:
 * a plain choice dialog that records the answer in the "consent" preferences.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConsentActivity {
    public static final String PREFS = "consent";
    public static final String KEY_AGREED = "agreed";

    public static void showchoiceDialogView(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putBoolean(KEY_AGREED, which == DialogInterface.BUTTON_POSITIVE).commit();
                    }
                };
                new AlertDialog.Builder(activity)
                        .setTitle("Terms of use and privacy policy")
                        .setMessage("Do you agree to the terms of use and the privacy policy?")
                        .setPositiveButton("Agree", answer)
                        .setNegativeButton("Disagree", answer)
                        .show();
            }
        });
    }
}
