/*
 * Shows a paged list of books for one id passed in the launching intent, with pull to refresh and
 * load more from a SmartRefreshLayout. startActivity puts the id and title into the intent;
 * onCreate finds the views, wires the listeners, then reads the extras and starts an automatic
 * refresh. Each refresh or load calls getData, which checks the network, moves the page number and
 * asks QRMallUtils.moreData for one page. Its callback replaces or extends the shared list that
 * AdapterMore renders. Tapping a row that has a book id records a statistics event and opens the
 * book detail screen.
 */
package code.reader.app.more;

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

import code.reader.app.home.page.mall.QRMallUtils;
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
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private LinearLayout llBack;
    private TextView tvTitle;
    private SmartRefreshLayout srl;
    private LinearLayout llNoNet;
    private TextView tvReload;
    private LinearLayout llNone;
    private TextView tvOpenQQ;
    private ListView lv;
    private String id;
    private AdapterMore adapter;
    /**
     * Shared with the adapter by reference. getData only clears and adds to it and never replaces
     * it, so the adapter always sees the current contents.
     */
    private ArrayList<BookInfo> list = new ArrayList<>();

    /**
     * -1 means no page has been requested yet; the first getData call of either kind turns it into
     * 1.
     */
    private int pageindex = -1;
    private int pageSize = 10;

    public static void startActivity(Activity context, String id, String title) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
        // The override runs right after startActivity, so the two named animation resources
        // replace the default transition for this launch.
        ReaderUtils.overridePendingTransition(context, ResUtils.getIdByName(context.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(context.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        llBack = (LinearLayout) fView("hreader_ll_back");
        tvTitle = (TextView) fView("hreader_tv_title");
        srl = (SmartRefreshLayout) fView("srl");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");
        llNone = (LinearLayout) fView("llNone");
        tvOpenQQ = (TextView) fView("tvOpenQQ");
        lv = (ListView) fView("lv");

        // Built before initData calls autoRefresh, so the first reply has an adapter to notify.
        adapter = new AdapterMore(this, list);
        lv.setAdapter(adapter);
    }

    private void initListener() {
        setClick(llBack);
        setClick(tvReload);
        setClick(tvOpenQQ);
        srl.setOnRefreshLoadmoreListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long itemId) {
                BookInfo book = list.get(pos);
                // Rows without a book id ignore the tap.
                if (!TextUtils.isEmpty(book.mBookId)) {
                    StatisticsUtils.onEventClickBook(MoreActivity.this.getApplicationContext(), book.mBookId);
                    BookInfoActivity.starActivity(MoreActivity.this, book.mBookId, "", "1", "", book.mBookName, "推荐榜单书城-更多页面");
                }
            }
        });
    }

    /**
     * Must run after initViews and initListener. autoRefresh ends up in onRefresh, which needs the
     * listener registered and id already read from the intent.
     */
    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));
        id = getIntent().getStringExtra("id");
        tvTitle.setText(getIntent().getStringExtra("title"));
        srl.autoRefresh();
    }

    @Override
    public void mClick(int v) {
        if (v == llBack.getId()) {
            finish();
        }
        if (v == tvReload.getId()) {
            // Reload takes the same path as pulling down: a full refresh from page 1.
            srl.autoRefresh();
        }
        if (v == tvOpenQQ.getId()) {
            toHelp(0);
        }
    }

    /**
     * type 0 is a refresh that restarts at page 1 and replaces the list; type 1 requests the next
     * page and appends it.
     */
    private void getData(final int type) {
        // With no network the refresh and load indicators are stopped and the no-network view is
        // shown; pageindex is left unchanged.
        if (!NetUtils.isConnectNet(this)) {
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh(true);
            srl.finishLoadmore();
        } else {
            llNoNet.setVisibility(View.GONE);
            // Example: a refresh requests page 1, then two load-mores request pages 2 and 3. The
            // number advances when a request is sent, not when its reply arrives.
            if (pageindex == -1 || type == 0) {
                pageindex = 1;
            } else {
                pageindex++;
            }


            Map<String, String> params = new HashMap<>();
            params.put("page", "" + pageindex);
            params.put("pageSize", "" + pageSize);
            // A null id becomes the text "null" through string concatenation.
            params.put("id", "" + id);

            QRMallUtils.moreData(this, params, new QRMallUtils.BookListCallback() {
                @Override
                public void result(ArrayList<BookInfo> bookList) {
                    // A null reply is treated as an empty page, so the code below needs no null
                    // checks.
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
                        // A short page, e.g. 7 books against a pageSize of 10, is taken as the
                        // end. Load more stays off until the next refresh turns it back on.
                        if (bookList.size() < pageSize) {
                            srl.setEnableLoadmore(false);
                            showShort("无更多数据");
                        }
                        srl.finishLoadmore();
                    }
                    // This runs for both types. After a refresh the list was just cleared, so it
                    // then holds only the new page.
                    list.addAll(bookList);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        getData(1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        getData(0);
        // Also tells SmartRefreshLayout to finish the refresh after 3000 ms, so the indicator
        // stops after that delay whether or not the callback has run.
        srl.finishRefresh(3000);
    }
}
