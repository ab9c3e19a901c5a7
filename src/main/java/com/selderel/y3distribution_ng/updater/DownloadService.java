/*
 * Downloads the APK at the intent's "urlpath" extra into the app's files directory, under the name
 * in the "apk" extra. It reports the result to updateManager's receiver and, only on success,
 * opens the saved file with the package installer. IntentService handles one intent at a time on a
 * worker thread.
 */
package com.selderel.y3distribution_ng.updater;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DownloadService extends IntentService {
    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = new File(getFilesDir(), intent.getStringExtra("apk"));
        // Stays true unless opening the file or fetching throws.
        boolean saved = true;
        try (OutputStream out = new FileOutputStream(apk)) {
            MyWebService.fetch(intent.getStringExtra("urlpath"), out);
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        // A message with "download" in it hides the download view
        MyWebService.sendResponse(this, saved ? "download complete" : "download failed");
        if (saved) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // A service has no activity task of its own, so the installer needs a new task.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }
}
