/*
 * Hosts a two-page pager of task lists, one for today's tasks and one for tasks in progress, with
 * tabs linked to it. onCreateView builds the adapter on the child fragment manager because the
 * pages live inside this fragment. setupWithViewPager then takes the tab titles from getPageTitle.
 */
package com.drasanex.digiapp.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasanex.digiapp.R;

public class TabFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the in-progress page. The pager asks for a new
            // instance only when it holds none for that position.
            return position == 0 ? new TodayTask() : new Inprogress();
        }

        @Override
        public int getCount() {
            // Fixes positions to 0 and 1, the only cases getItem and getPageTitle tell apart.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Today's Task" : "In Progress";
        }
    }
}
