/*
 * Robolectric tests for MainFragment's time picker. They cover the plus and minus buttons, how
 * focus changes clamp the fields, and the Ready button, which warns about a zero time or asks for
 * confirmation in a dialog with singular and plural wording. Answering yes starts YoloService
 * after a delay and finishes the activity; answering no changes nothing. Setup stores SHOW_AGAIN
 * as true before launching, so MainFragment is shown without the tutorial. Teardown advances the
 * clock and destroys any running service, because the service instance is kept in a static field
 * across tests.
 */
package com.norvatec.yolo.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norvatec.yolo.R;
import com.norvatec.yolo.activities.MainActivity;
import com.norvatec.yolo.activities.MainActivityTest;
import com.norvatec.yolo.services.YoloService;
import com.norvatec.yolo.services.YoloServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Picking a time on MainFragment, confirming it and starting the countdown. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private MainActivity activity;
    private EditText hour;
    private EditText minute;

    @Before
    public void launchPastTheTutorial() {
        // commit() writes synchronously, so the value is stored before launch reads it.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(TutorialPageFragment.TUTORIAL_PREF, Context.MODE_PRIVATE)
                .edit().putBoolean(TutorialPageFragment.SHOW_AGAIN, true).commit();
        activity = MainActivityTest.launch();
        hour = (EditText) activity.findViewById(R.id.etx_hour);
        minute = (EditText) activity.findViewById(R.id.etx_minute);
    }

    /** nineoldandroids keeps running animations in static lists that outlive the test's looper. */
    @After
    public void endAnimationsAndService() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Without this, a service started by the yes test would keep its overlay and countdown
        // running into the next test.
        YoloServiceTest.destroyRunningService();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void pick(String hours, String minutes) {
        hour.setText(hours);
        minute.setText(minutes);
    }

    private String confirmation() {
        click(R.id.btn_ready);
        // The latest dialog is the one shown by this click; its message is what the wording test
        // compares.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void plusAndMinusChangeHoursAndMinutes() {
        // Empty fields count as zero for plus: hours go "" to 1 to 2 and back to 1, and minutes go
        // "" to 1.
        click(R.id.img_hour_add);
        click(R.id.img_hour_add);
        click(R.id.img_minute_add);
        click(R.id.img_hour_remove);

        assertEquals("1", hour.getText().toString());
        assertEquals("1", minute.getText().toString());
        click(R.id.img_minute_remove);
        assertEquals("0", minute.getText().toString());
    }

    @Test
    public void plusAndMinusStopAtZeroAnd24HoursAnd59Minutes() {
        // Minus on an empty field leaves it empty instead of writing 0 or a negative number.
        click(R.id.img_hour_remove);
        click(R.id.img_minute_remove);
        assertEquals("", hour.getText().toString());
        assertEquals("", minute.getText().toString());

        pick("23", "58");
        // 23 plus two stops at 24, and 58 plus two stops at 59.
        click(R.id.img_hour_add);
        click(R.id.img_hour_add);
        click(R.id.img_minute_add);
        click(R.id.img_minute_add);
        assertEquals("24", hour.getText().toString());
        assertEquals("59", minute.getText().toString());
    }

    @Test
    public void focusChangeSetsEmptyFieldsToZeroAndCapsTypedValues() {
        // Moving focus from hour to minute fills both empty fields with 0.
        hour.requestFocus();
        minute.requestFocus();
        assertEquals("0", hour.getText().toString());
        assertEquals("0", minute.getText().toString());

        pick("30", "75");
        // A single focus change rewrites both fields: 30 h and 75 min become 24 and 59.
        hour.requestFocus();
        assertEquals("24", hour.getText().toString());
        assertEquals("59", minute.getText().toString());

        // Values already at the upper bounds stay as typed.
        pick("24", "59");
        minute.requestFocus();
        assertEquals("24", hour.getText().toString());
        assertEquals("59", minute.getText().toString());
    }

    @Test
    public void readyWithNoTimeShowsTheAddTimeToastAndNoDialog() {
        // "0" and "" both mean zero, so Ready shows the add-time toast; the null check works
        // because Robolectric clears recorded dialogs between tests.
        pick("0", "");
        click(R.id.btn_ready);

        assertEquals(activity.getString(R.string.add_time), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theDialogPhrasesSingularAndPluralHoursAndMinutes() {
        // Each row holds hours, minutes and the expected message. "0" and "" both drop their part,
        // so "" hours with 1 minute uses the minute-only string and 1 hour with "" minutes the
        // hour-only one.
        String[][] cases = {
                {"2", "30", activity.getString(R.string.confirm_time_hours_minutes, "2", "30")},
                {"2", "1", activity.getString(R.string.confirm_time_hours_minute, "2")},
                {"1", "30", activity.getString(R.string.confirm_time_hour_minutes, "30")},
                {"1", "1", activity.getString(R.string.confirm_time_hour_minute)},
                {"0", "30", activity.getString(R.string.confirm_time_minutes, "30")},
                {"", "1", activity.getString(R.string.confirm_time_minute)},
                {"5", "0", activity.getString(R.string.confirm_time_hours, "5")},
                {"1", "", activity.getString(R.string.confirm_time_hour)},
        };
        for (String[] c : cases) {
            pick(c[0], c[1]);
            // The assertion message names the case, for example "2 h 30 min", so a failure shows
            // which row broke.
            assertEquals(c[0] + " h " + c[1] + " min", c[2], confirmation());
        }
    }

    @Test
    public void yesStartsTheCountdownWithThePickedTimeAndFinishes() {
        pick("2", "30");
        confirmation();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service is not started at the tap itself; it starts only after the 1.1 s advance
        // below.
        assertNull(shadowOf(activity).peekNextStartedService());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(YoloService.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Builds the service from the intent the fragment sent, so it counts the picked 2 h 30
        // min; the overlay starts one second below it, at 02 : 29 : 59.
        Robolectric.buildService(YoloService.class, started).create();
        shadowOf(getMainLooper()).idle();
        assertEquals("02 : 29 : 59", YoloServiceTest.text(R.id.txt_countdown));
    }

    @Test
    public void noKeepsTheValuesAndStartsNothing() {
        pick("2", "30");
        confirmation();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits as long as the yes test does, so a delayed start would show up here too.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertFalse(dialog.isShowing());
        assertEquals("2", hour.getText().toString());
        assertEquals("30", minute.getText().toString());
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }
}
