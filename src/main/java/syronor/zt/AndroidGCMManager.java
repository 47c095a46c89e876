/*
 * Decides whether the game's reminder notifications are on by combining the setting stored through
 * GCMStuff with, on Android 13 and later, the POST_NOTIFICATIONS runtime permission. onResume
 * reloads that setting and refreshes the static Play Services flag that getRegId checks before it
 * registers, so getRegId depends on onResume having run earlier. Registration calls back
 * onFirstCheck, which shows a yes/no consent dialog whose answer is stored; a yes also requests
 * the permission. toggle and localNotification then schedule or clear the local alarms through
 * localNotification's almOn and almOff.
 */
package syronor.zt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import game.kemco.support.localNotification;

import syronor.zt.interfaces.GCMManager;
import syronor.zt.interfaces.ICancellable;

/**
 * The notification consent, switch and reminders, shared by the GPLAY, SUGOTOKU and AUSP
 * launchers. Each launcher calls onResume from its own.
 */
public class AndroidGCMManager implements GCMManager {
    /**
     * The request's outcome is delivered to the activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1000;
    private final Activity activity;
    private final GCMStuff gcmStuff;
    private final DialogInterface.OnClickListener dialogClickListener;

    public AndroidGCMManager(Activity activity) {
        this.activity = activity;
        gcmStuff = new GCMStuff(activity);

        // One listener serves both consent buttons: yes stores consent and then asks for the
        // permission, no stores only the refusal, and any other button code does nothing.
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        gcmStuff.firstTimeConsentDialog(true);
                        checkNotificationPermission();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        gcmStuff.firstTimeConsentDialog(false);
                        break;
                }
            }
        };
    }

    private void checkNotificationPermission() {
        // Posting notifications needs no runtime permission before Android 13.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //case of platform < android 13
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The answer arrives later, so the permission state that a caller reads right after this
        // call is still the old one.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_PERMISSION);
    }

    public static void notificationOn(Activity me) {
        localNotification.almOff(me);
        // almOff runs first so the reminders are set afresh rather than added to old ones; the
        // delays are 3*24*60*60 = 259200 and 7*24*60*60 = 604800, three and seven days in seconds,
        // each with its own text.
        localNotification.almOn(me,
                new String[]{me.getResources().getString(R.string.alm_title), me.getResources().getString(R.string.alm_title)},
                new String[]{me.getResources().getString(R.string.alm_3days), me.getResources().getString(R.string.alm_7days)},
                new long[]{3 * 24 * 60 * 60, 7 * 24 * 60 * 60});
    }


    public static void notificationOff(Activity me) {
        localNotification.almOff(me);
    }

    public static void onResume(Activity activity) {
        // A separate GCMStuff is built only to reload the preferences and refresh the static flag
        // that every instance shares.
        GCMStuff wrkGcm = new GCMStuff(activity);
        wrkGcm.gcm_load_from_preferences(activity);
        GCMStuff.bGCM_PLAY_SERVICE_AVAILABILITY = GCMStuff.checkPlayServices(activity);
    }

    public void getRegId() {
        gcmStuff.gcm_load_from_preferences(activity);
        // Without Play Services nothing is registered and the consent dialog never appears.
        if (GCMStuff.bGCM_PLAY_SERVICE_AVAILABILITY == true) {
            String mySenderId = "YOUR_GCM_SENDER_ID";
            gcmStuff.get_regid(mySenderId, new GCMStuff.GCMStuffListener() {
                @Override
                public void onFirstCheck() {
                    //ゲーム内通知機能に表示する通知OKかどうかのダイアログ表示(初回のみ)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // runOnUiThread keeps the dialog on the UI thread whatever thread the
                            // callback comes on.
                            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.notification_feature_description)).setPositiveButton(activity.getString(R.string.yes_btn_name), dialogClickListener).setNegativeButton(activity.getString(R.string.no_btn_name), dialogClickListener).show();
                        }
                    });
                }
            });
        }
    }


    public boolean isOk() {
        boolean wrk = false;
        // A denied permission makes isOk false whatever the stored setting says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            if (checkResult == PackageManager.PERMISSION_DENIED) {
                return wrk;
            }
            wrk = gcmStuff.isOk();
        } else {
            wrk = gcmStuff.isOk();
        }
        return wrk;
    }

    public void toggle() {
        // A denied permission or a stored off both make isOk false, and either one triggers the
        // permission request before the stored setting is flipped.
        if (!isOk()) {
            checkNotificationPermission();
        }
        gcmStuff.toggle();
        // localNotification checks isOk again, so a still-denied permission leaves the alarms
        // cleared even when the stored setting has just turned on.
        localNotification(gcmStuff.isOk());
    }


    public void localNotification(boolean mode) {
        // For example, with mode true but the permission denied, isOk is false and the alarms are
        // switched off.
        if (mode && isOk()) {
            notificationOn(activity);
        } else {
            notificationOff(activity);
        }
    }


    public void toggle(ICancellable cancel) {
    }
}
