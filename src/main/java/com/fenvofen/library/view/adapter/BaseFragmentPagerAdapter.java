/*
 * Pager adapter backed by an in-memory fragment list. The add and replace methods change the list
 * and call notifyDataSetChanged. The pager then asks getItemPosition about each fragment it holds,
 * and any fragment no longer in the list gets POSITION_NONE and is removed.
 */
package com.fenvofen.library.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvofen.library.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseFragmentPagerAdapter<T extends BaseFragment> extends FragmentPagerAdapter {

    private final List<T> fragmentList = new ArrayList<>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        // With this behavior, only the current page's fragment is resumed; the others are held at
        // STARTED.
        this(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public BaseFragmentPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void addFragment(T fragment) {
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    public void addFragmentList(List<T> fragmentList) {
        this.fragmentList.addAll(fragmentList);
        notifyDataSetChanged();
    }

    /**
     * The list is cleared before the new fragments are added, so none of the old fragments remain
     * afterwards.
     */
    public void replaceFragmentList(List<T> fragmentList) {
        this.fragmentList.clear();
        this.fragmentList.addAll(fragmentList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    /**
     * The pager finds a page's fragment again by this id, so each fragment has its own: after
     * replaceFragmentList the new fragments show, not the old ones at the same positions.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // indexOf compares with equals, which Fragment keeps as identity. For example, after [A,B]
        // is replaced by [C,D], A is not found and returns POSITION_NONE.
        int position = fragmentList.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
