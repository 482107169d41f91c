/*
 * Hosts two FMRank pages in a ViewPager under two tab headers, the first page built with gender
 * code "KKG" and the second with "KKM". Tapping a header moves the pager, and the page change
 * listener then restyles the headers, so clicks and swipes share one styling path. mClick reads
 * the current tab back through the indicator views' visibility.
 */
package code.reader.app.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.app.classify.AdapterVp;
import code.reader.common.base.BaseActivity;
import code.reader.common.utils.BarUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class RankActivity extends BaseActivity {

    private FontView fvBack;
    private LinearLayout llMan, llWoman;
    private TextView tvMan, tvWoman;
    private View viewMan, viewWoman;
    private ViewPager vp;

    /**
     * Fragment order fixes the page index: index 0 is the llMan tab and index 1 the llWoman tab,
     * matching onPageSelected and mClick.
     */
    private ArrayList<Fragment> list = new ArrayList<>();
    private AdapterVp adapterVp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        fvBack = (FontView) fView("fvBack");
        llMan = (LinearLayout) fView("llMan");
        llWoman = (LinearLayout) fView("llWoman");
        tvMan = (TextView) fView("tvMan");
        tvWoman = (TextView) fView("tvWoman");
        viewMan = fView("viewMan");
        viewWoman = fView("viewWoman");
        vp = (ViewPager) fView("vp");
    }

    private void initListener() {
        setClick(fvBack);
        setClick(llMan);
        setClick(llWoman);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The active tab gets the sp_20 text size and a visible indicator view, while the
                // other tab gets sp_17 and a hidden indicator. Positions other than 0 and 1 change
                // nothing.
                if (position == 0) {//男生
                    tvMan.setTextSize(ResUtils.resSP(fDimenId("sp_20")));
                    tvWoman.setTextSize(ResUtils.resSP(fDimenId("sp_17")));

                    viewMan.setVisibility(View.VISIBLE);
                    viewWoman.setVisibility(View.GONE);
                } else if (position == 1) {//女生
                    tvMan.setTextSize(ResUtils.resSP(fDimenId("sp_17")));
                    tvWoman.setTextSize(ResUtils.resSP(fDimenId("sp_20")));

                    viewMan.setVisibility(View.GONE);
                    viewWoman.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void mClick(int id) {
        if (id == fvBack.getId()) {
            finish();
        }
        // Indicator visibility doubles as the current-tab flag. A tap on the tab already shown
        // returns early; otherwise setCurrentItem triggers onPageSelected, which does the restyle.
        if (id == llMan.getId()) {
            if (viewMan.getVisibility() == View.VISIBLE) {
                return;
            }
            vp.setCurrentItem(0);
        }
        if (id == llWoman.getId()) {
            if (viewWoman.getVisibility() == View.VISIBLE) {
                return;
            }
            vp.setCurrentItem(1);
        }
    }

    private void initData() {
        setBarColorWithOutMargin(Color.TRANSPARENT, fView("ll"));
        // Above API level M the status bar is switched to light mode; on M and below,
        // BarUtils.setStatusBarAlpha is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            BarUtils.setStatusBarLightMode(this, true);
        } else {
            BarUtils.setStatusBarAlpha(this);
        }

        FMRank manRank = FMRank.newInstance("KKG");
        FMRank womanRank = FMRank.newInstance("KKM");
        list.add(manRank);
        list.add(womanRank);
        adapterVp = new AdapterVp(getSupportFragmentManager(), list);
        vp.setAdapter(adapterVp);

        // Only the selected flags are set here for the initial page. Text sizes and indicators
        // start from the layout until a page change fires onPageSelected.
        tvMan.setSelected(true);
        tvWoman.setSelected(false);
    }

    /**
     * Opens the screen from any activity and applies the slide animations, whose resource ids are
     * looked up by name.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, RankActivity.class);
        activity.startActivity(intent);
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
    }
}
