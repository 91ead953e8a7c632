/*
 * Builds one tutorial page, chosen by the page number stored in its arguments. Page 0 shows a
 * fading motto, page 1 a plain layout, and page 2 a finish button and a checkbox. The checkbox
 * writes its state straight to the tutorial preferences that MainActivity reads at startup. The
 * finish button plays slide-out animations on this page and on the parent TutorialFragment's
 * indicator. After the button's own animation ends, it calls back into the host activity through
 * OnFinishTutorialListener.
 */
package com.norvatec.yolo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvatec.yolo.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

/**
 * When the user starts the app for a first-time, shows tutorial how to use the app.
 */
public class TutorialPageFragment extends Fragment
{

    /**
     * The preference file name and key are also read by MainActivity, so both sides must use the
     * same values.
     */
    public static String ARG_PAGE = "arg_page_number";
    public static String TUTORIAL_PREF = "tutorial_preferences";
    public static String SHOW_AGAIN = "show_tutorial_again";
    /**
     * The host activity, set in onAttach.
     */
    private OnFinishTutorialListener mCallback;


    /**
     * The page number goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static TutorialPageFragment getInstance(int pageNumber) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Get parent activity so can call interface callback if needed
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement OnFinishTutorialListener makes attaching fail
        // with a ClassCastException naming that activity.
        try {
            mCallback = (OnFinishTutorialListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFinishTutorialListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view;
        // Pages 0 to 2 get their own layouts. Any other number falls back to the page 0 layout
        // without the motto animation.
        final int page = getArguments().getInt(ARG_PAGE);

        switch (page) {
            case 0:
                view = inflater.inflate(R.layout.fragment_tutorial_0, container, false);
                TextView motto = (TextView) view.findViewById(R.id.txt_motto);
                Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                motto.startAnimation(fadeIn);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_tutorial_2, container, false);
                final TextView finishButton = (TextView) view.findViewById(R.id.txt_got_it);
                final TextView descriptionText = (TextView) view.findViewById(R.id.txt_step_2);
                final TextView stepText = (TextView) view.findViewById(R.id.txt_tut_step);
                final CheckBox dontShowAgain = (CheckBox) view.findViewById(R.id.cbx_show_again);
                // This cast works only while the page is a child of TutorialFragment, as it is
                // when built by that fragment's pager adapter.
                final TutorialFragment tutorialFragment = (TutorialFragment) getParentFragment();
                // All five slide-outs last 1000 ms. The callback fires only when the finish
                // button's own animation ends.
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(descriptionText);
                        YoYo.with(Techniques.SlideOutUp).duration(1000).playOn(stepText);
                        tutorialFragment.pagerIndicatorOut();
                        YoYo.with(Techniques.SlideOutLeft).duration(1000).playOn(dontShowAgain);
                        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The check skips the callback if onAttach has not set mCallback.
                                if(mCallback != null){
                                    mCallback.onTutotialFinished();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).duration(1000).playOn(finishButton);
                    }
                });
                // Each toggle saves the checkbox state at once, and apply writes it in the
                // background. A stored true makes MainActivity skip the tutorial on its next fresh
                // start.
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SharedPreferences preferences = getActivity().getSharedPreferences(TUTORIAL_PREF, Context.MODE_PRIVATE);
                        preferences.edit().putBoolean(SHOW_AGAIN, isChecked).apply();
                    }
                });
             break;
            default:
                view = inflater.inflate(R.layout.fragment_tutorial_0, container, false);
                break;
        }

        return view;
    }

    //Interfaces
    public interface OnFinishTutorialListener{
        /**
         * Called once the finish animation ends. The host activity implements it to replace the
         * tutorial with the main screen.
         */
        public void onTutotialFinished();
    }
}
