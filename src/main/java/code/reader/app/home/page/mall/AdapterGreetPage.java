/*
 * Adds tab titles to the fragment pager adapter. titles must match the fragment list index for
 * index, because getPageTitle reads the same position that getItem uses.
 */
package code.reader.app.home.page.mall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import code.reader.app.classify.AdapterVp;

import java.util.ArrayList;

/**
 * 书城男生/女生页，带标题
 */
public class AdapterGreetPage extends AdapterVp {
    private ArrayList<String> titles;

    public AdapterGreetPage(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list shorter than the fragment list throws here for the pages that have no
        // title.
        return titles.get(position);
    }
}
