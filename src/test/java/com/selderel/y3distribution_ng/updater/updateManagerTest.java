/*
 * Runs the update flow end to end under Robolectric against a local UpdateServer on port 8089.
 * MainActivity starts MyWebService, whose handler the test calls by hand, and the reply is
 * delivered by idling the main looper. The cases are a newer version (dialog, download view, saved
 * APK, installer intent), a failed or same-version reply, and the paths with no network and with a
 * foreign broadcast. stopServer frees the port after each test.
 */
package com.selderel.y3distribution_ng.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selderel.y3distribution_ng.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class updateManagerTest {
    /**
     * Written as the served APK and compared byte for byte after the download.
     */
    private static final byte[] APK_BYTES = {'P', 'K', 3, 4, 1};

    /**
     * The path is relative to the working directory. Its file name becomes the server's download
     * path, which gives the "update.apk" URL asserted below.
     */
    private final File apk = new File("target/update.apk");
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    // Serves the given version (no APK when apkBytes is null), starts the app and runs its update check
    private MainActivity startAppWithServer(byte[] apkBytes, int latestVersion) throws Exception {
        // Deleting first means a null apkBytes leaves no file, so the server answers
        // {"success":false}.
        apk.delete();
        if (apkBytes != null) {
            Files.write(apk.toPath(), apkBytes);
        }
        // The app's update_url has to reach this port for the check to get the stub's reply.
        server = UpdateServer.start(8089, apk, latestVersion);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Robolectric records started services without running them, so the check intent is taken
        // from the shadow and its handler is called directly.
        Intent check = shadowOf(activity).getNextStartedService();
        assertEquals(MyWebService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(MyWebService.class, check).create().get().onHandleIntent(check);
        // Delivers MyWebService's broadcast, which leads to the dialog or the toast.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionOffersUpgradeAndOkDownloadsAndInstallsIt() throws Exception {
        MainActivity activity = startAppWithServer(APK_BYTES, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // This only prints the dialog text; no assertion checks it.
        System.out.println(shadowOf(dialog).getMessage());

        // The positive button is the one that starts the download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The last child of the decor view is taken as the download view.
        View downloadView = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, downloadView.getVisibility());
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals("http://localhost:8089/update.apk", download.getStringExtra("urlpath"));
        // The download intent also carries the app's package name under "package".
        assertEquals(activity.getPackageName(), download.getStringExtra("package"));

        DownloadService service = Robolectric.buildIntentService(DownloadService.class, download).create().get();
        service.onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();
        // The file is read back from filesDir under the "apk" extra's name, where DownloadService
        // wrote it.
        File saved = new File(activity.getFilesDir(), download.getStringExtra("apk"));
        assertArrayEquals(APK_BYTES, Files.readAllBytes(saved.toPath()));
        // Once the looper idled, the "download complete" broadcast hid the view again.
        assertEquals(View.INVISIBLE, downloadView.getVisibility());
        // The service started the installer, so the intent is read from the service's shadow.
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedReplyToastsAndSameVersionStaysQuiet() throws Exception {
        // With no APK file the server replies success false, and that ends in the failure toast.
        startAppWithServer(null, 2);
        assertEquals("Failed to update!", ShadowToast.getTextOfLatestToast());
        server.stop(0);

        // Version 1 raises no dialog, while version 2 did in the first test, so 1 is not newer
        // than the installed app.
        startAppWithServer(APK_BYTES, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noNetworkNoUpdateCheckAndForgedReplyIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no active default network, no check service is started, as the next assertion
        // shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
        // as from another app
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = null;
        app.sendBroadcast(new Intent(updateManager.MyWebReceiver.PROCESS_RESPONSE)
                .putExtra("myMessage", "{success:true,appURI:x,latestVersion:9}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
