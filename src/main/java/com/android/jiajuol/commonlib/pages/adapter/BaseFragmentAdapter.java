/*
 * Feeds a view pager from a list of fragments, either handed to the constructor or built up with
 * add. Each page index maps to the fragment at that list index.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragmentList;

    public BaseFragmentAdapter(FragmentManager fm) {
        this(fm, null);
    }

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // A null list is replaced by a new empty one, so the constructors leave fragmentList
        // non-null.
        this.fragmentList = fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    public void add(Fragment fragment) {
        if (isEmpty()) {
            fragmentList = new ArrayList();
        }
        fragmentList.add(fragment);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return isEmpty() ? null : fragmentList.get(position);
    }

    /**
     * Checks only whether the list reference is null, not whether it holds any fragments.
     */
    public boolean isEmpty() {
        return fragmentList == null;
    }
}
