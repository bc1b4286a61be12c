/*
 * Shows a web page in a WebView, loading the url passed in the "url" intent extra, and hands any
 * download the page starts to DownloadService through a bound connection. The download listener
 * shows a progress bar and label and calls bindService with the url. Once connected, progress
 * callbacks update the bar, and a fraction of 2 unbinds and hides both indicators. onCreate builds
 * the view before asking for permissions. Get is a separate task that can fetch a base64-encoded
 * JSON reply and then reload the WebView from its fields on the UI thread.
 */
package com.dalbera.tinyreminders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.muse.dsg606.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Web extends Activity  implements  VersionUpdateImpl {
     /**
      * Also read by Get's onPostExecute, which reloads it.
      */
     WebView webView;
     private ImageView imageView;
     /**
      * showWeb and web_url are written by Get's background thread and read in onPostExecute;
      * web_url first holds the intent url.
      */
     private String  showWeb;
     private  String web_url="";
     private  String appId="1231232";
    /**
     * Progress bar and label shown while a download runs and hidden again when the service reports
     * the end.
     */
    private ProgressBar downloading;
    private TextView downloadText;
    /**
     * True while conn is bound, so unbindService runs at most once per bind.
     */
    private boolean isBindService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        // getStringExtra gives null when the extra is absent.
        web_url=getIntent().getStringExtra("url");
        // initWebView has to run after setContentView because it looks up views in that layout.
        initWebView();
        initPermission();
    }
    private  void initWebView() {


         webView = findViewById(R.id.webview);
        imageView=findViewById(R.id.qianggengtu);
        downloading=findViewById(R.id.progressBar);
        downloadText=findViewById(R.id.downloading);

        // Several settings are set here and again through webSettings with the same value; the
        // second call has no further effect.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);




        // Both overrides defer to WebViewClient's defaults, so links load inside this WebView and
        // SSL errors get the default handling, which cancels the load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Every download the page starts goes to DownloadService instead of being handled by the
        // WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {


                        Log.i("DownloadTest",url+"           ,s");
                        // apkUrl keeps the most recent download url, and that value is what gets
                        // passed to bindService.
                        apkUrl=url;
                        Log.i("DownloadTest",userAgent+"            ,s1");
                        Log.i("DownloadTest",contentDisposition+"              ,s2");
                        Log.i("DownloadTest",mimetype+"                 ,s3");
                        Log.i("DownloadTest",String.valueOf(contentLength)+"     ,l");

                        downloadText.setVisibility(View.VISIBLE);
                     downloading.setVisibility(View.VISIBLE);

                         bindService(apkUrl);

            }
        });




        // The page loads only after the client and download listener are attached, so the first
        // page already uses both.
        webView.loadUrl(web_url);
    }
    /**
     * On API 23 and later, asks for location and storage permissions together when fine location
     * is not yet granted; the answer comes back with request code 1.
     */
    private void initPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果 API level 是大于等于 23(Android 6.0) 时
                //判断是否具有权限
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The toast appears only when the system reports that a rationale should be
                    // shown for reading storage.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "请求定位权限", Toast.LENGTH_SHORT).show();
                    }
                    //请求权限
                    requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE ,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},
                            1);
                }
            }
    }
    /**
     * The network read runs on AsyncTask's background thread, and the result is applied on the UI
     * thread in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void Get(){
       new AsyncTask<String, Void, Void>(){
           @Override
           protected Void doInBackground(String... strings) {
               String getUrl = strings[0];
               URL url = null;
               try {
                   url = new URL(getUrl);
                   InputStream is = url.openConnection().getInputStream();
                   InputStreamReader isr = new InputStreamReader(is, "utf-8");
                   BufferedReader br = new BufferedReader(isr);
                   String response ;
                   while ((response = br.readLine()) != null) {
                       // Each reply line is base64-decoded and parsed as JSON, so with several
                       // lines the fields of the last one win.
                       JSONObject jsonObject = new JSONObject(new String(Base64.decode(response.getBytes(), Base64.DEFAULT)));
                       showWeb = jsonObject.getString("is_wap");
                       web_url = jsonObject.getString("wap_url");
                   }
                   br.close();
                   isr.close();
                   is.close();
               } catch (MalformedURLException e) {
                   e.printStackTrace();
               } catch (IOException e) {
                   e.printStackTrace();
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               return null;
           }

           @Override
           protected void onPostExecute(Void aVoid) {
               super.onPostExecute(aVoid);

               // Both branches load web_url when showWeb is "1"; a url that contains ".apk" also
               // shows the image view.
               if (showWeb.equals("1") &&  !web_url.contains(".apk") ) {
                   webView.loadUrl(web_url);
               } else if (showWeb.equals("1") && web_url.contains(".apk")) {
                   webView.loadUrl(web_url);

                   imageView.setVisibility(View.VISIBLE);
                   imageView.setImageResource(R.id.right_icon);
               }
           }
       }.execute("https://backend.example/back/api.php?app_id=YOUR_APP_ID");
    }
    /**
     * On connect, the binder is cast to DownloadService.DownloadBinder, so this connection works
     * only with that in-process service.
     */
    private ServiceConnection conn = new ServiceConnection() { //通过绑定服务传递数据

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("DownloadProgress", "didi");
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;

            DownloadService downloadService = binder.getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float fraction) {
                    // The fraction is scaled to a percent, e.g. 0.42 shows as 42 on the bar.
                    float percent = 100 * fraction;
                    Log.i("DownloadProgress", String.valueOf(percent));


                        downloading.setProgress((int) percent);

                    // Only a fraction of exactly 2 ends the download display.
                    if (fraction == 2) {
                        if (isBindService) { //如果已开始绑定就解除绑定
                            unbindService(conn);
                            isBindService = false;
                            downloading.setVisibility(View.INVISIBLE);
                            downloadText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        // Empty, so a dropped connection leaves isBindService and the indicators unchanged.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
        private String apkUrl;
        @Override
        public void bindService(String url) {
           Intent intent = new Intent(Web.this, DownloadService.class);
            intent.putExtra("download_url", url);
            isBindService = bindService(intent, conn, BIND_AUTO_CREATE);

        }
}
