/*
 * Shows the main layout, closes itself when a "close_app_action" broadcast arrives, and starts the
 * update check through updateManager, which is given the layout used while a download runs.
 * onDestroy unregisters closeReceiver and the updater's receiver.
 */
package com.selderel.y3distribution_ng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selderel.y3distribution_ng.updater.updateManager;

public class MainActivity extends Activity {
    private updateManager updater;

    // Closes the app when LogoutReceiver ends the session
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The logout test relies on this action reaching the activity: it checks that the activity
        // is finishing after a logout broadcast.
        registerReceiver(closeReceiver, new IntentFilter("close_app_action"));
        // The tests find this download view as the last child of the window's decor view.
        updater = new updateManager(this, R.layout.download_view);
        updater.initUpdateManager();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        unregisterReceiver(updater.receiver);
        super.onDestroy();
    }
}
