/*
 * A bound service that fetches one URL on a new background thread and posts each progress value to
 * the main thread. A local client binds with the URL in the Intent, gets the instance through
 * DownloadBinder, and then sets the listener. Setting the listener is what starts the download, so
 * binding must come first, and each call to setOnProgressListener starts one more download.
 */
package com.dalbera.tinyreminders;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the bound "download_url" into the app's files once a listener is set, reporting the
 * fraction done on the main thread, then 2 when the file is complete.
 */
public class DownloadService extends Service {

    public interface OnProgressListener {
        void onProgress(float fraction);
    }

    /**
     * Returns the service object itself, so a client in the same process can call
     * setOnProgressListener on it directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Tied to the main looper, so the listener calls that report posts run on the UI thread rather
     * than on the download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private OnProgressListener onProgressListener;

    @Override
    public IBinder onBind(Intent intent) {
        url = intent.getStringExtra("download_url");
        return new DownloadBinder();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        try {
            URL address = new URL(url);
            URLConnection connection = address.openConnection();
            // This is -1 when the server sends no length; then no fractions are reported, and only
            // the final 2 arrives.
            long length = connection.getContentLengthLong();
            File file = new File(getFilesDir(), new File(address.getPath()).getName());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                // Stops when read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    // A fraction runs from just above 0 up to 1.0; for example, a 46-byte body
                    // read in one chunk reports 1.0 once.
                    if (length > 0)
                        report((float) done / length);
                }
            }
            // Sent only after try-with-resources has closed both streams, so the file is complete
            // when the listener sees 2; an IOException skips it, and the listener hears nothing
            // more.
            report(2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void report(final float fraction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressListener.onProgress(fraction);
            }
        });
    }
}
