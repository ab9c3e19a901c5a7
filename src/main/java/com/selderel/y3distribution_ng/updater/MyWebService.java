/*
 * Holds two static helpers that both updater services use. This service fetches the reply from the
 * URL in the update_url string resource and broadcasts it as UTF-8 text. DownloadService reuses
 * fetch to write the APK and sendResponse to report the outcome. An IOException during the check
 * is only printed, so no broadcast goes out.
 */
package com.selderel.y3distribution_ng.updater;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selderel.y3distribution_ng.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Asks the update server and hands its reply to updateManager.MyWebReceiver
public class MyWebService extends IntentService {
    public MyWebService() {
        super("MyWebService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The whole reply is buffered before decoding, so a multi-byte character split across
            // two reads still decodes correctly.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            fetch(getString(R.string.update_url), reply);
            sendResponse(this, reply.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Sends a message to updateManager.MyWebReceiver, under its permission
    static void sendResponse(Context context, String message) {
        Intent response = new Intent(updateManager.MyWebReceiver.PROCESS_RESPONSE);
        response.putExtra(updateManager.MyWebReceiver.RESPONSE_MESSAGE, message);
        // Only receivers that hold this permission get the broadcast.
        context.sendBroadcast(response, updateManager.MyWebReceiver.PERMISSION);
    }

    static void fetch(String url, OutputStream out) throws IOException {
        // try-with-resources closes the input stream here, while out stays open for the caller to
        // close.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
