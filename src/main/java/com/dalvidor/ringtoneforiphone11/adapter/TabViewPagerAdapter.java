package com.dalvidor.ringtoneforiphone11.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.dalvidor.ringtoneforiphone11.fragments.GenralFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Four tabs, each a GenralFragment told its tab index.
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {

    private Map<Integer, String> mFragmentTags = new HashMap<>();
    private FragmentManager mFragmentManager;


    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when AdapterViewPager is created


    public TabViewPagerAdapter(FragmentManager fm, CharSequence mTitles[]) {
        super(fm);

        mFragmentManager = fm;

        this.Titles = mTitles;



    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        // getItem runs only when the FragmentManager holds no fragment for this position, so the
        // index must be set here.
        GenralFragment fragment=new GenralFragment();
        fragment.setIndex(position);

        return fragment;





    }



    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager already holds instead of calling
        // getItem; its tag is recorded so getFragment can find it.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            String tag = fragment.getTag();
            mFragmentTags.put(position, tag);
        }
        return object;
    }
    /* Returns the fragment instantiated at the given position, if any */
    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        // Null until the position has been instantiated.
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        // The count is fixed at 4, so Titles needs at least 4 entries or getPageTitle throws.
        return 4;
    }



    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE treats every page as changed on notifyDataSetChanged, so each fragment is
        // detached and reattached and its view is rebuilt.
        return PagerAdapter.POSITION_NONE;
    }


}
