/*
 * Tests Edit end to end through Main. Each test opens Edit with the same click Main handles,
 * drives its widgets and dialogs, then saves or deletes. It then hands Edit's result back to Main
 * and checks the list, the scheduled alarm, and the memo files. open builds Edit from the Intent
 * Main actually started, so the id extra comes from Main. returnTo checks that Edit has finished
 * and passes on its result code.
 */
package com.dalbera.tinyreminders;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.muse.dsg606.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditTest extends AppTest {

    /** Edit as Main starts it when v is clicked. */
    Edit open(Main main, View v) {
        // Calling Main's onClick with either the New button or a list row lets one helper cover
        // both new and existing reminders.
        main.onClick(v);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Edit.class, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Edit's result handed back to Main, as when Edit has finished. */
    static void returnTo(Main main, Edit edit) {
        assertTrue(edit.isFinishing());
        // Main receives the result with an Intent aimed at Edit, as it would on a real return.
        shadowOf(main).receiveResult(new Intent(main, Edit.class), shadowOf(edit).getResultCode(), null);
    }

    @Test
    public void newReminderIsListedAndAlarmedItsRemindTimeBefore() {
        Main main = startMain();
        Edit edit = open(main, main.findViewById(R.id.btnNew));
        ((EditText) edit.findViewById(R.id.editText)).setText("Call mum");
        Calendar day = Calendar.getInstance();
        // at(1, 9, 5) is tomorrow at 09:05; the date and time dialogs are set from its parts.
        day.setTimeInMillis(at(1, 9, 5));
        click(edit, R.id.btnDate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        answer(DialogInterface.BUTTON_POSITIVE);
        click(edit, R.id.btnTime);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) edit.findViewById(R.id.spinnerRemind)).setSelection(3);
        ((Spinner) edit.findViewById(R.id.spinnerRepeat)).setSelection(2);
        click(edit, R.id.btnSave);
        returnTo(main, edit);

        assertEquals(1, main.listView.getCount());
        // The list shows tomorrow's date in words relative to today.
        assertEquals("Tomorrow at 09:05", text(row(main, 0), R.id.date));
        assertEquals("Call mum", text(row(main, 0), R.id.text));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The trigger is the reminder time minus 3,600,000 ms, which is 08:05 tomorrow.
        assertEquals(at(1, 9, 5) - 3600 * 1000, alarm.getTriggerAtMs());
        // 86,400,000 ms is one day.
        assertEquals(86400 * 1000, alarm.getIntervalMs());
        // The alarm's PendingIntent starts Notif with the reminder's text and its exact date, not
        // the earlier trigger time.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Notif.class.getName(), fired.getComponent().getClassName());
        assertEquals("Call mum", fired.getStringExtra("text"));
        assertEquals(at(1, 9, 5), fired.getLongExtra("date", 0));
        // the next new reminder starts from the last choices
        edit = open(main, main.findViewById(R.id.btnNew));
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spinnerRemind)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinnerRepeat)).getSelectedItemPosition());
    }

    @Test
    public void editedReminderChanges() {
        Main main = startMain();
        insert("Call mum", at(1, 9, 5), 0);
        main.refreshList();
        // Clicking the row opens Edit on that row's id.
        Edit edit = open(main, row(main, 0));
        EditText text = edit.findViewById(R.id.editText);
        assertEquals("Call mum", text.getText().toString());
        text.setText("Call dad");
        click(edit, R.id.btnSave);
        returnTo(main, edit);
        assertEquals(1, main.listView.getCount());
        assertEquals("Call dad", text(row(main, 0), R.id.text));
        // Saving keeps the date and time, so only the text has changed.
        assertEquals("Tomorrow at 09:05", text(row(main, 0), R.id.date));
    }

    @Test
    public void deletedReminderLeavesTheListWithItsMemo() throws Exception {
        Main main = startMain();
        // memo writes a 3-byte file named after the new row's id, for example 1.mp3.
        File memo = memo(insert("Call mum", at(1, 9, 5), 0));
        main.refreshList();
        Edit edit = open(main, row(main, 0));
        click(edit, R.id.btnDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete shows a toast and finishes Edit.
        assertEquals("Reminder removed", ShadowToast.getTextOfLatestToast());
        returnTo(main, edit);
        assertEquals(0, main.listView.getCount());
        // The memo file is removed along with its row.
        assertFalse(memo.exists());
    }

    @Test
    public void recordedMemoIsKeptAsIdMp3() throws Exception {
        // Permission is granted first so that Record starts recording instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Main main = startMain();
        Edit edit = open(main, main.findViewById(R.id.btnNew));
        click(edit, R.id.btnRecord);
        // An enabled Stop button shows that the recorder started and the buttons switched to busy.
        assertTrue(edit.findViewById(R.id.btnStop).isEnabled());
        // the microphone's bytes, which Robolectric's recorder doesn't write
        try (FileOutputStream out = new FileOutputStream(shadowOf(edit.recorder).getOutputPath())) {
            out.write(new byte[]{1, 2, 3});
        }
        click(edit, R.id.btnStop);
        assertFalse(edit.findViewById(R.id.btnStop).isEnabled());

        // Robolectric's player needs media info for a path before prepare: here 1000 ms long with
        // no preparation delay. Play uses the cache file because it now exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(edit.recordFile.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(edit, R.id.btnPlay);
        assertTrue(edit.player.isPlaying());
        // Jumping to the end and idling two seconds lets playback complete, after which Stop is
        // disabled again.
        shadowOf(edit.player).setCurrentPosition(1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(edit.findViewById(R.id.btnStop).isEnabled());

        click(edit, R.id.btnSave);
        returnTo(main, edit);
        View row = row(main, 0);
        // The row's tag holds the saved id, so the recording must now sit at id.mp3 with its bytes
        // unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), row.getTag() + ".mp3").toPath()));
        // A row whose reminder has a memo shows its play icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        // no text given: stored empty and hidden
        assertEquals(View.GONE, row.findViewById(R.id.text).getVisibility());
    }
}
