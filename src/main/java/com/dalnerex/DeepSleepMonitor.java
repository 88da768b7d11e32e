/*
 * Destroys the shared player when the device enters idle mode or the screen turns off while the
 * app is in the background. The constructor registers a receiver for idle-mode and screen
 * broadcasts. onStart and onStop set the foreground flag the receiver checks.
 */
package com.dalnerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.dalnerex.library.modules.kplayer.PKPlayerWrapper;

public class DeepSleepMonitor {
    /**
     * Starts true, so nothing is destroyed until onStop has run.
     */
    private boolean appIsActive = true;
    private PowerManager powerManager;
    private final BroadcastReceiver idleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Screen-on broadcasts pass this check only if the device is in idle mode at that
            // moment.
            if (powerManager.isDeviceIdleMode() || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!appIsActive) {
                    PKPlayerWrapper.destroy();
                }
            }
        }
    };

    public DeepSleepMonitor(Context context) {
        IntentFilter filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(idleReceiver, filter);
    }

    public void unregisterReceiver(Context context) {
        if (this.idleReceiver != null) {
            context.unregisterReceiver(this.idleReceiver);
        }
    }

    public void onStart() {
        appIsActive = true;
    }

    public void onStop() {
        appIsActive = false;
    }
}
