/*
 * Settings screen backed by the private "config" preferences file. It shows three on/off options
 * and five colour buttons, and saves each option as soon as its box is clicked. Each colour button
 * is painted with its stored fill and text shade, or the resource default. Tapping a colour button
 * records its id in selectedColorId and opens a picker dialog seeded with the stored values. The
 * dialog's save button is handled by ColorSaveListener, which receives this activity and the
 * picker, so it can reach selectedColorId and the two text-shade boxes.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.muse.dsg606.R;

public class Config extends Activity {

    /**
     * Replaced each time showColorPicker runs, so it refers only to the most recent dialog.
     */
    AlertDialog colorDialog;
    /**
     * Both boxes point into the latest dialog's view and stay null until a picker has been opened,
     * so the btnBlack and btnWhite cases in onClick need a dialog to have been shown first.
     */
    CheckBox blackCheck;
    CheckBox whiteCheck;
    /**
     * Set in onClick just before the picker opens, so while a dialog is up it names the colour
     * button being edited.
     */
    int selectedColorId;
    SharedPreferences prefs;

    /**
     * Builds a two-state background for one colour button. For example, with no "color_today" key
     * stored, colorToday gets R.color.item_today as its fill, and since "text_today" defaults to
     * false, its text is black.
     */
    void styleColorButton(int colorButtonId) {

        StateListDrawable selected = new StateListDrawable();

        GradientDrawable shapePressed = new GradientDrawable();
        shapePressed.setCornerRadius(this.getResources().getDimension(R.dimen.corner));
        shapePressed.setColor(this.getResources().getColor(R.color.item_pressed));
        // The pressed state is added before the enabled one because StateListDrawable uses the
        // first matching entry, and a pressed button is also enabled; reversed, the pressed shade
        // would never appear.
        selected.addState(new int[] {android.R.attr.state_pressed}, shapePressed);

        GradientDrawable shapeNormal = new GradientDrawable();
        shapeNormal.setCornerRadius(this.getResources().getDimension(R.dimen.corner));
        boolean white = false;

        // An id not listed here leaves the normal shape uncoloured and the text black.
        switch(colorButtonId) {
            case R.id.colorLater:
                shapeNormal.setColor(prefs.getInt("color_later", this.getResources().getColor(R.color.item_later)));
                white = prefs.getBoolean("text_later", false);
                break;
            case R.id.colorTomorrow:
                shapeNormal.setColor(prefs.getInt("color_tomorrow", this.getResources().getColor(R.color.item_tomorrow)));
                white = prefs.getBoolean("text_tomorrow", false);
                break;
            case R.id.colorToday:
                shapeNormal.setColor(prefs.getInt("color_today", this.getResources().getColor(R.color.item_today)));
                white = prefs.getBoolean("text_today", false);
                break;
            case R.id.colorActive:
                shapeNormal.setColor(prefs.getInt("color_active", this.getResources().getColor(R.color.item_active)));
                white = prefs.getBoolean("text_active", false);
                break;
            case R.id.colorDone:
                shapeNormal.setColor(prefs.getInt("color_done", this.getResources().getColor(R.color.item_done)));
                white = prefs.getBoolean("text_done", false);
                break;
        }

        selected.addState(new int[] {android.R.attr.state_enabled}, shapeNormal);
        findViewById(colorButtonId).setBackgroundDrawable(selected);
        ((TextView)findViewById(colorButtonId)).setTextColor(this.getResources().getColor(white? R.color.item_text_white : R.color.item_text_black));
    }

    void showColorPicker(int initColor, boolean initWhite) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = this.getLayoutInflater().inflate(R.layout.dialog_color, null, false);
        builder.setView(view);

        blackCheck = view.findViewById(R.id.btnBlack);
        whiteCheck = view.findViewById(R.id.btnWhite);

        // Exactly one of the two boxes starts checked, matching the stored text shade.
        if (initWhite)
            whiteCheck.setChecked(true);
        else
            blackCheck.setChecked(true);

        ColorPickerView colorPicker = view.findViewById(R.id.colorPicker);
        colorPicker.setColor(initColor, false);

        // A null listener means Cancel only dismisses the dialog and changes nothing.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.save, new ColorSaveListener(this, colorPicker));

        colorDialog = builder.create();
        colorDialog.show();
    }

    /**
     * Dispatches by view id across the screen's checkboxes, the colour buttons and the dialog's
     * shade boxes.
     */
    public void onClick(View view) {
        switch(view.getId()) {

            case R.id.checkText:
                // A CheckBox has already toggled when its click arrives, so isChecked gives the
                // new value, which apply() saves without blocking.
                prefs.edit().putBoolean("config_text", ((CheckBox)findViewById(R.id.checkText)).isChecked()).apply();
                break;
            case R.id.checkRecord:
                prefs.edit().putBoolean("config_record", ((CheckBox)findViewById(R.id.checkRecord)).isChecked()).apply();
                break;
            case R.id.checkWake:
                prefs.edit().putBoolean("config_wake", ((CheckBox)findViewById(R.id.checkWake)).isChecked()).apply();
                break;

            case R.id.colorTomorrow:
                // Recorded before opening so that the field names this button for as long as the
                // dialog is open.
                selectedColorId = R.id.colorTomorrow;
                showColorPicker(prefs.getInt("color_tomorrow", this.getResources().getColor(R.color.item_tomorrow)), prefs.getBoolean("text_tomorrow", false));
                break;
            case R.id.colorLater:
                selectedColorId = R.id.colorLater;
                showColorPicker(prefs.getInt("color_later", this.getResources().getColor(R.color.item_later)), prefs.getBoolean("text_later", false));
                break;
            case R.id.colorToday:
                selectedColorId = R.id.colorToday;
                showColorPicker(prefs.getInt("color_today", this.getResources().getColor(R.color.item_today)), prefs.getBoolean("text_today", false));
                break;
            case R.id.colorActive:
                selectedColorId = R.id.colorActive;
                showColorPicker(prefs.getInt("color_active", this.getResources().getColor(R.color.item_active)), prefs.getBoolean("text_active", false));
                break;
            case R.id.colorDone:
                selectedColorId = R.id.colorDone;
                showColorPicker(prefs.getInt("color_done", this.getResources().getColor(R.color.item_done)), prefs.getBoolean("text_done", false));
                break;

            case R.id.btnBlack:
                // Makes the two boxes act like radio buttons: clicking the already-checked one
                // leaves it checked instead of clearing both.
                blackCheck.setChecked(true);
                whiteCheck.setChecked(false);
                break;
            case R.id.btnWhite:
                blackCheck.setChecked(false);
                whiteCheck.setChecked(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must be set before any findViewById call below.
        setContentView(R.layout.config);

        // If a key is absent, the checkboxes default to checked.
        prefs = getSharedPreferences("config", MODE_PRIVATE);

        ((CheckBox)findViewById(R.id.checkText)).setChecked(prefs.getBoolean("config_text", true));
        ((CheckBox)findViewById(R.id.checkRecord)).setChecked(prefs.getBoolean("config_record", true));
        ((CheckBox)findViewById(R.id.checkWake)).setChecked(prefs.getBoolean("config_wake", true));

        // These calls must follow the prefs assignment, because styleColorButton reads the stored
        // colours from it.
        styleColorButton(R.id.colorLater);
        styleColorButton(R.id.colorTomorrow);
        styleColorButton(R.id.colorToday);
        styleColorButton(R.id.colorActive);
        styleColorButton(R.id.colorDone);
    }
}
