/*
 * Runs the whole notification chain on Robolectric: the first-run consent dialog and permission
 * request, and the options switch. It also covers the two reminders scheduled through
 * AlarmManager, the receiver and services that post a reminder and arm the next, and the Firebase
 * notification helpers. The private helpers read results straight from the shadows: the "gcm"
 * preferences, the scheduled alarms, and notification id 1. Each game test starts a fresh launcher
 * through Device and answers dialogs by their button text.
 */
package syronor.zt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Input;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import game.kemco.support.NotificationIntentService;
import game.kemco.support.localNotification;
import syronor.zt.device.Device;
import syronor.zt.screensGplay.TitleScreen;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences gcm() {
        return app.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Whole seconds from now to the trigger time, rounded so the milliseconds the test itself
     * takes vanish; a 3-day alarm reads 259200.
     */
    private long inSeconds(ScheduledAlarm alarm) {
        return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0);
    }

    /**
     * Only id 1 is read, so each check sees the last notification posted under that id.
     */
    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Device startWithPermission() {
        Device device = new Device(AndroidLauncher.class);
        // Granted before the title screen appears, so the permission check inside isOk passes in
        // the tests that start here.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        device.waitFor(TitleScreen.class, 8);
        return device;
    }

    @Test
    public void firstRunConsentStoresYesAsksForThePermissionAndIsNotAskedAgain() {
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 8);
        device.press("Yes");
        assertTrue(gcm().getBoolean("gcm_ok", false));
        // Yes stores gcm_ok and requests POST_NOTIFICATIONS. Denying it keeps isOk false, so
        // starting a game arms no alarm.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(device.activity).getLastRequestedPermission().requestedPermissions[0]);
        device.answerPermissions(false);
        device.tap("01_touch_screen");
        device.tap("02_start_bt_off");
        assertEquals(0, alarms().size());
        device.restart();
        device.waitFor(TitleScreen.class, 8);
        // No dialog shows on the second start, because the consent answer is already stored.
        assertNull(Device.dialog());
    }

    @Test
    public void optionsSwitchTogglesConsentAndTheReminders() {
        Device device = startWithPermission();
        // "No" stores gcm_ok false. With the permission held, each tap of switch #3 flips both the
        // setting and the alarms.
        device.press("No");
        assertFalse(gcm().getBoolean("gcm_ok", true));
        device.tap("01_touch_screen");
        device.tap("02_option_bt_off_en");
        device.tap("05_option_switch#3", 3);
        device.run(0.5f);
        assertTrue(gcm().getBoolean("gcm_ok", false));
        // Only one alarm exists at a time: the 7-day one is armed when the 3-day one fires.
        assertEquals(1, alarms().size());
        device.tap("05_option_switch#3", 3);
        device.run(0.5f);
        assertFalse(gcm().getBoolean("gcm_ok", true));
        assertEquals(0, alarms().size());
    }

    @Test
    public void newGameAndContinueArmTheRemindersAndTheServicePostsEachAndArmsTheNext() {
        Device device = new Device(AndroidLauncher.class);
        device.waitFor(TitleScreen.class, 8);
        device.press("Yes");
        device.answerPermissions(true);
        device.tap("01_touch_screen");
        device.tap("02_start_bt_off");
        ScheduledAlarm alarm = alarms().get(0);
        // 3 × 24 × 60 × 60 = 259200 s. The alarm carries both messages, so the next alarm can take
        // the second.
        assertEquals(259200, inSeconds(alarm));
        assertArrayEquals(new String[]{app.getString(R.string.alm_3days), app.getString(R.string.alm_7days)},
                shadowOf(alarm.operation).getSavedIntent().getStringArrayExtra(localNotification.ALM_MESSAGE));
        // Firing the alarm posts the 3-day text and arms the 7-day delay, 7 × 86400 = 604800 s.
        device.alarm();
        Notification notification = posted();
        assertEquals(app.getString(R.string.alm_3days), text(notification));
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
        assertEquals(AndroidLauncher.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(604800, inSeconds(alarms().get(0)));
        device.alarm();
        assertEquals(app.getString(R.string.alm_7days), text(posted()));
        // After the second message nothing is rearmed, so the chain ends after two reminders.
        assertEquals(0, alarms().size());
        // Leaving through the menu and continuing from the title arms the chain again from the
        // 3-day delay.
        device.key(Input.Keys.BACK);
        device.tap("06_menu_menu_01_off_en");
        device.tap("01_dialog_yes_off");
        device.tap("01_touch_screen");
        device.tap("01_dialog_yes_off");
        assertEquals(259200, inSeconds(alarms().get(0)));
    }

    @Test
    public void receiverPostsAndRearmsAndANewScheduleCancelsItsAlarm() {
        Device device = startWithPermission();
        device.press("Yes");
        String[] titles = {"t", "t"}, messages = {"three", "seven"};
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A hand-made receiver alarm with 3- and 7-second delays and repeat on follows the same
        // path as NotificationBroadcastReceiver.
        alarmManager.set(AlarmManager.RTC_WAKEUP, 0, localNotification.getPendingAlmReceiver(app, titles, messages, new long[]{3, 7}, true));
        device.alarm();
        assertEquals("three", text(posted()));
        // The rearmed alarm takes the second delay, 7 s, and keeps ALM_REPEAT.
        assertEquals(7, inSeconds(alarms().get(0)));
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getBooleanExtra(localNotification.ALM_REPEAT, false));
        alarmManager.set(AlarmManager.RTC_WAKEUP, 0, localNotification.getPendingAlmReceiver(app, titles, messages, new long[]{3, 7}, true));
        device.tap("01_touch_screen");
        device.tap("02_start_bt_off");
        // Starting a game cancels the receiver alarm set just before. Only the service alarm of
        // the new schedule is left.
        assertEquals(1, alarms().size());
        assertEquals(NotificationIntentService.class.getName(), shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void offlineServicePostsCountsAndArmsTheNextDay() {
        // Runs the offline service directly with ALM_STATE "almstart", without starting the game.
        Robolectric.buildIntentService(syronorFirebaseOfflineService.class, new Intent().putExtra("ALM_STATE", "almstart")).create().handleIntent();
        Notification notification = posted();
        assertEquals(app.getString(R.string.notificationTitle), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notificationMessage), text(notification));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
        assertEquals(1, gcm().getInt("gcm_daycnt", 0));
        // The day count becomes 1 and the next alarm is 4 × 24 × 3600 = 345600 s away, with the
        // same state.
        assertEquals(4 * 24 * 3600, inSeconds(alarms().get(0)));
        assertEquals("almstart", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("ALM_STATE"));
    }

    @Test
    public void sendNotificationPostsOnItsChannelOpeningTheGame() {
        // Called with the application context only, without starting the game.
        syronorFirebaseNotification.sendNotification(app, "body", "title");
        Notification notification = posted();
        assertEquals("body", text(notification));
        assertEquals("kemcosuupure", notification.getChannelId());
        assertEquals(AndroidLauncher.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
