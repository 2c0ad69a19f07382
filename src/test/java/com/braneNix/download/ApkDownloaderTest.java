/*
 * Tests ApkDownloader against a local HTTP server on the loopback interface. The handler sends
 * half of a fixed random payload and then waits on a latch, so a test can inspect the download
 * while it is still running before letting the rest through. The tests cover the progress
 * notification, saving into the download folder and opening the install intent, refusal without a
 * network, and refusing a second download while the static downloading flag is set. The flag is
 * reset before each test because it is static and carries over between tests.
 */
package com.braneNix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    /**
     * 300 KiB, filled from Random(1) so every run serves the same bytes, which are compared byte
     * for byte after download.
     */
    private final byte[] apk = new byte[300 * 1024];
    /**
     * Holds back the second half; counted down by tests and by stop, so the handler thread does
     * not wait out its 10 second timeout.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts server hits to show that no request, or only one, was made.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;
    private Application app;

    /** Serves the file on this machine, holding the second half until the test releases it. */
    @Before
    public void serve() throws Exception {
        new Random(1).nextBytes(apk);
        // Port 0 lets the system choose a free port; the URL is built from the address actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            requests.incrementAndGet();
            // The full length is announced up front, although only half the body follows until the
            // latch opens.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, apk.length / 2);
                out.flush();
                // If nobody releases the latch within 10 seconds, the rest is sent anyway.
                release.await(10, TimeUnit.SECONDS);
                out.write(apk, apk.length / 2, apk.length - apk.length / 2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/game.apk";
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted so the downloader has a place to save the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApkDownloader.downloading = false;
    }

    @After
    public void stop() {
        // Releasing first lets a handler still waiting finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    private ApkDownloader download() {
        return new ApkDownloader(app, url, "/", "game.apk", "Game", "key", "channel", null);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent waitForInstall() throws InterruptedException {
        // Polls for up to about 10 s (500 × 20 ms), idling the main looper each time so work
        // posted there runs.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the download did not finish");
    }

    @Test
    public void downloadsWithAProgressNotificationThenOpensTheFileForInstall() throws Exception {
        ApkDownloader downloader = download();
        // Waits up to about 10 s for the first notification while the second half is still held
        // back.
        for (int i = 0; i < 500 && shadowOf(notifications()).size() == 0; i++) {
            Thread.sleep(20);
        }
        // A content view means the notification uses a custom layout rather than the standard one.
        assertNotNull(shadowOf(notifications()).getNotification(0).contentView);
        release.countDown();

        Intent install = waitForInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download"), saved.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The notification is gone once the download has finished.
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(downloader.isSuccess());
        assertFalse(ApkDownloader.downloading);
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() throws Exception {
        // With no active network the downloader is expected to give up at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApkDownloader downloader = download();
        assertTrue(ShadowToast.showedToast("Please make sure you are connected to internet, update failed"));
        assertFalse(downloader.isSuccess());
        assertFalse(ApkDownloader.downloading);
        // The pause gives any background request time to reach the server, so a count of zero
        // shows none was sent.
        Thread.sleep(200);
        assertEquals(0, requests.get());
    }

    @Test
    public void aSecondDownloadIsRefusedWhileOneRuns() throws Exception {
        download();
        ApkDownloader second = download();
        // The second downloader shows the refusal toast while the first keeps the flag set.
        assertTrue(ShadowToast.showedToast("还有下载未完成,请稍候再试"));
        assertTrue(ApkDownloader.downloading);
        release.countDown();
        waitForInstall();
        assertEquals(1, requests.get());
        // The refused downloader keeps no context.
        assertNull(second.context);
    }
}
