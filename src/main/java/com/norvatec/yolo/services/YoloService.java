package com.norvatec.yolo.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatec.yolo.R;
import com.norvatec.yolo.receivers.EventReceiver;
import com.norvatec.yolo.utils.NetworkUtils;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.Calendar;

/**
 * The foreground service that boots after the user selects the time interval.
 */
public class YoloService extends Service {

    /**
     * These are static so that getInstance can set them before the service starts. getInstance
     * must run before startService, because onCreate reads them and onStartCommand ignores its
     * intent.
     */
    private static int mHours = 0;
    private static int mMinutes = 0;

    private static long mTotalInterval = 0;
    private static long mTotalSecs = 0;
    private static long mTimeInMillis = 0;
    private static long mTotalSecsAtScreenOff = 0;
    private RelativeLayout mServiceLayout;

    private TextView mCountdownText;

    private HoloCircularProgressBar mCircleProgress;

    private TextView mDone;

    private TextView mIndication;

    private WindowManager windowManager;

    CountDownTimer mCountDownTimer;

    private boolean mTimerFinished = false;

    public static YoloService SERVICE_INSTANCE = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Intent getInstance(Context context, int hours, int minutes) {

        Intent intent = new Intent(context, YoloService.class);

        mHours = hours;
        mMinutes = minutes;

        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification = new Notification(R.drawable.ic_launcher,
                getString(R.string.enjoy_time),
                System.currentTimeMillis());

        Intent notificationIntent = new Intent(this, EventReceiver.class);
        // This action makes EventReceiver ignore the broadcast that fires when the notification is
        // tapped.
        notificationIntent.setAction(YoloService.class.getName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(this, getString(R.string.app_name),
                getString(R.string.enjoy_time), pendingIntent);

        startForeground(1, notification);

        SERVICE_INSTANCE = this;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // One receiver object is registered under two filters, one for screen on and one for
        // screen off. The single unregisterReceiver in onDestroy removes both.
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Data and Wi-Fi stay off for the whole countdown. onDestroy and EventReceiver turn them
        // back on.
        NetworkUtils.setMobileDataState(this, false);
        NetworkUtils.setWifiState(this, false);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        mServiceLayout = (RelativeLayout) layoutInflater.inflate(R.layout.service_countdown, null);

        // If an earlier small-view update failed, the overlay is added at zero size.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                EventReceiver.VIEW_NOT_ATTACHED ? 0 : WindowManager.LayoutParams.MATCH_PARENT,
                EventReceiver.VIEW_NOT_ATTACHED ? 0 : WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        if (EventReceiver.VIEW_NOT_ATTACHED) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
        }

        mCountdownText = (TextView) mServiceLayout.findViewById(R.id.txt_countdown);

        mCircleProgress = (HoloCircularProgressBar) mServiceLayout
                .findViewById(R.id.circle_progress);

        mDone = (TextView) mServiceLayout.findViewById(R.id.txt_done);

        mIndication = (TextView) mServiceLayout.findViewById(R.id.txt_indication);

        windowManager.addView(mServiceLayout, params);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        mCircleProgress.startAnimation(animation);
        mCountdownText.startAnimation(animation);

        // For 1 h 30 min this gives 5400 s and 5,400,000 ms. mTotalInterval keeps the starting
        // 5400 as the denominator for progress.
        mTotalSecs = mHours * 3600 + mMinutes * 60;
        final long milliseconds = mTotalSecs * 1000;

        mTotalInterval = mHours * 3600 + mMinutes * 60;

        // Each tick subtracts one second from mTotalSecs and does not use millisUntilFinished.
        // This lets the screen receiver set the same counter from the time the screen was off.
        mCountDownTimer = new CountDownTimer(milliseconds, 1000) {

            private long hours = mHours;
            private long minutes = mMinutes;
            private long seconds = 0;

            @Override
            public void onTick(long millisUntilFinished) {

                // onTick and onFinish can both reach timeFinished. This flag makes it run only
                // once.
                if (!mTimerFinished) {

                    mTotalSecs -= 1;

                    // The test uses <= 0 because the screen receiver can subtract more seconds
                    // than remain.
                    if (mTotalSecs <= 0) {

                        timeFinished();
                    } else {

                        // At 5399 s left this shows 01 : 29 : 59, and the progress is 5399/5400.
                        hours = mTotalSecs / 3600;
                        minutes = (mTotalSecs % 3600) / 60;
                        seconds = mTotalSecs % 60;

                        mCircleProgress.setProgress((float) ((mTotalSecs * 1.0) / mTotalInterval));
                        mCountdownText.setText(String.format("%02d : %02d : %02d",
                                hours, minutes, seconds));
                    }
                }
            }

            @Override
            public void onFinish() {

                if (!mTimerFinished) {
                    timeFinished();
                }
            }
        };

        mCountDownTimer.start();

    }

    /**
     * Shows the done state. The overlay is removed and the service stopped when the user taps done.
     */
    private void timeFinished() {

        mIndication.setVisibility(View.GONE);
        mDone.setVisibility(View.VISIBLE);
        mCountdownText.setText(getString(R.string.congratulations));
        mCircleProgress.setProgress(0);

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // removeView throws IllegalArgumentException if the view is not attached to the
                // window manager.
                try {
                    windowManager.removeView(mServiceLayout);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                stopSelf();
            }
        });

        mTimerFinished = true;
        mCountDownTimer.cancel();
    }

    /**
     * Receiver to get screen state and calculate total time left if user was interrupted with
     * device and switch off and screen off.
     */
    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                // Takes whole seconds since screen off from the count at screen off, so ticks that
                // ran meanwhile are not taken twice. After 125,400 ms the count is 125 lower, and
                // the next tick then ends the countdown if the total is <= 0.
                mTotalSecs = mTotalSecsAtScreenOff
                        - (Calendar.getInstance().getTimeInMillis() - mTimeInMillis) / 1000;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){

                mTimeInMillis = Calendar.getInstance().getTimeInMillis();
                mTotalSecsAtScreenOff = mTotalSecs;
            }
        }
    };

    @Override
    public void onDestroy() {

        // This mirrors onCreate: data and Wi-Fi go back on however the service ends.
        NetworkUtils.setMobileDataState(this, true);
        NetworkUtils.setWifiState(this, true);

        unregisterReceiver(mScreenReceiver);

        // Stopped before done, the countdown and the overlay end with the service. After done the
        // overlay is already removed, and removeView throws IllegalArgumentException.
        mCountDownTimer.cancel();
        try {
            windowManager.removeView(mServiceLayout);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        SERVICE_INSTANCE = null;

        super.onDestroy();
    }

    /**
     * Method to get service instance to modify view in case of on going and outgoing calls.
     * @return {@link com.norvatec.yolo.services.YoloService} instance.
     */
    public static YoloService getServiceInstance() {
        return SERVICE_INSTANCE;
    }

    /**
     * Method called to reduce view to a small movable part, e.g. while the phone is ringing.
     * Marks the view as not attached if it can't be updated.
     */
    public void showSmallView() {

        try {
            // A 300 x 300 px window at the default position. The touch listener later moves it by
            // changing x and y.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    300,
                    300,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            mIndication.setVisibility(View.GONE);

            mServiceLayout.setBackgroundResource(R.color.transparent);

            // The listener keeps this same params object, so each drag edits and reapplies it.
            addOnTouchListener(params);

            windowManager.updateViewLayout(mServiceLayout, params);

            // Cleared after a successful update, so the next onCreate adds the overlay at full
            // size.
            EventReceiver.VIEW_NOT_ATTACHED = false;
        } catch (IllegalArgumentException e) {

            EventReceiver.VIEW_NOT_ATTACHED = true;
        }
    }

    /**
     * Method that increases the view size to full size after a small view is already present on the
     * screen on basis of phone call states.
     */
    public void showFullView() {

        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            mIndication.setVisibility(View.VISIBLE);

            mServiceLayout.setBackgroundResource(R.color.green_blue_yolo);

            // The full-screen overlay must not be draggable.
            mServiceLayout.setOnTouchListener(null);

            windowManager.updateViewLayout(mServiceLayout, params);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to add on touch listener to move the small view during calls.
     * @param params WindowManager parameters of the view.
     */
    private void addOnTouchListener( final WindowManager.LayoutParams params) {

        mServiceLayout.setOnTouchListener(new View.OnTouchListener() {

            private int initialX;

            private int initialY;

            private float initialTouchX;

            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        initialX = params.x;
                        initialY = params.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                    // ACTION_DOWN must return true, or the MOVE events that follow are not
                    // delivered.
                    return true;

                    case MotionEvent.ACTION_MOVE:

                        // Raw coordinates are relative to the screen, so moving the window does
                        // not change the offset. A window at x=100 touched at raw 400 and dragged
                        // to 450 moves to x=150.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        windowManager.updateViewLayout(mServiceLayout, params);
                    return true;
                }

                return false;
            }
        });
    }
}
