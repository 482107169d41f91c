/*
 * Hosts two FMClassify pages in a ViewPager under two tab labels and keeps the tabs and the
 * current page in step in both directions. A tab tap marks that tab selected and moves the pager,
 * and a swipe fires onPageSelected, which updates the tabs. onCreate inflates the layout, binds
 * views, attaches listeners and then builds the pages, in that order, because the later steps use
 * the views bound in initViews.
 */
package code.reader.app.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import code.reader.common.base.BaseActivity;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.widget.FontView;

import java.util.ArrayList;

public class ClassifyActivity extends BaseActivity {

    private FontView fvBack;
    private TextView tvMan;
    private TextView tvWoman;
    private ViewPager vp;

    /**
     * Page order is significant: index 0 pairs with tvMan and index 1 with tvWoman in both the
     * page listener and mClick.
     */
    private ArrayList<Fragment> list = new ArrayList<>();
    private AdapterVp adapterVp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(fLayoutId("activity_classify"));

        initViews();

        initListener();

        initData();
    }

    private void initViews() {
        fvBack = fView("fvBack");
        tvMan = fView("tvMan");
        tvWoman = fView("tvWoman");
        vp = fView("vp");
    }

    private void initListener() {
        setClick(fvBack);
        setClick(tvMan);
        setClick(tvWoman);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so any other value leaves both tabs as they are.
                if (position == 0) {
                    tvMan.setSelected(true);
                    tvWoman.setSelected(false);
                } else if (position == 1) {
                    tvMan.setSelected(false);
                    tvWoman.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The checks are not exclusive and fall through after finish(), but each view has its own id,
     * so only one branch matches.
     */
    @Override
    protected void mClick(int id) {
        if (id == fvBack.getId()) {
            finish();
        }
        if (id == tvMan.getId()) {
            // Returns early when the tab is already selected, so a repeated tap does nothing.
            if (tvMan.isSelected()) {
                return;
            }
            tvMan.setSelected(true);
            tvWoman.setSelected(false);

            vp.setCurrentItem(0);
        }
        if (id == tvWoman.getId()) {
            if (tvWoman.isSelected()) {
                return;
            }
            tvMan.setSelected(false);
            tvWoman.setSelected(true);

            // Page 1 is the fragment built from "KKM", second in list.
            vp.setCurrentItem(1);
        }
    }

    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));

        // newInstance turns "KKG" into the argument "gg" and any other string into "mm".
        FMClassify fmKKG = FMClassify.newInstance("KKG");
        FMClassify fmKKM = FMClassify.newInstance("KKM");

        list.add(fmKKG);
        list.add(fmKKM);

        // The pager gets the child fragment manager of this activity; pages must be in list before
        // the adapter is set.
        adapterVp = new AdapterVp(getSupportFragmentManager(), list);
        vp.setAdapter(adapterVp);

        // The tab state is set by hand, because setting an adapter does not call onPageSelected
        // for the initial page 0.
        tvMan.setSelected(true);
        tvWoman.setSelected(false);
    }

    // 静态启动方法
    public static void startActivity(Activity ctx) {
        // The slide animation is applied right after startActivity so that it governs this
        // transition.
        ctx.startActivity(new Intent(ctx, ClassifyActivity.class));
        ReaderUtils.overridePendingTransition(ctx, ResUtils.getIdByName(ctx.getApplicationContext(), "anim",
                        "hreader_push_left_in"),
                ResUtils.getIdByName(ctx.getApplicationContext(), "anim",
                        "hreader_push_left_out"));
    }
}
