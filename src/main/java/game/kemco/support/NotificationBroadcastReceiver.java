package game.kemco.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast twin of NotificationIntentService, which localNotification.getPendingAlmReceiver
 * targets: when its alarm fires it shows the reminder and schedules the next one.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationIntentService.handle(context, intent);
	}
}
