/*
 * An activity that creates or edits one row of Main's _items table: text, date and time, a
 * remind-before choice, a repeat choice, and an optional voice memo. onCreate fills the form from
 * the row named by the Intent's "id" extra, or from defaults and the saved "config" choices for a
 * new reminder. Every button is handled by one switch in onClick. A memo is recorded into a cache
 * file and is moved to the files directory under the row's id only when save runs. save then sets
 * the alarm from the stored row and finishes with RESULT_OK.
 */
package com.dalbera.tinyreminders;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.muse.dsg606.R;

import java.io.File;
import java.util.Calendar;

public class Edit extends Activity {
    /**
     * save stores its milliseconds as _date, and updateDateTimeText shows it on the date and time
     * buttons in the device's formats.
     */
    Calendar reminderCalendar;
    // 0 for a new reminder, the row's _id once it is in _items
    int itemId;
    /**
     * The "config" preferences file; here it is only read, for the remind and repeat positions a
     * new reminder starts with.
     */
    SharedPreferences prefs;

    EditText text;
    Spinner remindTime, repeatInterval;
    MediaRecorder recorder;
    MediaPlayer player;
    // a memo recorded here, kept apart until the reminder is saved
    File recordFile;

    void updateDateTimeText() {
        ((Button) findViewById(R.id.btnDate)).setText(DateFormat.getDateFormat(this).format(reminderCalendar.getTime()));
        ((Button) findViewById(R.id.btnTime)).setText(DateFormat.getTimeFormat(this).format(reminderCalendar.getTime()));
    }

    void showToast(int stringId) {
        Toast.makeText(this, getString(stringId), Toast.LENGTH_SHORT).show();
    }

    /**
     * A recording made in this session wins, because onCreate deletes the cache file and only
     * Record creates it again; otherwise the memo saved under this id is used, for example 12.mp3,
     * or 0.mp3 for an unsaved reminder.
     */
    File memoFile() {
        return recordFile.exists() ? recordFile : new File(getFilesDir(), itemId + ".mp3");
    }

    /**
     * busy is true while recording or playing, and then only Stop is usable; Play is enabled only
     * when a memo file exists.
     */
    void updateMemoButtons(boolean busy) {
        findViewById(R.id.btnRecord).setEnabled(!busy);
        findViewById(R.id.btnStop).setEnabled(busy);
        findViewById(R.id.btnPlay).setEnabled(!busy && memoFile().exists());
    }

    /**
     * Writes the form into _items, inserting when itemId is 0 and updating the row otherwise;
     * every save sets the reminder back to not done.
     */
    void save() {
        ContentValues values = new ContentValues();
        values.put("_text", text.getText().toString());
        values.put("_date", reminderCalendar.getTimeInMillis());
        values.put("_remind_time", remindTime.getSelectedItemPosition());
        values.put("_repeat_interval", repeatInterval.getSelectedItemPosition());
        values.put("_done", 0);
        // insert returns the new row id, which then names the memo file and is used to read the
        // row back for the alarm.
        if (itemId == 0)
            itemId = (int) Main.database.insert("_items", null, values);
        else
            Main.database.update("_items", values, "_id = ?", new String[]{String.valueOf(itemId)});
        // Moves this session's recording to id.mp3 in the files directory, where memoFile looks
        // for a saved memo.
        if (recordFile.exists())
            recordFile.renameTo(new File(getFilesDir(), itemId + ".mp3"));
        // the alarm is computed where Update computes it after a reboot
        Cursor cursor = Main.database.rawQuery("SELECT * FROM _items WHERE _id = ?", new String[]{String.valueOf(itemId)});
        if (cursor.moveToFirst())
            Update.setAlarm(this, cursor);
        cursor.close();
        // The caller reads this code; EditTest passes it on to Main to reload the list.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Dispatches on the clicked view's id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate:
                // The picker opens on the current date; months are 0-based in both Calendar and
                // the dialog.
                new DatePickerDialog(this, new DateSetListener(this), reminderCalendar.get(Calendar.YEAR), reminderCalendar.get(Calendar.MONTH), reminderCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btnTime:
                // The picker uses a 24-hour clock when the device setting asks for one.
                new TimePickerDialog(this, new TimeSetListener(this), reminderCalendar.get(Calendar.HOUR_OF_DAY), reminderCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
                break;
            case R.id.btnRecord:
                // Without microphone permission, this click only asks for it and records nothing,
                // so Record must be pressed again after the permission is granted.
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    break;
                }
                try {
                    // Calls follow the order MediaRecorder needs: source, format, encoder, file,
                    // prepare, then start; the output is AAC in an MPEG-4 container, written under
                    // the .mp3 name.
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(recordFile.getPath());
                    recorder.prepare();
                    recorder.start();
                    updateMemoButtons(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Releasing and clearing the field keeps Stop and onDestroy away from a
                    // recorder that never started.
                    recorder.release();
                    recorder = null;
                    showToast(R.string.error_record);
                }
                break;
            case R.id.btnStop:
                // ends a recording or a playback, whichever runs
                if (recorder != null) {
                    // stop finishes writing the output file before release frees the recorder.
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }
                if (player.isPlaying())
                    player.stop();
                updateMemoButtons(false);
                break;
            case R.id.btnPlay:
                try {
                    // reset returns the player to its idle state so it can take a source again;
                    // the one player is reused for every playback.
                    player.reset();
                    player.setDataSource(memoFile().getPath());
                    player.prepare();
                    player.start();
                    updateMemoButtons(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.error_play);
                }
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnDelete:
                // The reminder is deleted only through DeleteConfirmListener when Yes is pressed;
                // No just closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.delete_ask).setPositiveButton(R.string.yes, new DeleteConfirmListener(this)).setNegativeButton(R.string.no, null).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        text = findViewById(R.id.editText);
        remindTime = findViewById(R.id.spinnerRemind);
        repeatInterval = findViewById(R.id.spinnerRepeat);
        // Clearing the cache file here means a recording from an earlier session is never taken
        // for this one.
        recordFile = new File(getCacheDir(), "record.mp3");
        recordFile.delete();
        player = new MediaPlayer();
        // One player serves every playback until onDestroy releases it.
        player.setOnCompletionListener(new EditPlaybackCompletionListener(this));

        // a new reminder starts an hour from now with the last chosen remind and repeat times
        reminderCalendar = Calendar.getInstance();
        // For example, when opened at 14:37:22 the form starts at 15:37:00: the minutes are kept,
        // and seconds and milliseconds are zeroed.
        reminderCalendar.add(Calendar.HOUR_OF_DAY, 1);
        reminderCalendar.set(Calendar.SECOND, 0);
        reminderCalendar.set(Calendar.MILLISECOND, 0);
        // Position 0 of each spinner is used when nothing has been saved yet.
        int remind = prefs.getInt("remind_time", 0), repeat = prefs.getInt("repeat_interval", 0);
        // This is 0 when the Intent has no id extra, which means a new reminder.
        itemId = getIntent().getIntExtra("id", 0);
        if (itemId != 0) {
            Cursor cursor = Main.database.rawQuery("SELECT * FROM _items WHERE _id = ?", new String[]{String.valueOf(itemId)});
            // An id with no matching row leaves the defaults in place.
            if (cursor.moveToFirst()) {
                text.setText(cursor.getString(cursor.getColumnIndex("_text")));
                reminderCalendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("_date")));
                remind = cursor.getInt(cursor.getColumnIndex("_remind_time"));
                repeat = cursor.getInt(cursor.getColumnIndex("_repeat_interval"));
            }
            cursor.close();
            findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        }
        // Spinner positions are stored unchanged as _remind_time and _repeat_interval.
        remindTime.setSelection(remind);
        repeatInterval.setSelection(repeat);
        remindTime.setOnItemSelectedListener(new RemindTimeSelectListener(this));
        repeatInterval.setOnItemSelectedListener(new RepeatIntervalSelectListener(this));
        updateDateTimeText();
        updateMemoButtons(false);
    }

    @Override
    public void onDestroy() {
        // The recorder is non-null only between a successful start and Stop, so this releases only
        // a recording that is still running.
        if (recorder != null)
            recorder.release();
        player.release();
        super.onDestroy();
    }
}
