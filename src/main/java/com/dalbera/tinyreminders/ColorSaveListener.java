/*
 * Saves the color chosen in a picker dialog, with the state of a checkbox, into preferences under
 * the key pair that belongs to the color button the config screen marked as selected. After
 * writing, it restyles that button and sets the screen's result to OK.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.flask.colorpicker.ColorPickerView;
import com.muse.dsg606.R;

class ColorSaveListener implements DialogInterface.OnClickListener
{
	final Config config;
	final ColorPickerView colorPicker;

	ColorSaveListener( Config config, ColorPickerView colorPicker )
	{
		this.config = config;
		this.colorPicker = colorPicker;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// Ids other than the five listed write nothing, but the restyle and the OK result still
		// run.
		switch ( config.selectedColorId )
		{
			case R.id.colorDone:
				// commit() writes synchronously, so the new values are stored before the calls
				// after the switch run.
				config.prefs.edit().putInt( "color_done", colorPicker.getSelectedColor() ).putBoolean( "text_done", config.whiteCheck.isChecked() ).commit();
				break;
			case R.id.colorLater:
				config.prefs.edit().putInt( "color_later", colorPicker.getSelectedColor() ).putBoolean( "text_later", config.whiteCheck.isChecked() ).commit();
				break;
			case R.id.colorActive:
				config.prefs.edit().putInt( "color_active", colorPicker.getSelectedColor() ).putBoolean( "text_active", config.whiteCheck.isChecked() ).commit();
				break;
			case R.id.colorToday:
				config.prefs.edit().putInt( "color_today", colorPicker.getSelectedColor() ).putBoolean( "text_today", config.whiteCheck.isChecked() ).commit();
				break;
			case R.id.colorTomorrow:
				config.prefs.edit().putInt( "color_tomorrow", colorPicker.getSelectedColor() ).putBoolean( "text_tomorrow", config.whiteCheck.isChecked() ).commit();
		}

		config.styleColorButton( config.selectedColorId );
		config.setResult( Activity.RESULT_OK );
	}
}
