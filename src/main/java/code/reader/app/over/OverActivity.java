/*
 * Lists books from OverUtils.overList with pull to refresh and load more, using AdapterMore for
 * the rows and a fixed title. Paging is by offset: a refresh asks from offset 0 and replaces the
 * list, and a load more asks from the current list size and appends. onCreate wires the views and
 * listeners, then initData creates the adapter and starts an automatic refresh. The network check
 * happens only on refresh. Tapping a row that has a book id logs a statistics event and opens the
 * book detail screen.
 */
package code.reader.app.over;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.reader.app.more.AdapterMore;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.base.BaseActivity;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;

import com.cyvetec.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class OverActivity extends BaseActivity implements OnRefreshLoadmoreListener, AdapterView.OnItemClickListener {

    private LinearLayout mLLBack;
    private TextView mTvTitle;
    private SmartRefreshLayout srl;
    private LinearLayout llNoNet;
    private TextView tvReload;
    private LinearLayout llNone;
    private TextView tvOpenQQ;
    private ListView lv;
    private AdapterMore adapter;
    private ArrayList<BookInfo> list = new ArrayList<>();

    /**
     * -1 marks that nothing has been loaded yet; the first getData call of either type resets it
     * to 0.
     */
    private int offset = -1;
    /**
     * The page size sent to the server, and also the threshold for deciding that the list has
     * reached its end.
     */
    private int count = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over);
        initViews();
        initListener();
        initData();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mLLBack = (LinearLayout) fView("hreader_ll_back");
        mTvTitle = (TextView) fView("hreader_tv_title");
        srl = (SmartRefreshLayout) fView("srl");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");
        llNone = (LinearLayout) fView("llNone");
        tvOpenQQ = (TextView) fView("tvOpenQQ");
        lv = (ListView) fView("lv");
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        setClick(mLLBack);
        setClick(tvReload);
        setClick(tvOpenQQ);
        srl.setOnRefreshLoadmoreListener(this);
        // The item listener is set before initData creates the adapter. Taps can only arrive once
        // rows exist, and rows exist only after the adapter is set.
        lv.setOnItemClickListener(this);
    }

    @Override
    protected void mClick(int v) {
        if (v == mLLBack.getId()) {
            finish();
        }
        if (v == tvReload.getId()) {
            srl.autoRefresh();
        }
        if (v == tvOpenQQ.getId()) {
            toHelp(2);
        }
    }

    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));
        mTvTitle.setText("完结");
        // Created here rather than in initViews. It must exist before the autoRefresh below, whose
        // callback calls notifyDataSetChanged.
        adapter = new AdapterMore(this, list);
        lv.setAdapter(adapter);
        srl.autoRefresh();
    }

    /**
     * Item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookInfo book = list.get(position);
        if (!TextUtils.isEmpty(book.mBookId)) {
            StatisticsUtils.onEventClickBook(this, book.mBookId);
            BookInfoActivity.starActivity(OverActivity.this, book.mBookId, "", "1", "", book.mBookName, "书城-menu完结");
        }
    }

    /**
     * 获取列表数据
     */
    private void getData(final int type) {
        // The offset follows what is already shown. With 20 books loaded, a load more asks from
        // offset 20, and an empty reply leaves the next request at the same offset.
        if (offset == -1 || type == 0) {
            offset = 0;
        } else {
            offset = list.size();
        }

        OverUtils.overList(this, offset, count, new OverUtils.BookListCallback() {
            @Override
            public void result(ArrayList<BookInfo> bookList) {
                if (null == bookList) {
                    bookList = new ArrayList<>();
                }

                if (0 == type) {
                    srl.finishRefresh(true);
                    srl.setEnableLoadmore(true);
                    list.clear();
                    if (bookList.size() > 0) {
                        lv.setVisibility(View.VISIBLE);
                        llNone.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.GONE);
                        llNone.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Fewer than count books, e.g. 4 of 10, ends paging until the next refresh
                    // turns load more back on.
                    if (bookList.size() < count) {
                        srl.setEnableLoadmore(false);
                        showShort("无更多数据");
                    }
                    srl.finishLoadmore();
                }
                // After a refresh the list was cleared above, so this replaces its contents; after
                // a load more it appends.
                list.addAll(bookList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        getData(1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The network test exists only here, so a load more sends its request without checking and
        // receives an empty result if the request fails.
        if (!NetUtils.isConnectNet(this)) {
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh(true);
            srl.finishLoadmore();
        } else {
            llNoNet.setVisibility(View.GONE);
            getData(0);
            // Stops the refresh indicator after 3000 ms even if the reply takes longer.
            srl.finishRefresh(3000);
        }
    }

    /**
     * Opens this screen with no extras; the title is set in initData.
     */
    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, OverActivity.class);
        context.startActivity(intent);
        ReaderUtils.overridePendingTransition(context, ResUtils.getIdByName(context.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(context.getApplicationContext(), "anim", "hreader_push_left_out"));
    }
}
