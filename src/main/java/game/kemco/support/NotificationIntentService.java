/*
 * Runs when a scheduled alarm fires. It reads the title, message and delay arrays and the repeat
 * flag from the intent, and posts the entry picked by the counter stored in shared preferences. It
 * then advances that counter and asks localNotification to schedule the next alarm, so each firing
 * shows one entry in turn.
 */
package game.kemco.support;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationIntentService extends IntentService {

	private NotificationManager mNotificationManager;

	public NotificationIntentService() {
		super("NotificationIntentService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		handle(this, intent);
	}

	static void handle(Context me, Intent intent) {
		String[] title = intent.getStringArrayExtra(localNotification.ALM_TITLE);
		String[] message = intent.getStringArrayExtra(localNotification.ALM_MESSAGE);
		long[] delay = intent.getLongArrayExtra(localNotification.ALM_DELAY);
		boolean repeat = intent.getBooleanExtra(localNotification.ALM_REPEAT, false);
		
		if( message != null ){
			int cnt = localNotification.loadAlmCnt(me);
			// An empty first message ends the chain: nothing is posted and no further alarm is
			// set.
			if (!message[0].equals("")){
				// A stored count past the end wraps, e.g. count 3 with two messages shows entry 0.
				if (cnt >= message.length) cnt = 0;
				localNotification.localNotificationSet(me, title[cnt], message[cnt]);
				cnt++;
				localNotification.saveAlmCnt(me, cnt);
				// Example: delays {60,120}, count 1 posts entry 1 and saves 2; without repeat the
				// chain stops, and with repeat almOn resets the stored count to 0 and schedules 60
				// seconds ahead.
				if( cnt >= delay.length){
					if( repeat ){
						localNotification.almOn(me.getApplicationContext(), title, message, delay, repeat);
						cnt = 0;
					}
				}else{
					localNotification.almOn(me.getApplicationContext(), title, message, delay, repeat);
				}
			}
		}else{
			Toast.makeText(me, "message not data", Toast.LENGTH_LONG).show();
		}
	}
	
	public  String[] strRemoveLead( String[] str ){
		List<String> wrk = new ArrayList<String>(Arrays.asList(str));
		wrk.remove(0);
		return wrk.toArray(new String[wrk.size()]);
	}
}
