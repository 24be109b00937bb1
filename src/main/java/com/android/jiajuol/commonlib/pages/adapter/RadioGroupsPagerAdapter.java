/*
 * Fragment pager adapter that also listens for page changes and checks the radio button whose
 * child index equals the new page. It acts only once it has been added to the ViewPager as an
 * OnPageChangeListener. Clicks on the buttons are not handled here.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Fragment pages tied to a RadioGroup: the radio button at the shown page's index gets checked.
 */
public class RadioGroupsPagerAdapter extends BaseFragmentAdapter implements ViewPager.OnPageChangeListener {

    private RadioGroup radioGroup;

    public RadioGroupsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, RadioGroup radioGroup) {
        super(fm, fragments);
        this.radioGroup = radioGroup;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pages past the last child leave the group unchanged; every child up to the page count
        // must be a RadioButton, or the cast fails.
        if (position < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
