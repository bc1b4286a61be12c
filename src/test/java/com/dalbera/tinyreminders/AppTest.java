package com.dalbera.tinyreminders;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app, Main started as the launcher starts it, rows and their views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Today plus days, at hour:minute. */
    static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A row in Main's open database, reminded on time and not repeated. */
    static int insert(String text, long date, int done) {
        ContentValues values = new ContentValues();
        values.put("_text", text);
        values.put("_date", date);
        values.put("_remind_time", 0);
        values.put("_repeat_interval", 0);
        values.put("_done", done);
        return (int) Main.database.insert("_items", null, values);
    }

    Main startMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    File memo(int id) throws IOException {
        File file = new File(app.getFilesDir(), id + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Presses a button of the dialog shown last and lets its click run. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i as the list lays it out. */
    static View row(Main main, int position) {
        main.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        main.listView.layout(0, 0, 480, 1600);
        return main.listView.getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The fill of a row or colour button when not pressed. */
    static int color(View view) {
        return ((GradientDrawable) ((StateListDrawable) view.getBackground()).getStateDrawable(1)).getColor().getDefaultColor();
    }

    static int imageOf(View imageView) {
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
