/*
 * Hosts the three bottom tabs: bookshelf, mall and mine. Each fragment is created lazily the first
 * time its tab is opened and added once to the "rlReplace" container; later switches only hide the
 * current fragment and show the chosen one. curFm tracks the visible fragment. Each switch also
 * reports page end and start to TalkingData and recolors the tab bar. A receiver registered in
 * onCreate and unregistered in onDestroy lets other screens switch the tab by broadcast.
 */
package code.reader.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.app.home.page.FmBookShelf;
import code.reader.app.home.page.FmMine;
import code.reader.app.home.page.mall.FmMall;
import code.reader.common.base.BaseActivity;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    private LinearLayout rlBookShelf, rlBookMall, rlMine;
    private FragmentManager fm;
    private Fragment fmBookShelf, fmBookMall, fmMine, curFm;
    private TextView tvBookShelf, tvBookMall, tvMine;
    private ImageView imgShelf, imgMall, imgMine;
    private BookShelfBoradCastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(fLayoutId("activity_home"));
        initViews();
        initListener();
        setBarColorLight(Color.TRANSPARENT, fView("ll"));

        IntentFilter filter = new IntentFilter();
        // The action string is the package name followed by "BookShelfChangePage", so senders must
        // build the same string.
        filter.addAction(getPackageName() + "BookShelfChangePage");
        receiver = new BookShelfBoradCastReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
        tvBookShelf = (TextView) fView("tvBookShelf");
        tvBookMall = (TextView) fView("tvBookMall");
        tvMine = (TextView) fView("tvMine");
        imgShelf = (ImageView) fView("imgShelf");
        imgMall = (ImageView) fView("imgMall");
        imgMine = (ImageView) fView("imgMine");
        rlBookShelf = (LinearLayout) fView("rlBookShelf");
        rlBookMall = (LinearLayout) fView("rlBookMall");
        rlMine = (LinearLayout) fView("rlMine");

        fm = getSupportFragmentManager();
        // Opens on the bookshelf tab. initViews must have looked up the tab views first, because
        // changePage recolors them.
        changePage(0);

        // Expects the app id, key and secret at indexes 0, 1 and 2. A shorter list throws, and the
        // catch below absorbs it. The three values are saved only when the app id is not empty.
        UserUtils.listenerData(HomeActivity.this, new UserUtils.ListenerCallback() {
            @Override
            public void result(ArrayList<String> listenerData) {
                try {
                    String bdListenAppID = listenerData.get(0);
                    String bdListenAppKey = listenerData.get(1);
                    String bdListenSecretKey = listenerData.get(2);
                    if (!TextUtils.isEmpty(bdListenAppID)) {
                        ShareHelper.setString("bdListenAppID", bdListenAppID);
                        ShareHelper.setString("bdListenAppKey", bdListenAppKey);
                        ShareHelper.setString("bdListenSecretKey", bdListenSecretKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {
        setClick(rlBookShelf);
        setClick(rlBookMall);
        setClick(rlMine);
    }

    @Override
    protected void mClick(int id) {
        if (id == rlBookShelf.getId()) changePage(0);
        if (id == rlBookMall.getId()) changePage(1);
        if (id == rlMine.getId()) changePage(2);
    }

    /**
     * Taps always pass true, which uses plain commit().
     */
    public void changePage(int index) {
        changePage(index, true);
    }

    /**
     * allowLoss true commits with commit(), and false uses commitAllowingStateLoss(). The
     * broadcast path passes false.
     */
    public void changePage(int index, boolean allowLoss) {
        switch (index) {
            case 0:
                // Tapping the tab already shown returns here, before the tab bar is recolored.
                if (curFm instanceof FmBookShelf) return;
                if (fmBookShelf == null) {
                    fmBookShelf = new FmBookShelf();
                }
                selectFragment(curFm, fmBookShelf, allowLoss);
                break;
            case 1:
                if (curFm instanceof FmMall) return;
                if (fmBookMall == null) {
                    fmBookMall = new FmMall();
                }
                selectFragment(curFm, fmBookMall, allowLoss);
                break;
            case 2:
                if (curFm instanceof FmMine) return;
                // The first time, only the new fragment is shown. When it already exists, loadUrl
                // is called after showing so the page loads again.
                if (fmMine == null) {
                    fmMine = new FmMine();
                    selectFragment(curFm, fmMine, allowLoss);
                } else {
                    selectFragment(curFm, fmMine, allowLoss);
                    ((FmMine) fmMine).loadUrl();
                }
                break;
        }
        selectBottomTab(index);
    }

    private void selectFragment(Fragment cur, Fragment replace, boolean allowLoss) {
        // The container id is resolved by resource name at run time instead of through a compiled
        // R id.
        int fragment_containerId = ResUtils.getIdByName(HomeActivity.this, "id", "rlReplace");
        FragmentTransaction transaction = fm.beginTransaction();
        // The first switch only adds a fragment, because there is nothing to hide yet, and only a
        // page start is reported.
        if (curFm == null) {
            curFm = replace;
            transaction.add(fragment_containerId, curFm).commit();
            TCAgent.onPageStart(getApplicationContext(), replace.toString());
        } else if (curFm != replace) {
            curFm = replace;
            // Fragments are added once and then toggled with hide and show, so each tab keeps its
            // views and state between switches.
            if (!replace.isAdded()) {
                if (allowLoss)
                    transaction.hide(cur).add(fragment_containerId, replace).commit();
                else
                    transaction.hide(cur).add(fragment_containerId, replace)
                            .commitAllowingStateLoss();
            } else {
                if (allowLoss)
                    transaction.hide(cur).show(replace).commit();
                else
                    transaction.hide(cur).show(replace).commitAllowingStateLoss();
            }
            // TalkingData page names come from each fragment's toString.
            TCAgent.onPageEnd(getApplicationContext(), cur.toString());
            TCAgent.onPageStart(getApplicationContext(), replace.toString());
        }
    }

    /**
     * An index outside 0 to 2 leaves the tab bar as it is.
     */
    private void selectBottomTab(int index) {

        if (index == 0) {
            tvBookShelf.setTextColor(fColor("primary"));
            tvBookMall.setTextColor(fColor("bottomUnSel"));
            tvMine.setTextColor(fColor("bottomUnSel"));
            imgShelf.setImageResource(fDrawableId("icon_shelf_s"));
            imgMall.setImageResource(fDrawableId("icon_mall"));
            imgMine.setImageResource(fDrawableId("icon_mine"));
        }
        if (index == 1) {
            tvBookShelf.setTextColor(fColor("bottomUnSel"));
            tvBookMall.setTextColor(fColor("primary"));
            tvMine.setTextColor(fColor("bottomUnSel"));
            imgShelf.setImageResource(fDrawableId("icon_shelf"));
            imgMall.setImageResource(fDrawableId("icon_mall_s"));
            imgMine.setImageResource(fDrawableId("icon_mine"));
        }
        if (index == 2) {
            tvBookShelf.setTextColor(fColor("bottomUnSel"));
            tvBookMall.setTextColor(fColor("bottomUnSel"));
            tvMine.setTextColor(fColor("primary"));
            imgShelf.setImageResource(fDrawableId("icon_shelf"));
            imgMall.setImageResource(fDrawableId("icon_mall"));
            imgMine.setImageResource(fDrawableId("icon_mine_s"));
        }
    }


    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly: on any tab it asks for confirmation
        // first. Before any fragment is shown it does nothing, because super is not called.
        if (curFm instanceof FmBookShelf) {
            showExitAppDialog();
        }
        if (curFm instanceof FmMall) {
            showExitAppDialog();
        }
        if (curFm instanceof FmMine) {
            showExitAppDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void showExitAppDialog() {
        showWxtsDialog("您确定要退出吗?", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button finishes the activity; the cancel listener is null.
                HomeActivity.this.finish();
            }
        }, null);
    }

    public static void startActivity(Activity act) {
        Intent intent = new Intent(act, HomeActivity.class);
        act.startActivity(intent);
        // Opens with the left-push slide animations, resolved by name.
        ReaderUtils.overridePendingTransition(act, ResUtils.getIdByName(act.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(act.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    public class BookShelfBoradCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(getPackageName() + "BookShelfChangePage")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing extra reads as 0, and 0 is ignored, so a broadcast can switch
                        // only to the mall (1) or the mine (2) tab.
                        int pageIndex = intent.getIntExtra("pageIndex", 0);
                        if (pageIndex != 0)
                            changePage(pageIndex, false);
                    }
                });
            }
        }
    }
}
