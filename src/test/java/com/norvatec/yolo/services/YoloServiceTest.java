/*
 * Robolectric tests of YoloService and the overlay window it adds. They check the countdown text,
 * the foreground notification, and that data and Wi-Fi stay off until the user taps Done. Done
 * removes the overlay and stops the service, and time spent with the screen off comes off the
 * count. A ringing call shrinks the overlay to a draggable 300 by 300 window until the call ends,
 * and EventReceiver.VIEW_NOT_ATTACHED changes how the next overlay is laid out. The public static
 * helpers find the overlay among all windows and start or destroy the service, and the other tests
 * use them too. EventReceiver.VIEW_NOT_ATTACHED and the service instance are static, so each test
 * resets the flag before it runs and destroys the service after it.
 */
package com.norvatec.yolo.services;

import static android.os.Looper.getMainLooper;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.widget.TextView;

import com.norvatec.yolo.R;
import com.norvatec.yolo.receivers.EventReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The countdown overlay, the screen-off time and calls. */
@RunWith(RobolectricTestRunner.class)
public class YoloServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** The overlay that the service added last, or null when none is on the screen. */
    public static View overlay() {
        View overlay = null;
        // Keeps the last match instead of returning the first, so with several overlays attached
        // the one latest in the list wins.
        for (View view : WindowInspector.getGlobalWindowViews()) {
            if (view.findViewById(R.id.txt_countdown) != null) {
                overlay = view;
            }
        }
        return overlay;
    }

    public static String text(int id) {
        // Throws a NullPointerException when no overlay is attached.
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    public static ServiceController<YoloService> start(int hours, int minutes) {
        ServiceController<YoloService> controller = Robolectric.buildService(YoloService.class,
                YoloService.getInstance(RuntimeEnvironment.getApplication(), hours, minutes)).create();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    public static void destroyRunningService() {
        // Calls onDestroy directly on the static instance, so this works without a
        // ServiceController; it does nothing when no instance is recorded.
        if (YoloService.getServiceInstance() != null) {
            YoloService.getServiceInstance().onDestroy();
        }
    }

    private static WindowManager.LayoutParams params() {
        // The overlay is added through WindowManager, so its layout params are window params
        // carrying size, position and gravity.
        return (WindowManager.LayoutParams) overlay().getLayoutParams();
    }

    private static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private void callState(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        // A DOWN at time 0 and a MOVE at 10 ms with no UP: going from 400,400 to 450,420 moves the
        // finger by 50 and 20.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    @Before
    public void attachedSoFar() {
        // A previous test can leave the flag true, which would change the next overlay's size.
        EventReceiver.VIEW_NOT_ATTACHED = false;
    }

    @After
    public void stopService() {
        destroyRunningService();
    }

    @Test
    public void countdownKeepsThePhoneOfflineUntilDone() {
        ServiceController<YoloService> controller = start(0, 1);
        YoloService service = controller.get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(telephony.isDataEnabled());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(MATCH_PARENT, params().width);
        assertEquals(MATCH_PARENT, params().height);
        // A one-minute count shows 00 : 00 : 59 right after start and one second less after each
        // tick.
        assertEquals("00 : 00 : 59", text(R.id.txt_countdown));
        idleFor(1);
        assertEquals("00 : 00 : 58", text(R.id.txt_countdown));

        // Sixty more seconds pass the end, so the text turns to the congratulations string and
        // Done appears.
        idleFor(60);
        assertEquals(app.getString(R.string.congratulations), text(R.id.txt_countdown));
        assertEquals(View.GONE, overlay().findViewById(R.id.txt_indication).getVisibility());
        View done = overlay().findViewById(R.id.txt_done);
        assertEquals(View.VISIBLE, done.getVisibility());

        // Holds the overlay before the click, because overlay() gives null once it is removed.
        View overlay = overlay();
        done.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(WindowInspector.getGlobalWindowViews().contains(overlay));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric's stopSelf only records the stop, so destroy is what runs onDestroy and
        // turns data and Wi-Fi back on.
        controller.destroy();
        assertTrue(telephony.isDataEnabled());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void stoppedBeforeDoneTheServiceTakesItsOverlayAndCountdownAlong() {
        // Destroying before any tick removes the overlay. The new count still reads 58 after one
        // second, so the destroyed service's countdown does not change it.
        start(0, 1).destroy();
        assertNull(overlay());

        start(0, 1);
        idleFor(1);
        assertEquals("00 : 00 : 58", text(R.id.txt_countdown));
    }

    @Test
    public void doneStillStopsTheServiceWhenTheOverlayIsAlreadyGone() {
        YoloService service = start(0, 1).get();
        idleFor(60);
        View overlay = overlay();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);

        overlay.findViewById(R.id.txt_done).performClick();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theTimeTheScreenWasOffComesOffTheCount() throws InterruptedException {
        start(0, 2);
        assertEquals("00 : 01 : 59", text(R.id.txt_countdown));

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Thread.sleep advances wall time but not the paused looper clock. Of 2.5 s off, two whole
        // seconds come off: 59 − 2 − 1 tick = 56.
        Thread.sleep(2500);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);

        assertEquals("00 : 01 : 56", text(R.id.txt_countdown));

        // The CPU stays awake: the ticks meanwhile and the time off are the same seconds.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(3);
        Thread.sleep(3000);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);

        // 56 − 3 ticks − 1 tick = 52; the three seconds of sleep are not taken off a second time.
        assertEquals("00 : 01 : 52", text(R.id.txt_countdown));
    }

    @Test
    public void aScreenOffLongerThanTheTimeLeftEndsTheCountAtTheNextTick() throws InterruptedException {
        start(0, 1);
        idleFor(57);
        assertEquals("00 : 00 : 02", text(R.id.txt_countdown));

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With 2 s left, 3.5 s off is more than the time remaining, so the next tick ends the
        // count instead of showing a negative time.
        Thread.sleep(3500);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);

        assertEquals(app.getString(R.string.congratulations), text(R.id.txt_countdown));
    }

    @Test
    public void ringingShrinksTheOverlayToADraggableWindowUntilTheCallEnds() {
        // One hour keeps the count from ending during the test.
        start(1, 0);

        // Both off-hook and idle end the small window.
        for (String end : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            callState(TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(300, params().width);
            assertEquals(300, params().height);
            assertEquals(View.GONE, overlay().findViewById(R.id.txt_indication).getVisibility());
            drag(overlay(), 400, 400, 450, 420);
            // The small window starts at 0,0 and moves by the finger's offset.
            assertEquals(50, params().x);
            assertEquals(20, params().y);

            callState(end);
            assertEquals(MATCH_PARENT, params().width);
            assertEquals(MATCH_PARENT, params().height);
            assertEquals(View.VISIBLE, overlay().findViewById(R.id.txt_indication).getVisibility());
            drag(overlay(), 400, 400, 450, 420);
            // Full size, the overlay ignores drags and x is back at 0, so the next ringing round
            // again ends at 50.
            assertEquals(0, params().x);
        }
    }

    @Test
    public void aSmallViewThatCannotBeShownMakesTheNextOverlayZeroSizedTopLeft() {
        ServiceController<YoloService> controller = start(0, 1);
        idleFor(60);
        overlay().findViewById(R.id.txt_done).performClick();
        // After Done has removed the overlay, ringing finds no attached view and sets the flag.
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(EventReceiver.VIEW_NOT_ATTACHED);
        controller.destroy();

        start(0, 1);
        // With the flag set, the next overlay is zero-sized at the top left; the next ringing call
        // clears the flag.
        assertEquals(0, params().width);
        assertEquals(0, params().height);
        assertEquals(Gravity.TOP | Gravity.LEFT, params().gravity);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(EventReceiver.VIEW_NOT_ATTACHED);
    }
}
