/*
 * Settings screen with four clickable rows (back, clear downloaded book and cache files, check
 * shelf books for updates, open reading preferences) and an auto-buy chapter switch stored in
 * ReaderConfig. Row clicks reach mClick through setClick. Cache clearing runs on a worker thread
 * and reports back on the UI thread. The update check first queries the shelf and then hands a
 * non-empty list to BookShelfUtils.checkBookUpdate, with one progress dialog spanning both steps.
 */
package code.reader.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.app.BookShelfUtils;
import code.reader.app.SelectGenderActivity;
import code.reader.bean.BookInfo;
import code.reader.common.base.BaseActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.PATHUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.StringUtils;
import code.reader.common.utils.UserInfoUtils;

import com.cyvetec.reader.R;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BaseActivity {

    private LinearLayout mLLBack;
    private TextView mTvTitle;
    private RelativeLayout mLLCleanCache;
    private RelativeLayout mLLUpdateShelfBook;
    private RelativeLayout mLLreadPerfence;
    private Switch switchAutoBuy;

    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, SettingActivity.class);
        activity.startActivity(i);
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hreader_setting_act);
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the current user each time the screen comes back to the foreground.
        UserInfoUtils.getUser();
    }

    private void initViews() {
        // Views are resolved by resource name at runtime through ResUtils, except the switch,
        // which uses fView.
        mLLBack = (LinearLayout) findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "hreader_ll_back"));
        mTvTitle = (TextView) findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "hreader_tv_title"));
        mLLCleanCache = (RelativeLayout) findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "ll_clean_cache"));
        switchAutoBuy = (Switch) fView("switch_auto_buy");
        mLLUpdateShelfBook = (RelativeLayout) findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "ll_update_shelf_book"));
        mLLreadPerfence = (RelativeLayout) findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "ll_person_custome"));
    }

    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));
        mTvTitle.setText("设置");

        // initListener has already run, and setChecked fires the listener only when the state
        // changes. So if the layout's initial state differs from the stored value, the listener
        // runs here too, rewriting the same value and clearing the first-auto-buy flag.
        if (ReaderConfig.isAutoBuyChapter()) {
            switchAutoBuy.setChecked(true);
        } else {
            switchAutoBuy.setChecked(false);
        }
    }

    private void initListener() {
        setClick(mLLBack);
        setClick(mLLCleanCache);
        setClick(mLLUpdateShelfBook);
        setClick(mLLreadPerfence);
        switchAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change of the switch sets the first-auto-buy flag to false before the new
                // value is stored.
                ReaderConfig.setFirstAutoBuy(false);
                if (isChecked) {
                    ReaderConfig.setAutoBuyChapter(true);
                } else {
                    ReaderConfig.setAutoBuyChapter(false);
                }
            }
        });

        mTvTitle.setOnClickListener(v -> {
            String uuid = ReaderConfig.getUUIDBySDCARD();
            if (!StringUtils.isEmpty(uuid)) {
            }
        });
    }

    @Override
    protected void mClick(int id) {
        if (id == mLLBack.getId()) {
            finish();
        }
        if (id == mLLCleanCache.getId()) {
            // Deletion runs only from the listener handed to showWxtsDialog, so opening the dialog
            // alone deletes nothing.
            showWxtsDialog("您确定要删除缓存文件吗?", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cleanCache(new CleanCacheCallback() {
                        @Override
                        public void callback() {
                            Toast.makeText(SettingActivity.this, "缓存清理成功", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }, null);
        }
        if (id == mLLUpdateShelfBook.getId()) {
            // The dialog is closed inside the callbacks that follow, either in the empty-shelf
            // branch or in hasupdate from checkBookUpdate.
            showProgressDialog("请稍候,正在检查图书更新....");
            queryBookShelfAndUpdate();
        }
        if (id == mLLreadPerfence.getId()) {
            SelectGenderActivity.startActivity(this, true);
        }
    }

    protected void queryBookShelfAndUpdate() {
        BookShelfUtils.queryBook(this, new BookShelfUtils.QueryBookCallback() {
            @Override
            public void result(ArrayList<BookInfo> list) {
                // A null result and an empty list are both treated as an empty shelf.
                if (list != null && list.size() > 0) {
                    checkBookUpdate(list);
                } else {
                    hideProgressDialog();
                    Toast.makeText(SettingActivity.this, "书架没有图书,请添加书籍阅读吧", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkBookUpdate(ArrayList<BookInfo> list) {
        BookShelfUtils.checkBookUpdate(this, list, new BookShelfUtils.BookCheckUpdateCallback() {
            @Override
            public void hasupdate() {
                hideProgressDialog();
                Toast.makeText(SettingActivity.this, "图书已更新", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes the contents of the book and cache directories off the UI thread. The callback runs
     * whether or not deletion threw, because the exception is caught before runOnUiThread.
     */
    private void cleanCache(CleanCacheCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bookPath = PATHUtils.getBookDir();
                    File bookDir = new File(bookPath);
                    if (bookDir != null && bookDir.exists() && bookDir.isDirectory()) {
                        // The existence and directory checks skip a path that is absent or is a
                        // plain file before deleteChildDir is called.
                        FileUtils.deleteChildDir(bookDir, null);
                    }
                    String cachePath = PATHUtils.getCacheDir();
                    File cacheDir = new File(cachePath);
                    if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                        FileUtils.deleteChildDir(cacheDir, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback shows a Toast, which needs the main thread, so it is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                });
            }
        });
        // The thread gets a name so it can be identified among running threads.
        t.setName("cleanCacheThread");
        t.start();
    }

    /**
     * Single-method callback that cleanCache invokes on the UI thread once deletion has finished.
     */
    public interface CleanCacheCallback {
        void callback();
    }
}
