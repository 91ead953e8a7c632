/*
 * Hosts the three-page tutorial pager with a circle indicator and moves each page's step text
 * vertically as the user swipes. Pages live in this fragment's child fragment manager. That
 * nesting lets the last page reach this fragment through getParentFragment and call
 * pagerIndicatorOut when the tutorial ends.
 */
package com.norvatec.yolo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvatec.yolo.R;
import com.norvatec.yolo.adapters.TutorialPagerAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Container for tutorial viewpager.
 */
public class TutorialFragment extends Fragment {

    private ViewPager mTutorialPager;
    private CirclePageIndicator mCircleIndicator;

    public static TutorialFragment getInstance() {
        return new TutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        mTutorialPager = (ViewPager) view.findViewById(R.id.vpg_tutorial);
        mCircleIndicator = (CirclePageIndicator) view.findViewById(R.id.ind_tutorial);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
        mTutorialPager.setAdapter(pagerAdapter);
        mCircleIndicator.setViewPager(mTutorialPager);
        mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Y of the first step view seen, shared by every page; -1 means it has not been
            // captured yet. All pages are then scaled from that same starting top.
            private float originalTopStep1 = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the swipe. Swiping from 1 to 2 at offset 0.3
                // gives page 1 a factor of 0.7 and page 2 a factor of 0.3. From 0 to 1 only page 1
                // moves, since getFragment returns null for page 0.
                Fragment currentFragment = pagerAdapter.getFragment(position);
                Fragment nextFragment = pagerAdapter.getFragment(position + 1);
                if (currentFragment != null) {
                    animateUI(currentFragment, positionOffset, false);
                }
                if (nextFragment != null) {
                    animateUI(nextFragment, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            private void animateUI(Fragment fragment, float positionOffset, boolean goingIn) {
                View view = fragment.getView();
                if (view != null) {
                    View animStep = view.findViewById(R.id.txt_tut_step);
                    if (animStep != null) {
                        // A negative offset is made positive so the factor stays between 0 and 1.
                        if (positionOffset < 0) {
                            positionOffset *= -1;
                        }
                        float factor = goingIn ? positionOffset : 1 - positionOffset;
                        if (originalTopStep1 < 0) {
                            originalTopStep1 = animStep.getY();
                        }
                        // The new Y is a fraction of the captured top: factor 1 keeps it and
                        // factor 0 puts the view at Y 0. For example, a top of 200 with factor 0.3
                        // gives 60.
                        float newPosition = factor * originalTopStep1;
                        animStep.setY(newPosition);
                    }
                }
            }
        });
    }

    /**
     * Called by the last tutorial page when its finish button is pressed.
     */
    public void pagerIndicatorOut() {
        YoYo.with(Techniques.SlideOutDown).duration(1000).playOn(mCircleIndicator);
    }
}
