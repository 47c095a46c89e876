/*
 * Posts local notifications and schedules them with AlarmManager, and most overloads funnel into
 * the Context forms. localNotificationSet(Context,...) builds a notification whose tap opens the
 * activity class named by the "PlayMainActivity" manifest metadata. almOn(Context,...) sets one
 * RTC_WAKEUP alarm whose PendingIntent starts NotificationIntentService with the arrays as extras.
 * A counter in the "SYRONOR_FCM" preferences, shared with that service, picks which delay the next
 * alarm uses and which entry it shows; almOff cancels the pending service and receiver intents.
 */
package game.kemco.support;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Toast;

import java.util.Locale;

public class localNotification {
    /**
     * Every notification is posted with this one id, so a new one replaces the one still showing
     * instead of stacking.
     */
    public final static int NOTIFICATION_ID = 1;

	private static final String NOMAL_TYPE   = "type" ;

	/**
	 * Returns the application label, or an empty string if the lookup throws.
	 */
	private static String getAppName( Activity me ){
		PackageManager pm = me.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		String wrkStr = "";
		try {
		    ai = pm.getApplicationInfo( me.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			wrkStr = (String)ai.loadLabel(pm);
		} catch (Exception e) {
		}
		return wrkStr;
	}
	
	/**
	 * The application label becomes the title.
	 */
	public static void localNotificationSet(Activity me, String message ){
		String wrkStr = getAppName( me );
		localNotificationSet( me, wrkStr, message);
	}
	public static void localNotificationSet(IntentService me, String title, String message ){
		localNotificationSet( me.getApplicationContext(), title, message);
	}
	public static void localNotificationSet(Activity me, String title, String message ){
		localNotificationSet( me.getApplicationContext(), title, message);
	}
	/**
	 * If the metadata is absent or the named activity class cannot be loaded, the outer catch
	 * returns and nothing is posted.
	 */
	public static void localNotificationSet(Context me, String title, String message ){
		NotificationManager nm = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?> c;
		int appIcon;
		Bitmap largeAppIcon ;

		final PackageManager pm = me.getPackageManager();
    	try {
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(me.getPackageName(), PackageManager.GET_META_DATA );
			
	    	String wrkName = ai.metaData.getString("PlayMainActivity");
	    	ClassLoader cloader = me.getClassLoader();
			c = Class.forName(wrkName, false, cloader);


			
			appIcon = ai.icon;
			// The metadata value replaces the app icon set above; the app icon stays only if this
			// read throws.
			try {
				appIcon = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
			} catch (Exception e) {

			}
			largeAppIcon = BitmapFactory.decodeResource(me.getResources(),ai.icon);
			try {
				
				// Same pattern for the large icon: the "set_lageicon" entry (key spelled as is)
				// overrides the decoded app icon when the read succeeds.
				int id = ai.metaData.getInt("set_lageicon");
				largeAppIcon = BitmapFactory.decodeResource(me.getResources(),id);
				
			} catch (Exception e) {
			}
			
			
		} catch (Exception e) {
			return;
		}

		Intent launchIntent = new Intent(me, c );
		int requestCode = 10;
		// The fixed request code means every notification reuses one launch PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(me, requestCode, launchIntent, PendingIntent.FLAG_IMMUTABLE);
	
        NotificationManager manager = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = null;
        
        // The channel must exist before posting; creating one with an existing id again keeps the
        // user's settings for it.
        createNotificationChanel(me);

        // For example, the package "syronor.zt" gives the channel id "syronor.zt.notification".
        String chanelid = getChanelid(me.getApplicationContext());

		builder = new Notification.Builder(me, chanelid)
							.setSmallIcon(appIcon)
							.setContentTitle(title)
							.setLargeIcon(largeAppIcon)
							.setContentText(message);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
        
	}


    public static void createNotificationChanel(Context context) {
        String channelId = getChanelid(context);
        String channelName = getChanelName();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = null;
        mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setLightColor(Color.WHITE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(mChannel);

    }

    /**
     * Used both here and in createNotificationChanel, so the channel created and the channel
     * posted to always match.
     */
    public static String getChanelid(Context context){
        String pkgname = context.getApplicationContext().getPackageName();
        return  pkgname+".notification";
    }

    /**
     * Example: a default language of "ja" gives "通知", any other gives "Notification".
     */
    private static String getChanelName(){
        String strLanguage = Locale.getDefault().getLanguage();
        String chanelName = "Notification";
        if( strLanguage.indexOf("ja") != -1 ){
            chanelName = "通知";
        }
        return chanelName;
    }

	public static void almOn(Activity me, String title, String message, long delay ){
		almOn(me, new String[]{title}, new String[]{message}, new long[]{delay});
	}
	public static void almOn(Activity me, String message, long delay ){
		String wrkStr = getAppName(me);
		almOn(me, new String[]{wrkStr}, new String[]{message}, new long[]{delay});
	}
	/**
	 * Every entry gets the application label as title, so the title and message arrays always have
	 * equal length.
	 */
	public static void almOn(Activity me, String[] message, long[] delay ){
		String wrkStr = getAppName(me);
		String[] title = new String[message.length];
		for( int i = 0 ; i < message.length ; i++ ){
			title[i] = wrkStr;
		}
		almOn(me, title, message, delay);
	}

	/**
	 * Alarms started from an Activity never repeat.
	 */
	public static void almOn(Activity me, String[] title, String[] message, long[] delay ){
		almOn(me.getApplicationContext(), title, message, delay, false );
	}

	public static void almOn(IntentService me, String[] title, String[] message, long[] delay, boolean alm_repeat ){
		almOn(me.getApplicationContext(), title, message, delay, alm_repeat );
	}

	/**
	 * All three arrays must have the same length; on a mismatch only a toast is shown and no alarm
	 * is set. Delays are seconds: with delays {30,600} and stored count 1, the alarm fires 600000
	 * ms from now.
	 */
	public static void almOn(Context me, String[] title, String[] message, long[] delay, boolean alm_repeat ){
		if( message.length != title.length || message.length != delay.length ){
			Toast.makeText(me, "notification title or message or delay error", Toast.LENGTH_LONG).show();
		}else{
			int cnt = loadAlmCnt(me);
			if( cnt >= delay.length ){
				cnt = 0;
				saveAlmCnt(me, cnt );
			}
			
			long almTime = System.currentTimeMillis() + (delay[cnt] * 1000L);
			AlarmManager am= (AlarmManager)me.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending service intent whose
			// extras are replaced, and set with a matching PendingIntent replaces the earlier
			// alarm.
			PendingIntent operation = getPendingAlm(me, title, message, delay, alm_repeat );
			am.set(AlarmManager.RTC_WAKEUP, almTime, operation);
		}

	}

	/**
	 * Intent matching ignores extras, so the extra-less intents built here match the scheduled
	 * ones; the stored counter is left unchanged.
	 */
	public static void almOff(Activity me){
		AlarmManager am = (AlarmManager)me.getApplication().getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = getPendingAlm(me.getApplicationContext());
		am.cancel(operation);
		operation = getPendingAlmReceiver(me.getApplicationContext());
		am.cancel(operation);
	}
	/**
	 * Extra keys read back by NotificationIntentService.handle.
	 */
	public final static String ALM_TITLE   = "ALM_TITLE" ;
	public final static String ALM_MESSAGE   = "ALM_MESSAGE" ;
	public final static String ALM_DELAY   = "ALM_DELAY" ;
	public final static String ALM_REPEAT   = "ALM_REPEAT" ;

	public static PendingIntent getPendingAlm(Context me, String[] title, String[] message, long[] delay, boolean alm_repeat ){
		Intent intent = new Intent(me, NotificationIntentService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(ALM_TITLE, title );
		intent.putExtra(ALM_MESSAGE, message );
		intent.putExtra(ALM_DELAY, delay );
		// The flag is only added when true; handle reads a missing flag as false.
		if( alm_repeat ) intent.putExtra(ALM_REPEAT, alm_repeat );

		PendingIntent pendingIntent = PendingIntent.getService(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}

	/**
	 * In the code shown, only almOff uses this form, to match the scheduled service intent for
	 * cancelling.
	 */
	public static PendingIntent getPendingAlm(Context me ){
		Intent intent = new Intent(me, NotificationIntentService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent pendingIntent = PendingIntent.getService(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}
	
	/**
	 * Same extras as getPendingAlm, but delivered as a broadcast to NotificationBroadcastReceiver.
	 */
	public static PendingIntent getPendingAlmReceiver(Context me, String[] title, String[] message, long[] delay, boolean alm_repeat ){
		Intent intent = new Intent(me, NotificationBroadcastReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(ALM_TITLE, title );
		intent.putExtra(ALM_MESSAGE, message );
		intent.putExtra(ALM_DELAY, delay );
		if( alm_repeat ) intent.putExtra(ALM_REPEAT, alm_repeat );

		PendingIntent pendingIntent = PendingIntent.getBroadcast(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}
	
	public static PendingIntent getPendingAlmReceiver(Context me ){
		Intent intent = new Intent(me, NotificationBroadcastReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(me, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}

	/**
	 * Preference file and key holding the alarm counter.
	 */
	static final private String SYRONOR_FCM = "SYRONOR_FCM" ;
	static final private String MESSAGE_COUNT = "MESSAGE_COUNT" ;

	/**
	 * Returns 0 when no count has been saved yet.
	 */
	public static int loadAlmCnt( Context me ) {
	    SharedPreferences pref = me.getApplicationContext().getSharedPreferences(SYRONOR_FCM, Activity.MODE_PRIVATE);
	    return pref.getInt(MESSAGE_COUNT, 0);
	}

	public static void saveAlmCnt( Context me, int value ) {
	    SharedPreferences pref = me.getApplicationContext().getSharedPreferences(SYRONOR_FCM, Activity.MODE_PRIVATE);
	    saveAlmCnt(pref, value);
	}
	private static void saveAlmCnt(SharedPreferences pref, int value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt( MESSAGE_COUNT, value );
		// commit writes synchronously, so the new count is stored before the next alarm is set.
		editor.commit();
	}


}
