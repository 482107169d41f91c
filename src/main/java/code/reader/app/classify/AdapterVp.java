/*
 * Gives a ViewPager a fixed list of fragments, where the page position is the list index. A null
 * list reports zero pages.
 */
package code.reader.app.classify;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AdapterVp extends FragmentPagerAdapter {
    /**
     * The caller's list is kept by reference, so later changes to it are what the pager sees.
     */
    private ArrayList<Fragment> list;

    public AdapterVp(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
