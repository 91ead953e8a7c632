/*
 * Robolectric tests of EventReceiver: a boot or a shutdown broadcast switches mobile data and
 * Wi-Fi back on. Tapping the foreground notification of a running YoloService leaves both off. The
 * running service is destroyed after each test because its instance is kept in a static field.
 */
package com.norvatec.yolo.receivers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norvatec.yolo.services.YoloServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot and shutdown bring the network back; the notification's tap is ignored. */
@RunWith(RobolectricTestRunner.class)
public class EventReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same telephony and Wi-Fi services the app switches; the assertions read their state.
     */
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @After
    public void stopService() {
        YoloServiceTest.destroyRunningService();
    }

    @Test
    public void bootAndShutdownTurnDataAndWifiBackOn() {
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SHUTDOWN}) {
            // Each action starts with both off, so each must turn them on by itself.
            telephony.setDataEnabled(false);
            wifi.setWifiEnabled(false);

            app.sendBroadcast(new Intent(action));
            // Idling delivers the broadcast to the receiver before the checks.
            shadowOf(getMainLooper()).idle();

            assertTrue(action, telephony.isDataEnabled());
            assertTrue(action, wifi.isWifiEnabled());
        }
    }

    @Test
    public void tappingTheServiceNotificationChangesNothing() throws Exception {
        // Starting a one-minute countdown turns data and Wi-Fi off, as YoloServiceTest checks. The
        // notification's content intent then runs without turning them back on.
        Notification notification = shadowOf(YoloServiceTest.start(0, 1).get()).getLastForegroundNotification();

        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();

        assertFalse(telephony.isDataEnabled());
        assertFalse(wifi.isWifiEnabled());
    }
}
