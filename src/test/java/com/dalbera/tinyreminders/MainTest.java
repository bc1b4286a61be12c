/*
 * Robolectric tests of Main's reminder list. Each test starts Main, inserts rows into
 * Main.database through inherited helpers, refreshes the list, then checks rows, buttons, dialogs,
 * toasts, the player or the stored _done flag. The done helper reads that flag back by SQL, so the
 * marking checks rest on the table, not on the screen. The notification test builds Main itself
 * because it must choose the intent Main starts with and the one it later receives.
 */
package com.dalbera.tinyreminders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.muse.dsg606.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    /**
     * Reads _done for the reminder with this _id; the row must exist, since getInt runs on the
     * first row whatever moveToFirst returned.
     */
    static int done(int id) {
        try (Cursor cursor = Main.database.rawQuery("SELECT _done FROM _items WHERE _id = ?", new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void listsUndoneByDateThenDoneWithTheColourAndDateTextOfTheirState() throws Exception {
        // Committed before Main starts; the second row's expected colour below is this value.
        app.getSharedPreferences("config", 0).edit().putInt("color_today", 0xff123456).commit();
        Main main = startMain();
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.MARCH, 4, 9, 5);
        insert("old", old.getTimeInMillis(), 1);
        long later = at(10, 8, 0);
        insert("", later, 0);
        int tomorrow = insert("call", at(1, 9, 5), 0);
        // 23:59 plus 59 seconds is still today, and the seconds are dropped, giving Today at
        // 23:59.
        insert("today", at(0, 23, 59) + 59000, 0);
        insert("late", at(-1, 10, 0), 0);
        // Only the tomorrow reminder gets a memo, so only row 2 is expected to show the play
        // button.
        memo(tomorrow);
        main.refreshList();

        Calendar laterDay = Calendar.getInstance();
        laterDay.setTimeInMillis(later);
        // Ten days ahead can fall in the next year, so the expected date carries the year only
        // when the years differ; the empty text should hide that row's text view.
        String laterText = new SimpleDateFormat(laterDay.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "MMMM d" : "MMMM d, yyyy", Locale.US).format(later) + " at 08:00";
        String[][] expected = {
                {"Yesterday at 10:00", "late"}, {"Today at 23:59", "today"}, {"Tomorrow at 09:05", "call"}, {laterText, null}, {"March 4, 2020 at 09:05", "old"}};
        // Expected in list order: overdue, today (from the preference), tomorrow, later and done;
        // the done row sorts last though its date is the oldest.
        int[] colors = {0xffEF9A9A, 0xff123456, 0xffC8E6C9, 0xffBBDEFB, 0xffE0E0E0};
        assertEquals(5, main.listView.getCount());
        for (int i = 0; i < 5; i++) {
            View row = row(main, i);
            assertEquals(expected[i][0], text(row, R.id.date));
            assertEquals(expected[i][1] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.text).getVisibility());
            if (expected[i][1] != null)
                assertEquals(expected[i][1], text(row, R.id.text));
            assertEquals(colors[i], color(row));
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.play).getVisibility());
        }
        // Visible here while a done reminder is listed; the clear test expects it gone once none
        // is left.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRemove).getVisibility());
    }

    @Test
    public void playButtonPlaysAndStopsTheMemoOrTellsItCannot() throws Exception {
        Main main = startMain();
        int id = insert("", at(1, 9, 0), 0);
        File file = memo(id);
        main.refreshList();
        View play = row(main, 0).findViewById(R.id.play);

        // a memo the player can't read
        main.onClick(play);
        assertEquals("The voice memo can't be played", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.img_play_list, imageOf(play));

        // Registers the memo as 1000 ms long with no preparation delay, so the next click can play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        main.onClick(play);
        assertTrue(main.player.isPlaying());
        assertEquals(R.mipmap.img_stop_list, imageOf(play));
        main.onClick(play);
        assertFalse(main.player.isPlaying());
        assertEquals(R.mipmap.img_play_list, imageOf(play));
        // played to its end
        main.onClick(play);
        // Moving to the 1000 ms end and idling the looper lets completion run, which must restore
        // the play image.
        shadowOf(main.player).setCurrentPosition(1000);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.mipmap.img_play_list, imageOf(play));
    }

    @Test
    public void longPressAndYesMarksTheReminderDone() {
        Main main = startMain();
        int id = insert("call", at(1, 9, 0), 0);
        main.refreshList();
        row(main, 0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, done(id));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRemove).getVisibility());
    }

    @Test
    public void openedFromTheNotificationMarksTheReminderDone() {
        // This first Main is set up and closed only so that Main.database exists for the inserts.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        int first = insert("a", at(-1, 9, 0), 0), second = insert("b", at(-1, 10, 0), 0);
        controller.close();
        // Main started by the notification's tap, then brought back by another
        controller = Robolectric.buildActivity(Main.class, new Intent().putExtra("id", first)).setup();
        // The id on the starting intent is handled at creation; the id delivered through newIntent
        // must mark the second reminder done as well.
        assertEquals(1, done(first));
        controller.newIntent(new Intent().putExtra("id", second));
        assertEquals(1, done(second));
    }

    @Test
    public void clearRemovesDoneRemindersAndTheirMemos() throws Exception {
        Main main = startMain();
        int kept = insert("kept", at(1, 9, 0), 0), gone = insert("gone", at(-1, 9, 0), 1);
        File keptMemo = memo(kept), goneMemo = memo(gone);
        main.refreshList();
        main.findViewById(R.id.btnRemove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, only the undone reminder is listed, and only the done one's memo file
        // is deleted.
        assertEquals(1, main.listView.getCount());
        assertEquals("kept", text(row(main, 0), R.id.text));
        assertTrue(keptMemo.exists());
        assertFalse(goneMemo.exists());
        assertEquals(View.GONE, main.findViewById(R.id.btnRemove).getVisibility());
    }

    @Test
    public void backAsksToRateUntilRated() {
        Main main = startMain();
        main.onBackPressed();
        // Declining the rating prompt still finishes Main but stores no rate key, so the next back
        // press asks again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertFalse(main.prefs.contains("rate"));

        main = startMain();
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting stores rate and opens the store listing for the app's package.
        assertTrue(main.prefs.contains("rate"));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.muse.dsg606", store.getDataString());

        // With rate stored, a back press opens no new dialog, so the latest dialog stays the one
        // answered above.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        main.onBackPressed();
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }
}
