/*
 * Runs the main reminder screen: it opens the shared SQLite database, lists rows of the _items
 * table through a cursor adapter, and lets the user create, edit, mark done and clear reminders,
 * and play the recording whose path sits in a row's play button tag. onCreate must run first,
 * because it sets database, prefs, adapter and player, which the other methods use without null
 * checks, apart from onPause and onDestroy. Edits, the Notif refresh broadcast and notification
 * taps all end in refreshList, which re-queries the table and swaps the adapter's cursor.
 * Separately it asks a remote status URL whether to show banners; if so, getData fills urls and
 * down_urls and shows them in a full-screen popup whose clicks open the Web activity.
 */
package com.dalbera.tinyreminders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.muse.dsg606.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {
    SimpleCursorAdapter adapter;
    ListView listView;
    /**
     * Set in onCreate relative to the moment the activity was created.
     */
    Calendar reminderCalendar, today, tomorrow, yesterday;
    /**
     * Cursor currently held by the adapter; refreshList replaces it through changeCursor, which
     * closes the previous one, and onDestroy closes the last one.
     */
    Cursor cursor = null;
    SharedPreferences prefs;

    /**
     * Play button of the row loaded into player: its tag holds the audio file path and its image
     * shows the play or stop state. It stays null until the first play click.
     */
    ImageView playingButton;
    MediaPlayer player;
    BroadcastReceiver updateReceiver;
    Toast toast;

    /**
     * Static, so it is shared by every instance of the class; onDestroy closes it and sets it back
     * to null.
     */
    static SQLiteDatabase database;

    BannerLayout bannerLayout;
    View pop;
    PopupWindow popupWindow;

    View.OnLongClickListener longClickListener = new ItemLongClickListener(this);

    /**
     * Paired by index: urls.get(i) is a banner image and down_urls.get(i) is the page opened when
     * that image is clicked. getData adds to both in the same loop step.
     */
    List<String> urls = new ArrayList<>();
    List<String> down_urls = new ArrayList<>();

    /**
     * hasBanners is set by a response line with code "200" and showNorBanner by any other code;
     * onPostExecute checks hasBanners first.
     */
    boolean hasBanners = false;
    boolean showNorBanner = false;


    /**
     * Gets a page URL in msg.obj from the banner click listener and opens it in the Web activity
     * under the "url" extra.
     */
    public Handler handlerUIB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            Log.println(Log.VERBOSE, "test", url);

            Intent intent = new Intent(Main.this, Web.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    };

    /**
     * Builds the full-screen, focusable popup that holds the banner view but does not show it.
     * getData's onPostExecute later shows it and uses pop, popupWindow and bannerLayout, so this
     * must have run by then.
     */
    private void popBanner() {
        this.pop = LayoutInflater.from(this).inflate(R.layout.activity_banner, null);
        this.bannerLayout = this.pop.findViewById(R.id.banner_view_db);

        this.popupWindow = new PopupWindow(this.pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setClippingEnabled(true);
    }

    /**
     * Hands the fetched image URLs to the banner and turns a click on position i into a message
     * carrying down_urls.get(i), which handlerUIB then opens.
     */
    private void initBanner() {
        this.bannerLayout.setImageLoader(new PicassoImageLoader());
        this.bannerLayout.setViewUrls(urls);
        this.bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Message message = handlerUIB.obtainMessage();
                message.obj = down_urls.get(position);
                handlerUIB.sendMessage(message);
            }
        });
    }

    /**
     * Fetches banner JSON from the banner_data_url preference, or the built-in default, and parses
     * each response line on a background thread. A line with code "200" sets hasBanners and
     * appends banner_url and down_url for every entry of data.images; any other code sets
     * showNorBanner. Network or parse errors are only logged and end the read, and onPostExecute
     * then acts on whatever flags were set by then.
     */
    private void getData() {
        Log.d("Running", "2222");
        // 开启异步线程
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                try {
                    Log.d("Running", "3333");
                    // 创建一个URL的对象 此处传入的是请求访问的地址
                    URL url = new URL(strings[0]);
                    Log.d("Running", "4444");
                    // 建立一个联网的对象 （相当于与服务器建立了联系）
                    URLConnection connection = url.openConnection();
                    Log.d("Running", "5555");
                    // 创建一个输入流对象  （相当于从URL流中读取数据）
                    InputStream inputStream = connection.getInputStream();
                    Log.d("Running", "6666");
                    // InputStreamReader为字节转换流 需要用字节转换流把输入流转换为字符流
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    Log.d("Running", "7777");
                    // 需要运用BufferedReader把流中读取的内容转换为字符串显示出来
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    Log.d("Running", "8888");
                    String s;
                    // 对JSON格式的数据进行解析
                    while ((s = bufferedReader.readLine()) != null) {
                        Log.println(Log.VERBOSE, "test", "233");
                        Log.println(Log.VERBOSE, "test", s);
                        JSONObject jsonObject = new JSONObject(s);
                        // 以String形式获取返回值
                        String code = jsonObject.getString("code");
                        // 判断返回值code判断返回信息
                        if (code.equals("200")) {
                            // 标志位确定有图片
                            Main.this.hasBanners = true;
                            // 获取具体数据
                            String values = jsonObject.getString("data");
                            Log.println(Log.VERBOSE, "test", values);
                            // 获取对应图片
                            JSONObject images = new JSONObject(values);
                            JSONArray data = images.getJSONArray("images");

                            // For example, an images array with two entries adds two image URLs
                            // and two link URLs, so index 1 in both lists refers to the second
                            // entry.
                            for (int i = 0; i < data.length(); i++) {
                                Main.this.urls.add((String) data.getJSONObject(i).get("banner_url"));
                                Log.println(Log.VERBOSE, "test", (String) data.getJSONObject(i).get("banner_url"));
                                Main.this.down_urls.add((String) data.getJSONObject(i).get("down_url"));
                                Log.println(Log.VERBOSE, "test", (String) data.getJSONObject(i).get("down_url"));
                            }
                        } else {
                            if (!showNorBanner) {
                                Main.this.showNorBanner = true;
                            }
                        }
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    inputStream.close();
                } catch (MalformedURLException e) {
                    Log.d("Running", "1e");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("Running", "2e");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("Running", "3e");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                super.onPostExecute(val);
                // Runs on the main thread after doInBackground. Real banners are shown with their
                // click handling; the fallback branch shows two built-in images and sets no click
                // listener.
                if (hasBanners) {
                    Log.d("Running", "9999");
                    popupWindow.showAsDropDown(pop, 0, 0);
                    initBanner();
                } else {
                    if (showNorBanner) {
                        popupWindow.showAsDropDown(pop, 0, 0);
                        urls.add("http://banner.example/xuexikl.png");
                        urls.add("http://banner.example/jueqidus.jpg");
                        bannerLayout.setImageLoader(new PicassoImageLoader());
                        bannerLayout.setViewUrls(urls);
                    }
                }
            }
        };
        // The server address can be overridden through the banner_data_url preference; the literal
        // is used only when that key is missing.
        asyncTask.execute(prefs.getString("banner_data_url", "http://203.0.113.1/ADMApp/20192816868"));
    }

    /**
     * Reads the banner_status_url preference response, or the built-in default, one JSON line at a
     * time and calls getData once for each line whose status is "1". Any other status, or a
     * network or parse error, leaves the banner popup unshown.
     */
    private void isShowBanner() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                try {
                    Log.d("Running", "3333");
                    // 创建一个URL的对象 此处传入的是请求访问的地址
                    URL url = new URL(strings[0]);
                    Log.d("Running", "4444");
                    // 建立一个联网的对象 （相当于与服务器建立了联系）
                    URLConnection connection = url.openConnection();
                    Log.d("Running", "5555");
                    // 创建一个输入流对象  （相当于从URL流中读取数据）
                    InputStream inputStream = connection.getInputStream();
                    Log.d("Running", "6666");
                    // InputStreamReader为字节转换流 需要用字节转换流把输入流转换为字符流
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    Log.d("Running", "7777");
                    // 需要运用BufferedReader把流中读取的内容转换为字符串显示出来
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    Log.d("Running", "8888");
                    String s;
                    JSONObject jsonObject;
                    // 对JSON格式的数据进行解析
                    while ((s = bufferedReader.readLine()) != null) {
                        jsonObject = new JSONObject(s);
                        // 以String形式获取返回值
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            getData();
                        }
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    inputStream.close();
                } catch (MalformedURLException e) {
                    Log.d("Running", "1e");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("Running", "2e");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("Running", "3e");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                super.onPostExecute(val);
            }
        };
        asyncTask.execute(prefs.getString("banner_status_url", "http://banner.example/?appId=app-id"));
    }

    /**
     * The first query only checks whether any done row exists, so it can show or hide btnRemove.
     * The second query sorts open rows before done rows: open rows by ascending _date, and done
     * rows by descending _date because their sort key is negated. For example, open dates 5 and 3
     * list as 3, 5, while done dates 5 and 3 become -5 and -3 and list as 5, 3.
     */
    void refreshList() {
        cursor = database.rawQuery("SELECT * FROM _items WHERE _done = 1 " + "LIMIT 1", null);
        findViewById(R.id.btnRemove).setVisibility(cursor.moveToFirst() ? View.VISIBLE : View.GONE);
        cursor.close();
        // reorder list
        cursor = database.rawQuery("SELECT *, (CASE WHEN _done = 1 THEN -1 ELSE 1 END * _date) AS _date_order " + "FROM _items ORDER BY _done, _date_order", null);
        adapter.changeCursor(cursor);
    }

    /**
     * Cancelling the previous toast first means quick repeated messages replace each other instead
     * of queueing.
     */
    void showToast(int stringId) {
        // cancel the previous toast
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, getString(stringId), Toast.LENGTH_SHORT);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        toast.show();
    }

    /**
     * The positive and negative buttons are handled by RateOkListener and RateLaterListener.
     * onBackPressed keeps showing this dialog while prefs has no "rate" key.
     */
    void showRateDialog() {
        // create gravity center dialog
        final AlertDialog.Builder builderG = new AlertDialog.Builder(this);
        builderG.setMessage(R.string.rateText);
        builderG.setPositiveButton("好的", new RateOkListener(this));
        builderG.setNegativeButton("先等等", new RateLaterListener(this));
        AlertDialog alert = builderG.create();
        alert.show();
        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Asks for confirmation before marking item id done; the positive button runs
     * DoneConfirmListener with that id, and the negative button only closes the dialog.
     */
    void showDoneDialog(int id) {
        // create gravity center dialog
        final AlertDialog.Builder builderG = new AlertDialog.Builder(this);
        builderG.setMessage(getString(R.string.done_ask));
        builderG.setPositiveButton(getString(R.string.yes), new DoneConfirmListener(this, id));
        builderG.setNegativeButton(getString(R.string.no), null);
        AlertDialog alert = builderG.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Asks for confirmation before clearing done items; the positive button runs
     * ClearConfirmListener.
     */
    void showClearDialog() {
        // create gravity center dialog
        final AlertDialog.Builder builderG = new AlertDialog.Builder(this);
        builderG.setMessage(getString(R.string.clear_ask));
        builderG.setPositiveButton(getString(R.string.yes), new ClearConfirmListener(this));
        builderG.setNegativeButton(getString(R.string.no), null);
        AlertDialog alert = builderG.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Sets _done to 1 for row id, removes the notification that Notif posted under the same id,
     * and cancels the alarm PendingIntent built with request code id for Notif. Any playback is
     * stopped, whichever row it belongs to. The list is not refreshed here; callers such as
     * onCreate and onNewIntent call refreshList afterwards.
     */
    void markDone(int id) {
        // change the is done flag to done
        ContentValues values = new ContentValues();
        values.put("_done", 1);
        database.update("_items", values, "_id = " + id, null);
        // clear notifications
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
        Intent alarmIntent = new Intent(this, Notif.class);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        // stop the player if playing
        if (player.isPlaying())
            stopPlaying();
    }

    /**
     * reset() returns the player to idle from any earlier state, which setDataSource needs, and
     * prepare() loads the file synchronously. If any step fails, the error_play toast is shown and
     * the button keeps its play image.
     */
    void startPlaying() {
        try {
            // try to start the player
            player.reset();
            player.setDataSource(playingButton.getTag().toString());
            player.prepare();
            player.start();
            playingButton.setImageResource(R.mipmap.img_stop_list);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.error_play);
        }
    }

    /**
     * For each done row it deletes the matching <id>.mp3 in app files, the same name Notif plays,
     * then deletes the rows and refreshes the list. When there are no done rows, nothing is
     * deleted and the list is not refreshed.
     */
    void deleteDoneItems() {
        // delete attached sound records for done items
        Cursor cursor = database.rawQuery("SELECT _id FROM _items WHERE _done = 1", null);
        if (cursor.moveToFirst()) {
            do {
                File file = new File(getFilesDir(), (int) cursor.getLong(cursor.getColumnIndex("_id")) + ".mp3");
                if (file.exists())
                    file.delete();
            } while (cursor.moveToNext());
            // delete all done items from db
            database.delete("_items", "_done = 1", null);
            refreshList();
        }
        cursor.close();
    }

    /**
     * After stop() the player must be reset and prepared before it can start again, which
     * startPlaying does.
     */
    void stopPlaying() {
        player.stop();
        playingButton.setImageResource(R.mipmap.img_play_list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // need to refresh list after edit
                refreshList();
            } else if (requestCode == 200) {
                // just invalidate the list
                listView.invalidateViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // show the rate dialog if not show yet
        if (!prefs.contains("rate")) {
            showRateDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the clicked view's id. Row views carry the item id in their tag, and play
     * buttons carry the audio path in theirs.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNew:
                // create new item
                startActivityForResult(new Intent(this, Edit.class), 100);
                break;
            case R.id.btnConfig:
                // open the settings
                startActivityForResult(new Intent(this, Config.class), 200);
                break;
            case R.id.btnRemove:
                // handle clear done items
                showClearDialog();
                break;
            case R.id.item:
                // start editing the exact item
                startActivityForResult(new Intent(this, Edit.class).putExtra("id", Integer.parseInt(v.getTag().toString())), 100);
                break;
            case R.id.play:
                if (playingButton != null) {
                    // handle player state
                    if (playingButton.equals(v)) {
                        // The button shows the stop image while it is playing, so any drawable
                        // other than the play image means the button should stop; otherwise it
                        // starts.
                        if (!((ImageView) v).getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.img_play_list).getConstantState())) {
                            stopPlaying();
                        } else startPlaying();
                    } else {
                        // stopPlaying runs before playingButton is reassigned, so the old row's
                        // button goes back to the play image before the new row starts.
                        if (player.isPlaying()) {
                            stopPlaying();
                        }
                        playingButton = (ImageView) v;
                        startPlaying();
                    }
                } else {
                    playingButton = (ImageView) v;
                    startPlaying();
                }
                break;
        }
    }

    /**
     * Order matters: the database must open before anything queries it, and the adapter starts
     * with a null cursor until refreshList supplies one. markDone runs before refreshList so a
     * tapped notification's item already shows as done. popBanner runs in this same onCreate call,
     * before any banner onPostExecute can run on the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise the database
        database = new Database().open(this);
        // quit if db can't be read
        if (database == null) {
            // Returning right after finish() skips setContentView and all later setup.
            showToast(R.string.error_db_read);
            finish();
            return;
        }

        // initialisation
        setContentView(R.layout.main);
        listView = findViewById(R.id.list);
        reminderCalendar = Calendar.getInstance();
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        today = Calendar.getInstance();
        tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        // list adapter with custom binder
        adapter = new SimpleCursorAdapter(this, R.layout.item_main, cursor, new String[]{"_id"}, new int[]{R.id.item});
        adapter.setViewBinder(new ReminderViewBinder(this));
        listView.setAdapter(adapter);

        player = new MediaPlayer();
        player.setOnCompletionListener(new MainPlaybackCompletionListener(this));

        // update receiver
        updateReceiver = new RefreshReceiver(this);
        // The action is the package name plus "update list", the same string Notif broadcasts
        // after posting a notification.
        registerReceiver(updateReceiver, new IntentFilter(getPackageName() + "update list"));

        // if was opened from the notification, set the clicked item to done
        if (getIntent().hasExtra("id"))
            markDone(getIntent().getIntExtra("id", 0));

        // refresh the list
        refreshList();
        isShowBanner();
        popBanner();
    }

    @Override
    public void onDestroy() {
        // cleanup
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
        if (player != null)
            player.release();
        if (cursor != null)
            cursor.close();
        if (database != null)
            database.close();
        database = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // if was opened from the notification, set the clicked item to done
        if (intent.hasExtra("id"))
            markDone(intent.getIntExtra("id", 0));
        // refresh the list
        refreshList();
    }

    @Override
    protected void onPause() {
        // stop the player just in case
        if (player != null && player.isPlaying()) stopPlaying();
        super.onPause();
    }
}
