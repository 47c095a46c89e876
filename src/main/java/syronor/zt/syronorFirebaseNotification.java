/*
 * Posts one notification that opens the app's main activity when tapped. The activity class name
 * comes from the manifest meta-data key "PlayMainActivity". The large icon is R.drawable.icon, and
 * the small icon is found by the resource name "small_icon". The notification channel is created
 * on every call, which the platform permits for an id that already exists. Any exception along the
 * way is caught and only logged, and in that case nothing is posted.
 */
package syronor.zt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class syronorFirebaseNotification {
    public static void sendNotification(Context context, String messageBody, String messageTitle) {
        try {
            // If the manifest has no meta-data, bundle is null, and the resulting
            // NullPointerException goes to the catch block.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            PackageManager pm = context.getPackageManager();
            final String MainActivityIName = bundle.getString("PlayMainActivity");
            // Passing false loads the class without running its static initializers; only the
            // Class object is needed to build the Intent.
            Class mainClass = Class.forName(MainActivityIName, false, context.getClassLoader());

            Drawable dr = context.getDrawable(R.drawable.icon);
            // The cast requires the icon to be a bitmap drawable; any other drawable type throws
            // ClassCastException, which the catch block handles.
            Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
            // getIdentifier returns 0 when no drawable has this name.
            int small_icon = context.getResources().getIdentifier("small_icon", "drawable", context.getPackageName());

            String channelId = "kemcosuupure";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(channelId, "数プレ通知", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLightColor(Color.WHITE);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);

            Intent intent = new Intent(context, mainClass);
            // With request code 0 and the same target, every call reuses one PendingIntent;
            // FLAG_IMMUTABLE is required on newer Android releases.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context,channelId)
                            .setSmallIcon(small_icon)
                            .setContentTitle(messageTitle)
                            .setLargeIcon(bitmap)
                            .setContentText(messageBody);
            // The notification is dismissed when the user taps it.
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            // The offline service's id, so each notification replaces the previous one from either
            // class.
            notificationManager.notify(syronorFirebaseOfflineService.NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Log.d("sendNotification","sendNotification:set error:"+e.toString());
        }
    }

}
