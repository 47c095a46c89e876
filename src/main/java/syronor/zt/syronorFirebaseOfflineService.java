/*
 * Handles alarms whose ALM_STATE extra is "almstart". Each alarm posts a reminder built from the
 * string resources notificationTitle and notificationMessage, re-arms itself from a
 * comma-separated list of cumulative offsets in milliseconds, and advances a counter in the "gcm"
 * preferences. This class only re-arms; it never sets the first alarm. Once the counter reaches
 * the end of the list, no further alarm is set.
 */
package syronor.zt;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import game.kemco.support.localNotification;

public class syronorFirebaseOfflineService extends IntentService {

    NotificationCompat.Builder builder;
    static final String TAG = "FCM_OffLine";
    // 通知ID
    public static final int NOTIFICATION_ID = 1;
    /**
     * The offsets are cumulative: 3, 7 and 31 days. The int product 1000*60*60*24 = 86,400,000
     * fits in an int, and the cast to long comes before the multiplication by the day count.
     */
    public static final long DEFAULT_DAY = (long)(1000 * 60 * 60 * 24) * 3;
    public static final long WEEK_DAY = (long)(1000 * 60 * 60 * 24) * 7;
    public static final long MONTH_DAY = (long)(1000 * 60 * 60 * 24) * 31;
    /**
     * Used when the preferences hold no gcm_timerset value.
     */
    private static final String set_timer_arr = DEFAULT_DAY +","+WEEK_DAY +","+MONTH_DAY;//通知したい日数をms単位で
    private NotificationManager mNotificationManager;
    public syronorFirebaseOfflineService(){
        super("cmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //offLineデータ通知用アラームの受け取り
        String almState = intent.getStringExtra("ALM_STATE");
        // An intent without the extra, or with any other value, does nothing.
        if ((almState == null ? "" : almState).equals("almstart")) {
            //アラームインテントを受け取り。データから3種類からログイン時間を計算

            int TITLE_PAGE_INT = getApplication().getResources().getIdentifier("notificationTitle", "string", getPackageName());
            int BODY_PAGE_INT = getApplication().getResources().getIdentifier("notificationMessage", "string", getPackageName());
            String mess_title = getApplication().getResources().getString(TITLE_PAGE_INT);
            String mess_message = getApplication().getResources().getString(BODY_PAGE_INT);
            sendNotification(mess_message,mess_title);

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("gcm", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The first alarm gives dayCount 1, so the next target is timers[1] = 7 days. The
            // second gives 2 and targets 31 days. The third gives 3, which fails the length check,
            // so no alarm is set.
            int dayCount = prefs.getInt("gcm_daycnt", 0) + 1;
            String[] timers = prefs.getString("gcm_timerset", set_timer_arr).split(",", 0);
            if (timers.length > dayCount) {
                // If an entry is not a valid number, Long.valueOf throws and the empty catch skips
                // scheduling, but the counter below still advances.
                try {
                    // schedule the next alarm relative to the previous timer setting
                    long target = Long.valueOf(timers[dayCount]);
                    // The delay is the gap between consecutive offsets: 7 - 3 = 4 days after the
                    // first alarm, and 31 - 7 = 24 days after the second.
                    long delay = dayCount > 0 ? target - Long.valueOf(timers[dayCount - 1]) : target;
                    AlarmManager alarmManager = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
                    long now = System.currentTimeMillis();
                    Log.d("syronorFirebaseOfflineService", "setAndAllowWhileIdle");
                    // RTC_WAKEUP uses wall-clock time and wakes the device, and
                    // setAndAllowWhileIdle lets the alarm fire during Doze.
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + delay, getPendingAlm());
                } catch (Exception e) {}
            }
            // The count is saved whether or not a new alarm was set, so later alarms never
            // schedule again once the list runs out.
            editor.putInt("gcm_daycnt", dayCount);
            // commit writes synchronously, so the new count is stored before the handler returns.
            editor.commit();
        }
        //通知送信完了
    }


    /**
     * The request code and extras are always the same, so every call yields an equal
     * PendingIntent. Setting an alarm with it replaces any pending alarm instead of adding
     * another.
     */
    private PendingIntent getPendingAlm() {
        Intent intent = new Intent(getApplication(), syronorFirebaseOfflineService.class);
        //アラームの発生ファクター
        intent.putExtra("ALM_STATE", "almstart");
        PendingIntent pending = PendingIntent.getService(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pending;
    }



    private void sendNotification(String msg,String Title) {
        // Any failure, including missing meta-data, silently drops the notification, with no log.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            final String MainActivityIName = bundle.getString("PlayMainActivity");
            Class mainClass = Class.forName(MainActivityIName, false, getClassLoader());
            String app_icon = "ic_launcher";
            // Package names containing this substring use a different drawable for the large icon.
            if(getPackageName().indexOf("sugotoku") != -1)app_icon = "icd_app_sugo_s";
            int res = getResources().getIdentifier(app_icon, "drawable", getPackageName());
            int small_icon = getResources().getIdentifier("small_icon", "drawable", getPackageName());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, mainClass), PendingIntent.FLAG_IMMUTABLE);
            // The channel is created through localNotification before the builder uses its id, so
            // this notification goes to a different channel from the one
            // syronorFirebaseNotification uses.
            localNotification.createNotificationChanel(this);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, localNotification.getChanelid(this))
                            .setSmallIcon(small_icon)
                            .setContentTitle(Title)
                            .setLargeIcon(bm)
                            .setContentText(msg);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            // Id 1 matches the id in syronorFirebaseNotification, so either notification replaces
            // the other.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } catch (Exception e) {

        }
    }

}
