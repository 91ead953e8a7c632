/*
 * Hosts either the first-run tutorial or the time-entry screen in one fragment container, with a
 * banner ad added below the layout's content. On a fresh start it reads a boolean from the
 * tutorial preferences. False, the default, shows the tutorial and hides the banner; true goes
 * straight to the main screen. When the last tutorial page reports that it has finished,
 * onTutotialFinished swaps in the main screen and slides the banner into view. Both fragments
 * share the tag "main_fragment", so a recreated activity can tell which one the framework
 * restored.
 */
package com.norvatec.yolo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvatec.yolo.R;
import com.norvatec.yolo.fragments.MainFragment;
import com.norvatec.yolo.fragments.TutorialFragment;
import com.norvatec.yolo.fragments.TutorialPageFragment;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends ActionBarActivity implements TutorialPageFragment.OnFinishTutorialListener {

    /**
     * Kept as a field so onTutotialFinished can reveal the banner that stays hidden while the
     * tutorial shows.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Crashlytics start
        Crashlytics.start(this);

        //Hide the action bar
        getSupportActionBar().hide();

        //Setting up ads
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        // addView appends the banner after the views already inside lnl_main.
        LinearLayout layout = (LinearLayout) findViewById(R.id.lnl_main);
        layout.addView(adView);

        //Make request and show ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Begin the transaction if saved instance state is null
        if(savedInstanceState == null) {
            // Runs only on a fresh start. On recreation the fragment manager restores the shown
            // fragment itself, and replacing it here would discard that restored instance.
            SharedPreferences preferences = getSharedPreferences(TutorialPageFragment.TUTORIAL_PREF, Context.MODE_PRIVATE);
            // A missing key reads as false, so a first launch always sees the tutorial.
            boolean showAgain = preferences.getBoolean(TutorialPageFragment.SHOW_AGAIN, false);
            if (!showAgain) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, TutorialFragment.getInstance(), "main_fragment")
                        .commit();
                adView.setVisibility(View.GONE);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, MainFragment.getInstance(), "main_fragment")
                        .commit();
            }
        } else if (getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof TutorialFragment) {
            // Recreated during the tutorial, e.g. after a rotation: the new banner is hidden too.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the last tutorial page after its exit animation. Reusing the same tag keeps the
     * recreation check in onCreate valid.
     */
    @Override
    public void onTutotialFinished() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, MainFragment.getInstance(), "main_fragment")
                .commit();
        // Made visible before the 1000 ms slide-in so the animation has a visible view to move.
        adView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(1000).playOn(adView);
    }
}
