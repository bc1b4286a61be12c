/*
 * Tests Config as reached from Main's config button: the checkboxes save to the "config"
 * preferences on each click, and the colour buttons open a dialog with a colour picker and white
 * or black text buttons. pick drives that dialog and presses one of its answer buttons. Cancelling
 * writes nothing, while confirming saves the colour and the text choice and repaints the button.
 * Config then reports RESULT_OK, which Main answers by recolouring the matching rows.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.flask.colorpicker.ColorPickerView;
import com.muse.dsg606.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends AppTest {

    /**
     * colorButton opens the dialog, textButton is the text colour chosen inside it, and answer is
     * the dialog button that gets pressed.
     */
    static void pick(Config config, int colorButton, int color, int textButton, int answer) {
        config.findViewById(colorButton).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPickerView) dialog.findViewById(R.id.colorPicker)).setColor(color, true);
        dialog.findViewById(textButton).performClick();
        answer(answer);
    }

    @Test
    public void settingsAreSavedAndASavedColourShowsInTheList() {
        Main main = startMain();
        // Dated tomorrow, so its row takes the tomorrow colour chosen below.
        insert("tomorrow", at(1, 9, 0), 0);
        main.refreshList();
        main.findViewById(R.id.btnConfig).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Config config = Robolectric.buildActivity(Config.class, intent).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("config", 0);

        // One click each turns text and wake off; record is not clicked, so the check finds its
        // default of true.
        config.findViewById(R.id.checkText).performClick();
        config.findViewById(R.id.checkWake).performClick();
        assertFalse(prefs.getBoolean("config_text", true));
        assertTrue(prefs.getBoolean("config_record", true));
        assertFalse(prefs.getBoolean("config_wake", true));

        pick(config, R.id.colorDone, 0xff00ff00, R.id.btnWhite, DialogInterface.BUTTON_NEGATIVE);
        // A cancelled dialog writes neither key.
        assertFalse(prefs.contains("color_done") || prefs.contains("text_done"));

        pick(config, R.id.colorTomorrow, 0xff2040a0, R.id.btnWhite, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xff2040a0, prefs.getInt("color_tomorrow", 0));
        // Choosing the white text button saves text_tomorrow as true.
        assertTrue(prefs.getBoolean("text_tomorrow", false));
        Button tomorrow = config.findViewById(R.id.colorTomorrow);
        // color reads the unpressed fill of the button's state list, which shows the saved colour.
        assertEquals(0xff2040a0, color(tomorrow));
        assertEquals(0xffffffff, tomorrow.getCurrentTextColor());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // a new dialog starts from the saved colour and text
        config.findViewById(R.id.colorTomorrow).performClick();
        assertEquals(0xff2040a0, ((ColorPickerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.colorPicker)).getSelectedColor());
        assertTrue(config.whiteCheck.isChecked() && !config.blackCheck.isChecked());

        // Passing RESULT_OK to Main, as if Config had finished, makes the row show the new fill
        // and white date text.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(0xff2040a0, color(row(main, 0)));
        assertEquals(0xffffffff, ((android.widget.TextView) row(main, 0).findViewById(R.id.date)).getCurrentTextColor());
    }
}
