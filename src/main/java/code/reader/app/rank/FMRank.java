/*
 * One fragment per gender code, showing a two-pane rank screen: lvRank lists rank categories and
 * lvContent lists the books of the chosen category. getData checks connectivity, then asks
 * RankUtils for the rank list; its callback refills listRank and copies the first category's books
 * into listRankContent. Clicking a category swaps the book list, and clicking a book opens its
 * detail page. Both adapters wrap the two list fields directly, so those lists are only cleared
 * and refilled, never replaced.
 */
package code.reader.app.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.bean.RankData;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.base.BaseActivity;
import code.reader.common.base.BaseFragment;
import code.reader.common.utils.NetUtils;
import code.reader.search.AdapterSearchFind;

import java.util.ArrayList;

/**
 * 榜单
 */
public class FMRank extends BaseFragment {
    private String gender;
    private LinearLayout llBody;
    private ListView lvRank, lvRankContent;
    //无网络相关控件
    private LinearLayout llNoNet;
    private TextView tvReload;

    private ArrayList<RankData> listRank = new ArrayList<>();
    private ArrayList<BookInfo> listRankContent = new ArrayList<>();
    private AdapterRank adapterRank;
    private AdapterSearchFind adapterRankContent;

    /**
     * Stores the gender code in the arguments bundle, where onCreate reads it back. Creating the
     * fragment any other way leaves getArguments() null.
     */
    public static FMRank newInstance(String gender) {
        Bundle bundle = new Bundle();
        bundle.putString("gender", gender);
        FMRank fragment = new FMRank();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gender = getArguments().getString("gender");
    }

    @Override
    protected int setView() {
        return fLayoutId("fm_rank");
    }

    @Override
    protected void init(View view) {
        llBody = (LinearLayout) fView("llBody");
        lvRank = (ListView) fView("lvRank");
        lvRankContent = (ListView) fView("lvContent");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");

        adapterRank = new AdapterRank(getContext(), listRank);
        lvRank.setAdapter(adapterRank);
        adapterRankContent = new AdapterSearchFind(getContext(), listRankContent);
        lvRankContent.setAdapter(adapterRankContent);
    }

    @Override
    protected void addListener() {
        setClick(tvReload);
        lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterRank.setSelIndex(position);
                listRankContent.clear();
                // Copies the chosen category's books rather than swapping the list, because
                // adapterRankContent holds this same listRankContent instance.
                listRankContent.addAll(listRank.get(position).books);
                adapterRankContent.notifyDataSetChanged();
            }
        });
        lvRankContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the clicked book's id and name with a fixed source label; the remaining
                // arguments are fixed values.
                BookInfoActivity.starActivity((BaseActivity) getActivity(),
                        listRankContent.get(position).mBookId, "",
                        "1", "", listRankContent.get(position).mBookName, "书城-menu榜单");
            }
        });
    }

    @Override
    public void mClick(int id) {
        if (id == tvReload.getId()) {//重新加载
            getData();
        }
    }

    @Override
    protected void getData() {
        // Without a connection the body is hidden and the no-network view with tvReload is shown.
        // The dialog is closed before returning, since no request is made.
        showProgressDialog(null);
        if (!NetUtils.isConnectNet(getContext())) {//无网络
            llNoNet.setVisibility(View.VISIBLE);
            llBody.setVisibility(View.GONE);
            hideProgressDialog();
            return;
        }
        llNoNet.setVisibility(View.GONE);
        llBody.setVisibility(View.VISIBLE);

        RankUtils.rank(getActivity(), gender, new RankUtils.RankCallback() {
            @Override
            public void result(ArrayList<RankData> rankDatas) {
                hideProgressDialog();
                listRank.clear();
                listRank.addAll(rankDatas);
                // setSelIndex(0) already notifies adapterRank, so only the empty branch needs an
                // explicit notify; with no categories, the book list is emptied too. The callback
                // runs on the UI thread, so touching views here is allowed.
                if (listRank.size() > 0) {
                    adapterRank.setSelIndex(0);

                    listRankContent.clear();
                    listRankContent.addAll(listRank.get(0).books);
                    adapterRankContent.notifyDataSetChanged();
                } else {
                    adapterRank.notifyDataSetChanged();
                    listRankContent.clear();
                    adapterRankContent.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
