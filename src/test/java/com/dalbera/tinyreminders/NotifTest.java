/*
 * Robolectric tests of the alarm and boot receivers. fire sends the alarm broadcast for one
 * reminder to Notif, idles the main looper so it runs, checks that tapping the notification opens
 * Main with the same id, and returns the inflated notification view. The tests insert rows after
 * startMain, then read the notification, wake lock, player, broadcasts and scheduled alarms from
 * Robolectric's shadows.
 */
package com.dalbera.tinyreminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;

import com.muse.dsg606.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotifTest extends AppTest {

    /** The alarm going off for reminder id, and the notification's view. */
    View fire(int id, String text, long date) {
        // The date shown comes from this extra, not the stored row: the second fire in the alarm
        // test gives a new date for the same id and expects it.
        app.sendBroadcast(new Intent(app, Notif.class).putExtra("id", id).putExtra("text", text).putExtra("date", date));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under the reminder's id, so refiring the same id reads the
        // newest one.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        assertEquals(id, tap.getIntExtra("id", 0));
        // Applying the RemoteViews into a throwaway FrameLayout gives real views whose text and
        // background can be read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void alarmNotifiesInTheStateColourWakesPlaysTheMemoAndRefreshesTheList() throws Exception {
        Main main = startMain();
        int id = insert("Call mum", at(1, 9, 5), 0);
        // The memo is registered as 1000 ms long, and the create listener keeps the player Notif
        // makes, as the test has no other handle on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo(id).getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] played = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
        // The screen is reported off before firing; a wake lock is then expected to have been
        // taken.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);

        View view = fire(id, "Call mum", at(1, 9, 5));
        assertEquals("Tomorrow at 09:05", text(view, R.id.date));
        assertEquals("Call mum", text(view, R.id.text));
        assertEquals(0xffC8E6C9, ((ColorDrawable) view.findViewById(R.id.bg).getBackground()).getColor());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(played[0].isPlaying());
        // Reaching the end and idling two seconds lets completion run, after which the player must
        // be in the END state.
        shadowOf(played[0]).setCurrentPosition(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played[0]).getState());
        // Notif must also broadcast the update list action for Main's list to refresh.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.muse.dsg606update list".equals(i.getAction())));

        // overdue, and no text in the notification when config_text is off
        app.getSharedPreferences("config", 0).edit().putBoolean("config_text", false).commit();
        view = fire(id, "Call mum", at(-1, 9, 5));
        assertEquals("Yesterday at 09:05", text(view, R.id.date));
        assertEquals(View.GONE, view.findViewById(R.id.text).getVisibility());
        assertEquals(0xffEF9A9A, ((ColorDrawable) view.findViewById(R.id.bg).getBackground()).getColor());
        main.finish();
    }

    @Test
    public void bootSetsAnAlarmForEachUndoneReminder() {
        // Started so that Main.database exists for the inserts.
        startMain();
        int first = insert("a", at(1, 9, 0), 0), second = insert("b", at(2, 9, 0), 0);
        insert("done", at(3, 9, 0), 1);
        // Gives the second reminder _remind_time 1 and _repeat_interval 3; the loop expects these
        // as an alarm 300 seconds early repeating every 604800 seconds, one week.
        Main.database.execSQL("UPDATE _items SET _remind_time = 1, _repeat_interval = 3 WHERE _id = ?", new Object[]{second});
        // Addressed to the app's package so the boot broadcast reaches its own receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // The done reminder gets no alarm, so two remain; the first has no repeat and expects
        // interval 0.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0);
            assertEquals(id == first ? at(1, 9, 0) : at(2, 9, 0) - 300 * 1000, alarm.triggerAtTime);
            assertEquals(id == first ? 0 : 604800 * 1000L, alarm.interval);
        }
    }

    @Test
    public void thePushSdksReceiverAndServiceAreDeclared() throws Exception {
        // Only the manifest declarations are checked; neither component is run.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, MyJPushMessageReceiver.class), 0));
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, PushService.class), 0));
    }
}
