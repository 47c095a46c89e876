/*
 * Keeps an on/off receive flag (bGCM_OK), a first-check flag and a few related values, and
 * persists them in the private "gcm" SharedPreferences file. The constructor reads package and OS
 * version details, loads the stored values and calls fcmOn when the flag is already on. The toggle
 * and consent methods set the flag first and then call gcm_add or gcm_delete, which call fcmOn or
 * fcmOff and then save every value, so the stored state follows the latest change. One toggle
 * overload asks for confirmation in an AlertDialog and reports a refusal through ICancellable.
 */
package syronor.zt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import syronor.zt.interfaces.ICancellable;

public class GCMStuff {
    private static final String TAG = "GCMStuff";
    private static final String URL_GCM_ADD = "https://www.publisher.example/gcm/gcm_add.php";
    private static final String URL_GCM_DELETE = "https://www.publisher.example/gcm/gcm_delete.php";

    private static String PACKAGE_NAME;

    private Activity my_activity;

    private String stGCM_versionName;
    private int iGCM_versionCode;
    private String stGCM_osVersion;

    private String regid;
    private String stGCM_REGID;
    private int iGCM_ERROR;
    private int iGCM_AppVersion;

    private static ProgressDialog mProgressDialog;

    /**
     * Static and shared by all instances; each constructor reloads it from preferences with a
     * default of true, and only firstTimeConsentDialog clears it.
     */
    private static boolean bGCM_FIRST_CHECK;
    private String TOPIC_KEY;
    /**
     * The receive on/off state, stored under gcm_ok and restored by gcm_load_from_preferences with
     * a default of off.
     */
    private boolean bGCM_OK;
    /**
     * Public static gate on the enable path of both toggle methods: while it is false, toggling
     * from off leaves everything unchanged, though toggling from on still turns reception off.
     */
    public static boolean bGCM_PLAY_SERVICE_AVAILABILITY;

    /** GCMの状態確認 */
    public boolean isOk() {
        return bGCM_OK;
    }

    /** GCMの受信OK/NGの切り替え */
    public void toggle(){
        if (bGCM_OK) {
            bGCM_OK = false; // GCMの受信NGに切り替え
            gcm_delete();
        } else if(bGCM_PLAY_SERVICE_AVAILABILITY){
            bGCM_OK = true; // GCMの受信OKに切り替え
            gcm_add();
        }
    }

    /** GCMの受信OK/NGの切り替え */
    public void toggle(final ICancellable cancellable){
        if (bGCM_OK) {
            bGCM_OK = false; // GCMの受信NGに切り替え
            gcm_delete();
        } else if(bGCM_PLAY_SERVICE_AVAILABILITY){
            // Unlike toggle(), the flag stays false until the user presses yes. Pressing no or
            // cancelling the dialog reports back through cancellable instead.
            presentDialogue(cancellable);
        }
    }

    /**
     * The builder is prepared on the calling thread but shown through runOnUiThread, because
     * Android dialogs must be shown from the UI thread, so this method can be called from any
     * thread.
     */
    private void presentDialogue(final ICancellable cancellable){
        final AlertDialog.Builder dialogueBuilder  = new AlertDialog.Builder(my_activity)
                .setMessage(my_activity.getString(R.string.notification_feature_description2))
                .setPositiveButton(my_activity.getString(R.string.yes_btn_name),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bGCM_OK = true; // GCMの受信OKに切り替え
                                gcm_add();
                            }
                        })
                .setNegativeButton(my_activity.getString(R.string.no_btn_name), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancellable.OnCancelled();
                    }
                })
                // Back or a touch outside closes the dialog as no does.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancellable.OnCancelled();
                    }
                });
        my_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogueBuilder.show();
            }
        });
    }

    public interface GCMStuffListener{
        void onFirstCheck();
    }

    /**
     * Saved state is loaded before bGCM_OK is checked, so an earlier opt-in is applied again with
     * fcmOn as soon as the object is built.
     */
    public GCMStuff(Activity activity){
        this.my_activity = activity;
        PACKAGE_NAME = my_activity.getPackageName();
        PackageManager pm = my_activity.getPackageManager();

        // If the package lookup throws, the exception is swallowed, versionName stays null and
        // versionCode stays 0.
        try {
            PackageInfo pi = pm.getPackageInfo(my_activity.getPackageName(), 0);
            stGCM_versionName = pi.versionName;
            iGCM_versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        stGCM_osVersion = Build.VERSION.RELEASE;

        // For a package a.b the topic key is a.b.Android.
        TOPIC_KEY = my_activity.getPackageName()+".Android";

        gcm_load_from_preferences(my_activity.getApplicationContext());
        if(bGCM_OK){
            fcmOn();
        }

    }

    public void gcm_save_in_preferences(Context context){
        SharedPreferences prefs;
        SharedPreferences.Editor edit;
        prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        edit = prefs.edit();
        edit.putBoolean("gcm_first_check", bGCM_FIRST_CHECK);
        edit.putBoolean("gcm_ok", bGCM_OK);
        edit.putString("gcm_regid", stGCM_REGID);
        edit.putInt("gcm_error", iGCM_ERROR);
        edit.putInt("gcm_appversion", iGCM_AppVersion);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        edit.commit();
    }

    /**
     * Overwrites the in-memory values with stored ones; when nothing is stored yet, first check
     * reads as true, the flag as off, the error as 0 and the app version as -1.
     */
    public void gcm_load_from_preferences(Context context){
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        bGCM_FIRST_CHECK = prefs.getBoolean("gcm_first_check", true);
        bGCM_OK = prefs.getBoolean("gcm_ok", false);
        stGCM_REGID = prefs.getString("gcm_regid", "");
        iGCM_ERROR = prefs.getInt("gcm_error", 0);
        iGCM_AppVersion = prefs.getInt("gcm_appversion", -1);
    }

    /**
     * Callers set bGCM_OK before calling this, because the save that follows records whatever the
     * flag holds at that moment.
     */
    public void gcm_add() {
        fcmOn();
        gcm_save_in_preferences(my_activity.getApplicationContext());
    }

    public void firstTimeConsentDialog(boolean consent){
        // Cleared before consentDialog so that the save inside gcm_add or gcm_delete stores false,
        // and after the next load get_regid no longer fires onFirstCheck.
        bGCM_FIRST_CHECK = false;
        consentDialog(consent);
    }

    /**
     * Sets the flag straight from consent, with no availability check and no dialog, unlike
     * toggle.
     */
    public void consentDialog(boolean consent) {
        if(consent){
            bGCM_OK = true; // GCMの受信OKに切り替え
            gcm_add();
        }else{
            bGCM_OK = false; // GCMの受信NGに切り替え
            gcm_delete();
        }
    }

    public void gcm_delete() {
        fcmOff();

        gcm_save_in_preferences(my_activity.getApplicationContext());
    }

    private void progress_dialog(final String action) {
        if (action.equals("show")) {
            my_activity.runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog = new ProgressDialog(my_activity);
                    mProgressDialog.setTitle(my_activity.getString(R.string.dialogue_message));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            });
        }else if(action.equals("dismiss")) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fires onFirstCheck only while bGCM_FIRST_CHECK is still true, and does nothing else.
     */
    public void get_regid(String sID, GCMStuffListener gcmStuffListener) {
        if(bGCM_FIRST_CHECK) gcmStuffListener.onFirstCheck();
    }

    public static boolean checkPlayServices(Context context) {
        return true;
    }

    private void fcmOn(){
    }

    private void fcmOff() {
    }

}
