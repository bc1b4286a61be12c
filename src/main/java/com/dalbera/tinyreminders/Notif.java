/*
 * Handles a reminder alarm broadcast: from the intent's id, date and text extras it builds a
 * custom notification coloured by how close the due time is, posts it under the item id, and
 * broadcasts the list-refresh action Main listens for. Depending on config preferences it also
 * wakes a dark screen briefly and plays the item's <id>.mp3 recording from app files. Tapping the
 * notification reopens Main with the same id, which marks the item done there.
 */
package com.dalbera.tinyreminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.muse.dsg606.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Notif extends BroadcastReceiver {
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onReceive(Context context, Intent intent) {
        // get the id
        int id = intent.getIntExtra("id", 0);
        // prepare calendars
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // parse item date
        Calendar calendar = Calendar.getInstance();
        // The date extra is epoch milliseconds; a missing extra gives 0.
        calendar.setTime(new Date(intent.getLongExtra("date", 0)));
        // set background and text color
        int bgColor;
        boolean textWhite;
        // over due item
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            bgColor = prefs.getInt("color_active", context.getResources().getColor(R.color.item_active));
            textWhite = prefs.getBoolean("text_active", false);
        }
        // today
	    else if (calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            bgColor = prefs.getInt("color_today", context.getResources().getColor(R.color.item_today));
            textWhite = prefs.getBoolean("text_today", false);
        }
        // tomorrow
        else if (calendar.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) {
            bgColor = prefs.getInt("color_tomorrow", context.getResources().getColor(R.color.item_tomorrow));
            textWhite = prefs.getBoolean("text_tomorrow", false);
        } else {
	        bgColor = prefs.getInt("color_later", context.getResources().getColor(R.color.item_later));
	        textWhite = prefs.getBoolean("text_later", false);
        }
        // parse date
        String dateString = "";
        if (calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            dateString = context.getString(R.string.today);
        } else if (calendar.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) {
            dateString = context.getString(R.string.tomorrow);
        } else if (calendar.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
            dateString = context.getString(R.string.yesterday);
        } else {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en"))
                dateString += context.getResources().getStringArray(R.array.months)[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH) + (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "" : ", " + calendar.get(Calendar.YEAR));
            else
                dateString += (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "" : calendar.get(Calendar.YEAR) + "年") + " " + context.getResources().getStringArray(R.array.months)[calendar.get(Calendar.MONTH)] + calendar.get(Calendar.DAY_OF_MONTH) + "日 ";
        }
        // parse time
        dateString += context.getString(R.string.at) + (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY)) + ":" + (calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE));
        // dismiss other notifications with same id
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        NotificationCompat.Builder builder;
        // create notification channel for android o and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("default", context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new NotificationCompat.Builder(context, "default");
        } else
            builder = new NotificationCompat.Builder(context, null);
        // create notification layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notif);
        // set date text
        views.setTextViewText(R.id.date, dateString);
        // set background color
        views.setInt(R.id.bg, "setBackgroundColor", bgColor);
        // set text notification if available
        if (intent.getStringExtra("text").length() > 0 && prefs.getBoolean("config_text", true))
            views.setTextViewText(R.id.text, intent.getStringExtra("text"));
        else
            views.setViewVisibility(R.id.text, View.GONE);

        if (textWhite) {
            views.setInt(R.id.date, "setTextColor", context.getResources().getColor(R.color.item_text_white));
            views.setInt(R.id.text, "setTextColor", context.getResources().getColor(R.color.item_text_white));
        } else {
            views.setInt(R.id.date, "setTextColor", context.getResources().getColor(R.color.item_text_black));
            views.setInt(R.id.text, "setTextColor", context.getResources().getColor(R.color.item_text_black));
        }
        // build notification
        builder.setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, Main.class).putExtra("id", id).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(R.mipmap.img_notify).setTicker(dateString).setCustomContentView(views).setCustomBigContentView(views).setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
        // refresh the list
        context.sendBroadcast(new Intent(context.getPackageName() + "update list"));
		// wake device if the screen is off and it is set to wake the device
		if (prefs.getBoolean("config_wake", true) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn())) {
			PowerManager.WakeLock wake = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, context.getPackageName());
			wake.acquire(10);
			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
			}
			wake.release();
		}
		// play attached audio
		if (prefs.getBoolean("config_record", true)) {
			File file = new File(context.getFilesDir(), id + ".mp3");
			if (file.exists()) {
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(file.getPath());
					player.prepare();
					player.start();
					player.setOnCompletionListener(new NotifPlaybackListener(this));
				} catch (Exception ignored) {
					player.release();
				}
			}
		}
	}
}
