package com.dalbera.tinyreminders;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;

import com.muse.dsg606.R;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a phone's launcher does, from the manifest's launcher intent,
 * and prints what Main shows. Not a test: the README's start command runs it by name. The system
 * properties banner_status_url and banner_data_url, when given, are set in the "config"
 * preferences first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        for (String key : new String[]{"banner_status_url", "banner_data_url"})
            if (System.getProperty(key) != null)
                config.edit().putString(key, System.getProperty(key)).commit();
        // a device creates the manifest's providers at start, Robolectric doesn't
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main main = (Main) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // three seconds for the banner requests and images
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListView list = main.findViewById(R.id.list);
        System.out.println(main.getTitle() + ": " + main.getClass().getSimpleName() + " shows " + list.getCount() + " reminders; buttons " + ((Button) main.findViewById(R.id.btnNew)).getText() + ", " + ((Button) main.findViewById(R.id.btnConfig)).getText());
        System.out.println("banner popup: " + (main.popupWindow.isShowing() ? main.urls : "not shown"));
    }
}
