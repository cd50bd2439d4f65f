/*
 * Supplies a three-page pager with a photo, an event and an ordinary fragment. All three are
 * created once in the constructor and returned for positions 0, 1 and 2.
 */
package com.fenvofen.s530.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvofen.s530.fragment.BaseFragment;
import com.fenvofen.s530.fragment.EventFragment;
import com.fenvofen.s530.fragment.OrdinaryFragment;
import com.fenvofen.s530.fragment.PhotoFragment;

public class FragmentAdapter extends FragmentPagerAdapter {
    private BaseFragment pFragment = null;
    private BaseFragment eFragment = null;
    private BaseFragment oFragment = null;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
        pFragment = new PhotoFragment();
        eFragment = new EventFragment();
        oFragment = new OrdinaryFragment();
    }

    /**
     * Drops the adapter's references to all three fragments, after which getItem returns null for
     * every position.
     */
    public void cancle() {
        if (pFragment != null) {
            pFragment = null;
        }
        if (eFragment != null) {
            eFragment = null;
        }
        if (oFragment != null) {
            oFragment = null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // Any position outside 0 to 2 falls through and returns null; getCount fixes the page
        // count at three to match the cases.
        switch (position) {
            case 0:
                fragment = pFragment;
                break;
            case 1:
                fragment = eFragment;
                break;
            case 2:
                fragment = oFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
