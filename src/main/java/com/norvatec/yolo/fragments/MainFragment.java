/*
 * Lets the user pick a duration in hours and minutes with plus/minus buttons or by typing, then
 * confirms it in a dialog before handing it to YoloService. Every click comes through onClick,
 * which reads the two text fields via getActualHourValue and getActualMinuteValue, so the fields
 * are the only store of the chosen time. A shared focus listener normalises both fields whenever
 * either one gains or loses focus. Confirming plays exit animations. Once the circle layout's
 * animation ends, it starts the service with the current field values and closes the activity.
 */
package com.norvatec.yolo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.yolo.R;
import com.norvatec.yolo.services.YoloService;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

/**
 * Fragment that is loaded by default when the activity is launched.
 * Contains all logic for main functionality of the app
 */
public class MainFragment extends Fragment implements View.OnClickListener
{
    //Graphic elements
    private ImageView mAddHour;
    private ImageView mAddMinute;
    private ImageView mRemoveHour;
    private ImageView mRemoveMinute;
    private EditText mHour;
    private EditText mMinute;
    private Button mReady;
    private LinearLayout mCircleLayout;
    private TextView mQuestion;

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static Fragment getInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        //Retrieve graphic elements
        mAddHour = (ImageView) view.findViewById(R.id.img_hour_add);
        mAddMinute = (ImageView) view.findViewById(R.id.img_minute_add);
        mRemoveHour = (ImageView) view.findViewById(R.id.img_hour_remove);
        mRemoveMinute = (ImageView) view.findViewById(R.id.img_minute_remove);
        mHour = (EditText) view.findViewById(R.id.etx_hour);
        mMinute = (EditText) view.findViewById(R.id.etx_minute);
        mReady = (Button) view.findViewById(R.id.btn_ready);
        mCircleLayout = (LinearLayout) view.findViewById(R.id.lnl_circle);
        mQuestion = (TextView) view.findViewById(R.id.txt_question);

        //Set onClick listeners
        mAddHour.setOnClickListener(this);
        mAddMinute.setOnClickListener(this);
        mRemoveHour.setOnClickListener(this);
        mRemoveMinute.setOnClickListener(this);
        mHour.setOnClickListener(this);
        mMinute.setOnClickListener(this);
        mReady.setOnClickListener(this);
        mHour.setOnFocusChangeListener(focusListener);
        mMinute.setOnFocusChangeListener(focusListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Animations
        Animation slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
        Animation slideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        mQuestion.startAnimation(slideDown);
        mReady.startAnimation(slideLeft);
        mCircleLayout.startAnimation(slideRight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_hour_add:
                YoYo.with(Techniques.Pulse).duration(500).playOn(mAddHour);
                int hoursAdd = getActualHourValue();
                // Adding stops at 24: a click on 23 gives 24, and a click on 24 leaves the field
                // unchanged.
                if (hoursAdd <= 23) {
                    hoursAdd++;
                    mHour.setText(String.valueOf(hoursAdd));
                }
                break;
            case R.id.img_hour_remove:
                YoYo.with(Techniques.Pulse).duration(500).playOn(mRemoveHour);
                int hoursRemove = getActualHourValue();
                // Removing stops at 0, so a click on 0 leaves the field as it is.
                if (hoursRemove >= 1) {
                    hoursRemove--;
                    mHour.setText(String.valueOf(hoursRemove));
                }
                break;
            case R.id.img_minute_add:
                YoYo.with(Techniques.Pulse).duration(500).playOn(mAddMinute);
                int minutesAdd = getActualMinuteValue();
                // Minutes cap at 59: a click on 58 gives 59, and a click on 59 changes nothing.
                if(minutesAdd <= 58) {
                    minutesAdd++;
                    mMinute.setText(String.valueOf(minutesAdd));
                }
                break;
            case R.id.img_minute_remove:
                YoYo.with(Techniques.Pulse).duration(500).playOn(mRemoveMinute);
                int minutesRemove = getActualMinuteValue();
                if (minutesRemove >= 1) {
                    minutesRemove--;
                    mMinute.setText(String.valueOf(minutesRemove));
                }
                break;
            case R.id.btn_ready:

                YoYo.with(Techniques.Pulse).duration(800).playOn(mReady);

                int hours = getActualHourValue();
                int minutes = getActualMinuteValue();

                //Show warning toast if no time is entered
                if(hours <= 0 && minutes <= 0) {
                    // With 0 h 0 min the toast shows, and break leaves onClick without building
                    // the dialog.
                    Toast.makeText(getActivity(), getString(R.string.add_time), Toast.LENGTH_SHORT).show();
                    break;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.time_confirmation));
                // Picks one of eight message strings by the singular or plural of each part. For
                // example, 2 h 1 min takes confirm_time_hours_minute, formatted with the hours
                // only.
                String confirmationString;
                //If both hour and minute are not zero
                if(hours != 0 && minutes != 0) {
                    if(hours > 1) {
                        if(minutes > 1) {
                            confirmationString = String.format(getString(R.string.confirm_time_hours_minutes), String.valueOf(hours), String.valueOf(minutes));
                        }
                        else {
                            confirmationString = String.format(getString(R.string.confirm_time_hours_minute), String.valueOf(hours));
                        }
                    }
                    else
                    { //1 hour
                        // For non-negative input hours is 1 in this branch, and a minute value of
                        // 1 uses a fixed string with no format argument.
                        if(minutes > 1) {
                            confirmationString = String.format(getString(R.string.confirm_time_hour_minutes), String.valueOf(minutes));
                        }
                        else {
                            confirmationString = getString(R.string.confirm_time_hour_minute);
                        }
                    }
                }
                else //hours or minutes are zero
                { //hour is zero
                    // Reaching this else means at least one part is zero, so positive minutes here
                    // means hours is 0.
                    if(minutes > 0) {
                        if(minutes == 1) {
                            confirmationString = getString(R.string.confirm_time_minute);
                        }
                        else {
                            confirmationString = String.format(getString(R.string.confirm_time_minutes), String.valueOf(minutes));
                        }
                    }
                    else
                    {//minutes is zero
                        // Minutes is 0 here, and the earlier toast check guarantees hours is
                        // positive.
                        if(hours == 1) {
                            confirmationString = getString(R.string.confirm_time_hour);
                        }
                        else {
                            confirmationString = String.format(getString(R.string.confirm_time_hours), String.valueOf(hours));
                        }
                    }
                }
                alertDialog.setMessage(confirmationString);
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The service starts only when the circle's 1000 ms slide-out ends. The
                        // question and button slide out alongside it for the same time.
                        YoYo.with(Techniques.SlideOutRight).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Values are read from the fields again at this moment rather than
                                // taken from the hours and minutes shown in the dialog. The result
                                // of getInstance goes to startService, so it is an Intent.
                                // finish() then closes the activity.
                                getActivity().startService(YoloService.getInstance(getActivity(), getActualHourValue(), getActualMinuteValue()));
                                getActivity().finish();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {}

                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        }).duration(1000).playOn(mCircleLayout);
                        YoYo.with(Techniques.SlideOutUp).duration(1000).playOn(mQuestion);
                        YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(mReady);
                    }
                });

                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" only dismisses the dialog; the fields keep their values.
                        dialog.cancel();
                    }
                });

                alertDialog.show();

                break;
        }
    }

    /**
     * Empty text counts as 0. Any other text that is not a plain integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int getActualHourValue() {
        String hours = mHour.getText().toString();
        if (hours.length() == 0) {
            hours = "0";
        }
        return Integer.parseInt(hours);
    }

    /**
     * Same rule as getActualHourValue, applied to the minute field.
     */
    private int getActualMinuteValue () {
        String minutes = mMinute.getText().toString();
        if (minutes.length() == 0) {
            minutes = "0";
        }
        return Integer.parseInt(minutes);
    }

    /**
     * Runs on focus gain and loss for either field and normalises both fields each time. Empty
     * becomes "0", hours above 24 become "24", and minutes above 59 become "59". For example, 75
     * typed into minutes turns into 59.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (mHour.getText().length() == 0) {
                mHour.setText("0");
            } else if (getActualHourValue() > 24) {
                mHour.setText("24");
            }
            if (mMinute.getText().length() == 0) {
                mMinute.setText("0");
            } else if (getActualMinuteValue() > 59) {
                mMinute.setText("59");
            }
        }
    };
}
