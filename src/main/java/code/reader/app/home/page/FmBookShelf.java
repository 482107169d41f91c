/*
 * Shows the user's bookshelf as a grid, with a continue-reading banner for the first book and a
 * placeholder when the shelf is empty. getData sets up an empty adapter, then addFindBook either
 * seeds default books into TableBookShelf once or goes straight to querying the shelf. Every query
 * result passes through refreshList, which replaces mHReaderBookInfos and hands it to the adapter.
 * A full query also runs checkBookUpdate, and a reported update triggers a plain queryBookShelf.
 * Grid taps and the banner's read button open a book through requestBookInfo, which fetches fresh
 * details before BookUtils.openBook.
 */
package code.reader.app.home.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.app.AdapterBookShelf;
import code.reader.app.BookShelfUtils;
import code.reader.app.HomeActivity;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.BaseActivity;
import code.reader.common.base.BaseFragment;
import code.reader.common.callback.IDelBook;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableBookShelf;
import code.reader.common.db.TableLastRead;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.BookUtils;
import code.reader.common.utils.PhoneUtils;
import code.reader.pop.PopBookShelfEidt;
import code.reader.search.SearchActivity;

import com.cyvetec.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:书架
 */
public class FmBookShelf extends BaseFragment implements OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Current shelf list, replaced wholesale by each query result in refreshList. The click and
     * long-click handlers read it by position, so it must stay the same list the adapter was last
     * refreshed with.
     */
    private ArrayList<BookInfo> mHReaderBookInfos;
    private AdapterBookShelf adapter;
    private LinearLayout llNoBook;
    private Button btFind;
    private GridView gv;
    private SmartRefreshLayout srl;
    private LinearLayout llSearch;
    private RelativeLayout rlContinue;
    private ImageView img;
    private TextView tvName;
    private TextView tvAuthor;
    /**
     * Book shown in the continue banner. It is set only when the banner is made visible and is not
     * cleared when the banner is hidden, so it can still hold the book from an earlier query.
     */
    private BookInfo lastReadBook;
    private TextView tvDesc;
    private TextView tvRead;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int setView() {
        return R.layout.fm_home;
    }

    /**
     * @描述:初始化参数
     */
    @Override
    protected void init(View parent) {
        // Views are looked up by string name through fView, so each name here must exist in the
        // fm_home layout.
        srl = (SmartRefreshLayout) fView("srl");
        gv = (GridView) fView("gv");

        llNoBook = (LinearLayout) fView("llNoBook");
        btFind = (Button) fView("btFind");
        llSearch = (LinearLayout) fView("llSearch");
        // Placeholder stays hidden until notifyBookShelfAdapter decides from a query result.
        llNoBook.setVisibility(View.GONE);


        rlContinue = (RelativeLayout) fView("rlContinue");
        img = (ImageView) fView("img");
        tvName = (TextView) fView("tvName");
        tvAuthor = (TextView) fView("tvAuthor");
        tvDesc = (TextView) fView("tvDesc");
        tvRead = (TextView) fView("tvRead");
    }

    @Override
    protected void addListener() {
        setClick(btFind);
        setClick(llSearch);
        setClick(tvRead);
        srl.setOnRefreshListener(this);
        gv.setOnItemClickListener(this);
        gv.setOnItemLongClickListener(this);
    }

    @Override
    public void mClick(int id) {
        if (id == btFind.getId()) {
            // The cast requires this fragment to be hosted by HomeActivity; it asks that activity
            // to switch to its page with index 1.
            HomeActivity home = (HomeActivity) getActivity();
            home.changePage(1);
        }
        if (id == llSearch.getId()) {
            // Current clipboard text is passed as the initial search keyword.
            String keyString = PhoneUtils.getClipboardText(getActivity());
            SearchActivity.startActivity(getActivity(), keyString);
        }
        if (id == tvRead.getId()) {
            // Does nothing until refreshList has found a last-read record for the shelf's first
            // book.
            if (lastReadBook != null) {
                requestBookInfo(lastReadBook.mBookId);
            }
        }
    }

    @Override
    protected void getData() {
        // Starts with an empty list so the grid has an adapter before any asynchronous query
        // returns; refreshList later swaps in the queried list.
        mHReaderBookInfos = new ArrayList<>();
        adapter = new AdapterBookShelf(mActivity, mHReaderBookInfos);
        gv.setAdapter(adapter);
        gv.setFocusable(false);
        // The shelf is loaded only after the one-time default-book check decides whether seeding
        // is needed.
        addFindBook();
    }

    //查询书架并检查更新
    public void queryBookShelfAndCheckUpdate() {
        BookShelfUtils.queryBook(mActivity, new BookShelfUtils.QueryBookCallback() {
            @Override
            public void result(ArrayList<BookInfo> list) {
                // The shelf is drawn first, then the update check runs against the list just
                // drawn.
                refreshList(list);
                checkBookUpdate(mHReaderBookInfos);
            }
        });
    }

    private void refreshList(ArrayList<BookInfo> list) {
        mHReaderBookInfos = list;
        notifyBookShelfAdapter(mHReaderBookInfos);
        // On a null or empty shelf the continue banner is hidden.
        if (mHReaderBookInfos != null && mHReaderBookInfos.size() > 0) {
            // Only the first entry is considered. For example, a shelf [A, B] with a last-read
            // record only for B hides the banner.
            if (TableLastRead.query(mHReaderBookInfos.get(0).mBookId) == null) {
                rlContinue.setVisibility(View.GONE);
            } else {
                rlContinue.setVisibility(View.VISIBLE);
                lastReadBook = mHReaderBookInfos.get(0);
                ImgUtils.setBookPic(getContext(), img, lastReadBook);
                tvName.setText(lastReadBook.mBookName);
                tvAuthor.setText(lastReadBook.mBookAuthor);
                tvDesc.setText(lastReadBook.mBookDes);
            }
        } else rlContinue.setVisibility(View.GONE);
    }

    private void notifyBookShelfAdapter(ArrayList<BookInfo> list) {
        // Null and empty both show the placeholder, and the list is still passed to
        // adapter.refresh in either case.
        if (list != null && list.size() > 0) {
            llNoBook.setVisibility(View.GONE);
        } else {
            llNoBook.setVisibility(View.VISIBLE);
        }
        adapter.refresh(list);
    }

    //检查更新
    private void checkBookUpdate(ArrayList<BookInfo> list) {
        BookShelfUtils.checkBookUpdate(mActivity, list, new BookShelfUtils.BookCheckUpdateCallback() {
            @Override
            public void hasupdate() {
                // An update re-reads the shelf without running another update check, so this path
                // does not loop.
                queryBookShelf();
            }
        });
    }

    //查询书架并结束刷新
    public void queryBookShelf() {
        BookShelfUtils.queryBook(mActivity, new BookShelfUtils.QueryBookCallback() {
            @Override
            public void result(ArrayList<BookInfo> list) {
                refreshList(list);
                // Ends a running pull-to-refresh once the shelf is redrawn. The method is also
                // called from onResume and checkBookUpdate, where no refresh may be in progress.
                srl.finishRefresh();
            }
        });
    }

    //添加默认书籍
    private void addFindBook() {
        String findBookString = ReaderConfig.getFindBook();
        // Any non-empty stored flag means seeding already happened, so the shelf is only queried.
        if (!TextUtils.isEmpty(findBookString)) {
            queryBookShelfAndCheckUpdate();
        } else {
            BookShelfUtils.getFindBook(mActivity, new BookShelfUtils.FinBookCallback() {
                @Override
                public void result(ArrayList<BookInfo> list) {
                    // If the fetch returns null or an empty list, the flag stays unset and nothing
                    // is queried here, so a later getData call tries seeding again.
                    if (list != null && list.size() > 0) {
                        ReaderConfig.setFindBook("add");
                        for (BookInfo info : list) {
                            // Books already on the shelf are left untouched, which keeps their
                            // stored times. New ones get both add time and last-open time set to
                            // the same current moment.
                            BookInfo local = TableBookShelf.query(info.mBookId);
                            if (local == null) {
                                info.mAddTime = info.mLastOpenTime = System.currentTimeMillis();
                                TableBookShelf.insert(info);
                            }
                        }
                        queryBookShelfAndCheckUpdate();
                    }
                }
            });
        }
    }


    /** 下拉刷新间隔,防止下拉刷新过渡频繁 */
    private long refreshTime = 0;

    /**
     * Pulls at least 60000 ms apart run the full query with the update check and stamp
     * refreshTime; closer pulls only re-read the shelf. For example, with pulls at t, t+30 s and
     * t+61 s, the second only re-reads and the third checks again. Because refreshTime starts at
     * 0, the first pull always takes the full path.
     */
    private void refreshData() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - refreshTime >= 1000 * 60) {
            refreshTime = nowTime;
            queryBookShelfAndCheckUpdate();
            // queryBookShelfAndCheckUpdate never calls finishRefresh itself, so this delayed
            // finish closes the header after 3000 ms when no update is found.
            srl.finishRefresh(3000);
        } else {
            queryBookShelf();
            srl.finishRefresh(2000);
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shelf on every resume, so changes made while another screen was in front
        // show up.
        queryBookShelf();
        try {
            // Page tracking is keyed by this fragment's toString. Exceptions, such as a null
            // activity, are printed and ignored.
            TCAgent.onPageStart(getActivity().getApplicationContext(), this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // Page end is reported only while the fragment is not hidden.
            if (!isHidden()) {
                TCAgent.onPageEnd(getActivity().getApplicationContext(), this.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter was last refreshed with.
        BookInfo bookInfo = mHReaderBookInfos.get(position);
        requestBookInfo(bookInfo.mBookId);
    }

    /**
     * @描述:获取图书信息
     */
    public void requestBookInfo(String bookId) {
        showProgressDialog("请稍后...");
        Map<String, String> parames = new HashMap<>();
        // Requests with type "1"; the response's "book" field is then parsed into a BookInfo.
        parames.put("type", "1");
        BookStoreUtils.bookInfo(getActivity(), bookId, parames, response -> {
            hideProgressDialog();
            JSONObject obj = null;
            try {
                // An unparseable response shows a toast and stops. The dialog is already hidden
                // before any branch runs.
                obj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            String bookJson = obj.optString("book", "");
            if (TextUtils.isEmpty(response)) {
                Toast.makeText(getActivity(), "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // A null parse result shows the same failure toast instead of opening the book.
            BookInfo mHReaderBookInfo = BookStoreProtocol.parserJson2BookInfoFromInfo(bookJson);
            if (mHReaderBookInfo == null) {
                Toast.makeText(getActivity(), "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            BookUtils.openBook((BaseActivity) getActivity(), mHReaderBookInfo);
        });
        // These run as soon as the request is issued, not inside the callback, so statistics
        // record the tap whether or not the book opens.
        adapter.notifyDataSetChanged();
        StatisticsUtils.onEventReadBook(mActivity, bookId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final BookInfo bookInfo = mHReaderBookInfos.get(position);
        if (bookInfo != null) {
            PopBookShelfEidt popBookShelfEidt = new PopBookShelfEidt(getActivity(), bookInfo,
                    new IDelBook() {
                @Override
                public void delClick() {
                    // Deletion is delegated to BookUtils with this fragment, the book name and the
                    // book id.
                    BookUtils.delBook(FmBookShelf.this, bookInfo.mBookName, bookInfo.mBookId);
                }
            });
            // The edit popup is anchored at the bottom of the "rl" view.
            popBookShelfEidt.showAtLocation((View) fView("rl"), Gravity.BOTTOM, 0, 0);
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }


}
