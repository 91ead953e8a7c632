/*
 * Turns shutdown, boot and phone-state broadcasts into actions on the countdown service. Shutdown
 * or boot turns mobile data and Wi-Fi back on, a ringing call shrinks the running overlay, and an
 * idle or off-hook state restores it to full size. Broadcasts whose action is the service's class
 * name, sent by its notification tap, are ignored.
 */
package com.norvatec.yolo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvatec.yolo.services.YoloService;
import com.norvatec.yolo.utils.NetworkUtils;

/**
 * Events receiver.
 */
public class EventReceiver extends BroadcastReceiver {

    /**
     * Set true by YoloService.showSmallView when its layout update throws
     * IllegalArgumentException, and false when it succeeds; YoloService.onCreate then sizes a new
     * overlay 0 by 0 at top left.
     */
    public static boolean VIEW_NOT_ATTACHED = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!intent.getAction().equalsIgnoreCase(YoloService.class.getName())) {

            Log.d("Intent: ", intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN) ||
                    intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                // Restores the radios that YoloService.onCreate switches off.
                NetworkUtils.setMobileDataState(context, true);
                NetworkUtils.setWifiState(context, true);

            } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                    .equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                // The instance is null unless the service has been created and not yet destroyed,
                // so a call arriving with no countdown running changes nothing.
                if (YoloService.getServiceInstance() != null) {
                    YoloService.getServiceInstance().showSmallView();
                }

            } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).
                    equals(TelephonyManager.EXTRA_STATE_IDLE) ||
                    intent.getStringExtra(TelephonyManager.EXTRA_STATE).
                            equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                if (YoloService.getServiceInstance() != null) {
                    YoloService.getServiceInstance().showFullView();
                }

            }
        }
    }
}
