/*
 * Supplies the three tutorial pages to the pager and remembers the fragments it creates for pages
 * 1 and 2. The tutorial's scroll listener fetches those remembered pages through getFragment to
 * move their step text while the user swipes.
 */
package com.norvatec.yolo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvatec.yolo.fragments.TutorialPageFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter
{
    private Fragment mTutorial1;
    private Fragment mTutorial2;

    public TutorialPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
     * field keeps the last page instance built here.
     */
    @Override
    public Fragment getItem(int position)
    {
        Fragment tutorial;
        switch (position) {
            case 0:
                tutorial = TutorialPageFragment.getInstance(position);
                break;
            case 1:
                mTutorial1 = TutorialPageFragment.getInstance(position);
                tutorial = mTutorial1;
                break;
            case 2:
                mTutorial2 = TutorialPageFragment.getInstance(position);
                tutorial = mTutorial2;
                break;
            default:
                tutorial = TutorialPageFragment.getInstance(position);
        }
        return tutorial;
    }

    /**
     * Returns null for page 0, for any other position, and for pages 1 or 2 until getItem has
     * built them, so callers must check.
     */
    public Fragment getFragment(int position) {
        Fragment tutorial;
        switch (position) {
            case 1:
                tutorial = mTutorial1;
                break;
            case 2:
                tutorial = mTutorial2;
                break;
            default:
                tutorial = null;
        }
        return tutorial;
    }

    @Override
    public int getCount()
    {
        // Positions run 0 to 2, so the default branch of getItem is not reached through the pager.
        return 3;
    }
}
