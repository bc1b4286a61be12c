package com.dalbera.tinyreminders;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.muse.dsg606.R;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's banners and Web's download against the ad server stand-in, served on this machine. */
public class BannerTest extends AppTest {
    HttpServer server;
    String base;

    @Before
    public void serveTheAdServerStandIn() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // Each request path maps to the same name under stubs/adserver, for example /banners
            // reads stubs/adserver/banners from the working directory.
            String path = exchange.getRequestURI().getPath();
            // an answer other than "200", for the fallback banners
            byte[] body = path.equals("/none") ? "{\"code\":\"404\"}".getBytes(StandardCharsets.ISO_8859_1)
                    : new String(Files.readAllBytes(Paths.get("stubs/adserver", path)), StandardCharsets.ISO_8859_1).replace("http://localhost:8000", base).getBytes(StandardCharsets.ISO_8859_1);
            // The HTTP status is 200 for every path; /none differs only in the code inside its
            // body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // a device creates the manifest's providers at start, Robolectric doesn't
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Polls up to 200 times every 50 ms, about 10 seconds in all, moving the main looper's clock
     * by the same step each time; the test fails if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Picasso's own looper waits for the host's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    Main startMain(String dataPath) throws InterruptedException {
        // Main is pointed at this server before it starts, with the data path chosen by each test.
        app.getSharedPreferences("config", 0).edit().putString("banner_status_url", base + "/status").putString("banner_data_url", base + dataPath).commit();
        Main main = startMain();
        // The banners are shown in a popup, so the test waits for it before looking at
        // bannerLayout.
        waitFor(() -> main.popupWindow.isShowing());
        return main;
    }

    @Test
    public void theAdServersBannersShowAndATapOpensWebOnItsDownloadUrl() throws Exception {
        Main main = startMain("/banners");
        // The served data lists two banners, so there is one ImageView for each.
        assertEquals(2, main.bannerLayout.getChildCount());
        // Waits until the second image has loaded before tapping it.
        waitFor(() -> ((ImageView) main.bannerLayout.getChildAt(1)).getDrawable() != null);
        main.bannerLayout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        // The download URL in the served data had localhost:8000 rewritten to this server's
        // address.
        assertEquals(base + "/app2.apk", web.getStringExtra("url"));
    }

    @Test
    public void anotherCodeShowsTheFallbackBanners() throws Exception {
        Main main = startMain("/none");
        // With a body code other than 200, Main uses its two built-in banner URLs, checked here in
        // order.
        assertEquals(Arrays.asList("http://banner.example/xuexikl.png", "http://banner.example/jueqidus.jpg"), main.urls);
        assertEquals(2, main.bannerLayout.getChildCount());
    }

    @Test
    public void webDownloadsTheOfferedFileAndHidesItsProgress() throws Exception {
        String url = base + "/app1.apk";
        Web web = Robolectric.buildActivity(Web.class, new Intent().putExtra("url", url)).setup().get();
        WebView page = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Calls the page's download listener as the WebView would; 46 is the content length passed
        // to it.
        shadowOf(page).getDownloadListener().onDownloadStart(url, "agent", "", "application/vnd.android.package-archive", 46);
        View progress = web.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress bar turning invisible is the sign that the download has ended.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, web.findViewById(R.id.downloading).getVisibility());
        // The file is named from the URL's last path segment, and its size must match the served
        // file.
        assertEquals(Files.readAllBytes(Paths.get("stubs/adserver/app1.apk")).length, new File(web.getFilesDir(), "app1.apk").length());
        // By the end, Web has unbound from DownloadService once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
