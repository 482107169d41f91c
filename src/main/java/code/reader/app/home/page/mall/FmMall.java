/*
 * Hosts the mall screen: a two-page ViewPager of FmMallSub fragments, one per gender code, with
 * two header tabs and a search bar. Tapping a tab moves the pager, and onPageSelected restyles the
 * tabs, so a swipe and a tap share one styling path. The search bar opens SearchActivity with the
 * current clipboard text. onPause reports the page end to TCAgent.
 */
package code.reader.app.home.page.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.common.base.BaseFragment;
import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.ResUtils;
import code.reader.search.SearchActivity;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class FmMall extends BaseFragment implements ViewPager.OnPageChangeListener {

    private LinearLayout llSearch;
    private LinearLayout llMan;
    private LinearLayout llWoman;
    private TextView tvMan;
    private TextView tvWoman;
    private View viewMan;
    private View viewWoman;
    private ViewPager vp;

    private ArrayList<Fragment> list = new ArrayList<>();
    private ArrayList<String> listTitle = new ArrayList<>();

    private AdapterGreetPage adapter;

    @Override
    protected int setView() {
        return fLayoutId("fm_mall");
    }


    @Override
    protected void init(View view) {
        llMan = fView("llMan");
        llWoman = fView("llWoman");
        tvMan = fView("tvMan");
        tvWoman = fView("tvWoman");
        viewMan = fView("viewMan");
        viewWoman = fView("viewWoman");
        llSearch = fView("llSearch");
        vp = fView("vp");

        // Page order matters: index 0 is the KKG page titled 男生 and index 1 is the KKM page titled
        // 女生. These match the positions used in mClick and onPageSelected.
        list.add(FmMallSub.newInstance("KKG"));
        list.add(FmMallSub.newInstance("KKM"));
        listTitle.add("男生");
        listTitle.add("女生");
        adapter = new AdapterGreetPage(getChildFragmentManager(),list,listTitle);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(FmMall.this);
        // Applies the page-0 look by hand, mirroring onPageSelected(0), because the pager opens on
        // page 0 without calling that listener.
        tvMan.setTextSize(ResUtils.resSP(fDimenId("sp_18")));
        tvWoman.setTextSize(ResUtils.resSP(fDimenId("sp_16")));
        viewMan.setVisibility(View.VISIBLE);
        viewWoman.setVisibility(View.GONE);
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void addListener() {
        setClick(llSearch);
        setClick(llMan);
        setClick(llWoman);
    }

    @Override
    protected void mClick(int viewId) {
        if(viewId == llSearch.getId()){
            SearchActivity.startActivity(getActivity(), PhoneUtils.getClipboardText(getActivity()));
        }
        if(viewId == llMan.getId()){
            // Tapping the tab that is already active does nothing; a visible underline view marks
            // the active tab.
            if(viewMan.getVisibility() == View.VISIBLE) return;
            vp.setCurrentItem(0);
        }
        if(viewId == llWoman.getId()){
            if(viewWoman.getVisibility() == View.VISIBLE) return;
            vp.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The selected tab gets sp_18 text and a visible underline, and the other tab gets sp_16
        // and a hidden one. Positions other than 0 and 1 change nothing.
        if(position == 0){
            tvMan.setTextSize(ResUtils.resSP(fDimenId("sp_18")));
            tvWoman.setTextSize(ResUtils.resSP(fDimenId("sp_16")));
            viewMan.setVisibility(View.VISIBLE);
            viewWoman.setVisibility(View.GONE);
        }else if(position == 1){
            tvMan.setTextSize(ResUtils.resSP(fDimenId("sp_16")));
            tvWoman.setTextSize(ResUtils.resSP(fDimenId("sp_18")));
            viewMan.setVisibility(View.GONE);
            viewWoman.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // Skipped while the fragment is hidden. The try block keeps a failure here, such as a
            // null activity, from stopping super.onPause.
            if(!isHidden()) TCAgent.onPageEnd(getActivity().getApplicationContext(), FmMall.this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
