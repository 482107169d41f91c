/*
 * Lists books for one gender argument, filtered by a category tab row plus word-count and status
 * filter rows. getData first fetches the categories and, when some arrive, selects the first one
 * and triggers a refresh. Each refresh or filter tap runs onRefresh and then getData(0), which
 * sends offset, count, both filter codes and the selected category id, then replaces the list.
 * Load-more calls getData(1), which appends from offset list.size() and turns off load-more once a
 * page comes back short. The no-network and empty views are toggled along this path.
 */
package code.reader.app.classify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.reader.app.home.page.mall.QRMallUtils;
import code.reader.app.more.AdapterMore;
import code.reader.bean.BookInfo;
import code.reader.bean.CateGoryData;
import code.reader.bean.ClassifyScreen;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.base.BaseActivity;
import code.reader.common.base.BaseFragment;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.NetUtils;

import com.cyvetec.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FMClassify extends BaseFragment implements OnRefreshLoadmoreListener {

    private RecyclerView rv;
    private RecyclerView rvWords;
    private RecyclerView rvStatus;
    private SmartRefreshLayout srl;
    private LinearLayout llNoNet;
    private TextView tvReload;
    private LinearLayout llNone;
    private TextView tvOpenQQ;
    private ListView lv;

    /**
     * Filter choices pair a code sent to the server with a display label; the "all" entries send
     * an empty code.
     */
    private ArrayList<ClassifyScreen> listWords = new ArrayList<>();
    private ArrayList<ClassifyScreen> listStatus = new ArrayList<>();
    private AdapterRvClassifyScreen adapterWords;
    private AdapterRvClassifyScreen adapterStatus;

    /**
     * The same list objects are shared with their adapters, so the clear and addAll calls below
     * change what those adapters show.
     */
    private ArrayList<CateGoryData> listClassify = new ArrayList<>();
    private ArrayList<BookInfo> list = new ArrayList<>();
    private AdapterRvClassify adapterClassify;
    private AdapterMore adapter;

    private String gender;
    /**
     * -1 marks that no page has been requested yet; getData(int) then always starts at 0.
     */
    private int offset = -1;
    /**
     * Page size, also used to detect the last page: a load-more result smaller than this ends
     * paging.
     */
    private int count = 10;

    // 静态获取实例
    public static FMClassify newInstance(String gender) {
        // The argument is normalised: "KKG" becomes "gg" and any other string becomes "mm", which
        // is the value later sent as the category request's gender.
        Bundle bundle = new Bundle();
        if (gender.equals("KKG")) {
            bundle.putString("gender", "gg");
        } else {
            bundle.putString("gender", "mm");
        }
        FMClassify fragment = new FMClassify();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only for instances made through newInstance.
        gender = getArguments().getString("gender");
    }

    @Override
    protected int setView() {
        return R.layout.fm_classify;
    }

    @Override
    protected void init(View v) {
        rv = fView("rv");
        rvWords = fView("rvWords");
        rvStatus = fView("rvStatus");
        srl = fView("srl");
        llNoNet = fView("llNoNet");
        tvReload = fView("tvReload");
        llNone = fView("llNone");
        tvOpenQQ = fView("tvOpenQQ");
        lv = fView("lv");

        // The category row scrolls horizontally; setFocusable(false) keeps it from taking focus
        // inside the layout.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(manager);
        adapterClassify = new AdapterRvClassify(getContext(), listClassify);
        rv.setAdapter(adapterClassify);
        rv.setFocusable(false);

        LinearLayoutManager managerWords = new LinearLayoutManager(getContext());
        managerWords.setOrientation(LinearLayoutManager.HORIZONTAL);
        listWords.add(new ClassifyScreen("", "全部"));
        listWords.add(new ClassifyScreen("1", "30万字以下"));
        listWords.add(new ClassifyScreen("2", "30-50万字"));
        listWords.add(new ClassifyScreen("3", "50-100万字"));
        listWords.add(new ClassifyScreen("4", "100-200万字"));
        listWords.add(new ClassifyScreen("5", "200万字以上"));
        rvWords.setLayoutManager(managerWords);
        adapterWords = new AdapterRvClassifyScreen(getContext(), listWords);
        rvWords.setAdapter(adapterWords);
        // Index 0 is "全部" (all), so the first request sends an empty word-count code.
        adapterWords.setSelect(0);
        rvWords.setFocusable(false);

        LinearLayoutManager managerStatus = new LinearLayoutManager(getContext());
        managerStatus.setOrientation(LinearLayoutManager.HORIZONTAL);
        listStatus.add(new ClassifyScreen("", "全部"));
        listStatus.add(new ClassifyScreen("0", "连载"));
        listStatus.add(new ClassifyScreen("1", "完结"));
        rvStatus.setLayoutManager(managerStatus);
        adapterStatus = new AdapterRvClassifyScreen(getContext(), listStatus);
        rvStatus.setAdapter(adapterStatus);
        // Status defaults to "全部" (all); the other codes are "0" for serialising and "1" for
        // completed.
        adapterStatus.setSelect(0);
        rvStatus.setFocusable(false);

        adapter = new AdapterMore(getContext(), list);
        lv.setAdapter(adapter);
    }

    @Override
    protected void addListener() {
        setClick(tvReload);
        setClick(tvOpenQQ);

        srl.setOnRefreshLoadmoreListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly, because the ListView adapter is built on the
                // same list.
                BookInfo bean = list.get(position);
                // Books without an id are ignored, so no statistics event is sent and no detail
                // screen opens.
                if (!TextUtils.isEmpty(bean.mBookId)) {
                    StatisticsUtils.onEventClickBook(getContext(), bean.mBookId);
                    BookInfoActivity.starActivity(getActivity(), bean.mBookId, "", "1", "", bean.mBookName, "分类");
                }
            }
        });

        // Each of the three filter rows just moves its highlight and calls autoRefresh, which
        // leads to onRefresh and then a fresh first page using all three current selections.
        adapterClassify.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapterClassify.setSelect(position);
                srl.autoRefresh();
            }
        });

        adapterWords.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapterWords.setSelect(position);
                srl.autoRefresh();
            }
        });

        adapterStatus.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapterStatus.setSelect(position);
                srl.autoRefresh();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void mClick(int id) {
        if (id == tvReload.getId()) {
            // When the categories never loaded, this retries that request; otherwise it reloads
            // the book list under the current filters.
            if (listClassify.size() == 0) getData(); else srl.autoRefresh();
        }
        if (id == tvOpenQQ.getId()) {
            ((BaseActivity) getActivity()).toHelp(0);
        }
    }

    @Override
    protected void getData() {
        if (!NetUtils.isConnectNet(getContext())) {
            llNoNet.setVisibility(View.VISIBLE);
            return;
        } else {
            llNoNet.setVisibility(View.GONE);
        }
        // The gender value is "gg" or "mm", as set in newInstance.
        QRMallUtils.category(getActivity(), gender, new QRMallUtils.CategoryCallback() {
            @Override
            public void result(ArrayList<CateGoryData> list) {
                // A null result is treated as empty, which hides the category row and starts no
                // book request.
                if (list == null) list = new ArrayList<>();
                listClassify.clear();
                listClassify.addAll(list);
                if (listClassify.size() > 0) {
                    rv.setVisibility(View.VISIBLE);
                    // Selecting index 0 before autoRefresh matters, because getData(int) reads
                    // getSelClassify() and would throw on an index past the new list.
                    adapterClassify.setSelect(0);
                    srl.autoRefresh();
                } else {
                    rv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * @param type 0:刷新加载 1:加载更多
     */
    private void getData(final int type) {
        // Without categories there is no id to request, so nothing is sent.
        if (listClassify.size() == 0) return;
        // Refresh, or the first call while offset is still -1, starts at 0. Otherwise the offset
        // is the number of books already shown, e.g. 20 after two full pages of 10.
        if (offset == -1 || type == 0) {
            offset = 0;
        } else {
            offset = list.size();
        }

        Map<String, String> map = new HashMap<>();
        map.put("offset", offset + "");
        map.put("count", count + "");
        // Both filter codes are read at request time, so a tap on any filter row is reflected in
        // the next request.
        map.put("wordsType", adapterWords.getSelValue());
        map.put("bookStatus", adapterStatus.getSelValue());

        QRMallUtils.categoryListData(getActivity(), map, adapterClassify.getSelClassify().id, new QRMallUtils.BookListCallback() {
            @Override
            public void result(ArrayList<BookInfo> listData) {
                if (listData == null) listData = new ArrayList<>();

                if (type == 0) {
                    srl.finishRefresh(true);
                    // A refresh turns load-more back on, because an earlier short page may have
                    // turned it off.
                    srl.setEnableLoadmore(true);
                    // The list is cleared only when the response arrives, so the old results stay
                    // visible while the request is running.
                    list.clear();

                    if (listData.size() > 0) {
                        lv.setVisibility(View.VISIBLE);
                        llNone.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.GONE);
                        llNone.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A page shorter than count (e.g. 4 of 10) means no more data: load-more is
                    // disabled and "无更多数据" (no more data) is shown.
                    if (listData.size() < count) {
                        srl.setEnableLoadmore(false);
                        showShort("无更多数据");
                    }
                    srl.finishLoadmore();
                }
                // Refresh results replace the old list, because it was cleared above; load-more
                // results are added after the existing books.
                list.addAll(listData);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        getData(1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Offline, both refresh and load-more indicators are stopped at once and the no-network
        // view is shown.
        if (!NetUtils.isConnectNet(getContext())) {
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh(true);
            srl.finishLoadmore();
            return;
        } else {
            llNoNet.setVisibility(View.GONE);
        }
        getData(0);
        // This ends the refresh indicator after 3000 ms even if no callback arrives, for example
        // when getData(int) returns early because there are no categories.
        srl.finishRefresh(3000);
    }
}
