/*
 * Shows a book's detail page: cover, author, score, tags, description, first chapter preview and a
 * slide-out chapter list. A pull-to-refresh started in initView calls onRefresh, which fetches
 * book JSON through getBookInfo; the callback's mode then fills the page, opens the reader or adds
 * the book to the shelf. Any action that needs bookInfo before it has loaded calls getBookInfo
 * with a mode that repeats the action once data arrives. The chapter list comes from local storage
 * when present, otherwise from a download tracked in the shared BookDownloadCaches.DOWNLOADINGBOOK
 * collection, and it is filled in place into the same list the adapter holds.
 */
package code.reader.bookInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.bean.BookInfo;
import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.TApplication;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.download.BookDownloadCaches;
import code.reader.common.download.BookDownloadUtils;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.BookUtils;
import code.reader.common.utils.DateUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.pop.PopBookScore;
import code.reader.search.searhrersult.OpenBookActivity;
import code.reader.widget.CustomScrollView;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoActivity extends OpenBookActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Builds the launch intent from the given extras, which initView reads back under the same
     * keys, and starts it with slide-in and slide-out animations looked up by resource name at
     * runtime; a null activity makes the call a no-op.
     */
    public static void starActivity(Activity mActivity, String bookId, String pid, String type, String key, String bookName, String from) {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent(mActivity, BookInfoActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("type", type);
        intent.putExtra("key", key);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("from", from);
        mActivity.startActivity(intent);
        ReaderUtils.overridePendingTransition(
                mActivity,
                ResUtils.getIdByName(mActivity.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(mActivity.getApplicationContext(), "anim", "hreader_push_left_out")
        );
    }

    private DrawerLayout drawerLayout;
    private RelativeLayout rlTitle, rlRead, rlContent;
    private ImageView imgHeader, imgBook, imgBookSlide, imgOpenBook, imgSort;
    private CustomScrollView scrollView;
    private TextView tvBookName, tvAuth, tvStatus, tvScore, tvWords, tvDesc, tvTag1, tvTag2, tvTag3, tvChaptOne, tvChaptContent, tvTitle, tvOpenBook, tvShelf, tvEval, tvChaptCount, tvUpDateTime, tvUpDateTimeTip, tvBookNameSlide, tvAuthorSlide, tvChaptCountSlide, tvSort;
    private FontView fvBack, fvAllDesc;
    private LinearLayout llAddShelf, llNoNet, llChapts;
    private TextView tvReload;
    private SmartRefreshLayout srl;
    private ListView listView;

    /**
     * Only from gets the "" initializer; the others start null, and initView replaces all six with
     * intent extras, so from can still end up null if the extra was never set.
     */
    private String type, bookId, pid, key, bookName, from = "";
    /**
     * Stays null until a getBookInfo response parses; openBook and the add-to-shelf click test it
     * to decide between acting now and fetching first.
     */
    private BookInfo bookInfo;
    private ChapListInfo chapListInfo;

    /**
     * True while the description is expanded to its full line count, false while it is clipped to
     * four lines with an ellipsis.
     */
    boolean isOpen = false;
    /**
     * Holds the description's measured line count after layout in initBookInfo, so expanding can
     * restore the full height; 4 is only the starting value.
     */
    private int lines = 4;
    /**
     * Shared by reference with AdapterChapList, so every refill clears and re-adds into this same
     * instance rather than assigning a new list, then notifies the adapter.
     */
    private List<ChapInfo> list = new ArrayList<>();
    private AdapterChapList adapter;
    /**
     * 0 means chapters in stored order and 1 means reversed; refills re-apply the reversal when it
     * is 1 so a reload keeps the order the user chose.
     */
    private int sortStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info_new);
        initView();
        initListener();
        initData();
        StatisticsUtils.onEventBookInfoShow(this, bookId, bookName, from, "");
    }

    private void initView() {
        fvBack = (FontView) fView("fvBack");
        tvTitle = (TextView) fView("tvTitle");
        scrollView = (CustomScrollView) fView("scrollView");
        srl = (SmartRefreshLayout) fView("srl");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");
        rlTitle = (RelativeLayout) fView("rlTitle");
        llChapts = (LinearLayout) fView("llChapts");
        tvChaptCount = (TextView) fView("tvChaptCount");
        tvUpDateTime = (TextView) fView("tvUpDateTime");
        tvUpDateTimeTip = (TextView) fView("tvUpDateTimeTip");
        imgHeader = (ImageView) fView("imgHeader");
        imgBook = (ImageView) fView("imgBook");
        tvBookName = (TextView) fView("tvBookName");
        tvAuth = (TextView) fView("tvAuth");
        tvStatus = (TextView) fView("tvStatus");
        tvScore = (TextView) fView("tvScore");
        tvWords = (TextView) fView("tvWords");
        rlRead = (RelativeLayout) fView("rlRead");
        llAddShelf = (LinearLayout) fView("llAddShelf");
        tvShelf = (TextView) fView("tvShelf");
        tvEval = (TextView) fView("tvEval");
        rlContent = (RelativeLayout) fView("rlContent");
        tvDesc = (TextView) fView("tvDesc");
        fvAllDesc = (FontView) fView("fvAllDesc");
        tvChaptOne = (TextView) fView("tvChaptOne");
        tvChaptContent = (TextView) fView("tvChaptContent");
        imgOpenBook = (ImageView) fView("imgOpenBook");
        tvOpenBook = (TextView) fView("tvOpenBook");
        tvTag1 = (TextView) fView("tvTag1");
        tvTag2 = (TextView) fView("tvTag2");
        tvTag3 = (TextView) fView("tvTag3");
        drawerLayout = (DrawerLayout) fView("ll");
        imgBookSlide = (ImageView) fView("imgBookSlide");
        tvBookNameSlide = (TextView) fView("tvBookNameSlide");
        tvAuthorSlide = (TextView) fView("tvAuthorSlide");
        tvChaptCountSlide = (TextView) fView("tvChaptCountSlide");
        imgSort = (ImageView) fView("imgSort");
        tvSort = (TextView) fView("tvSort");
        listView = (ListView) fView("listView");
        // Locking closed stops the drawer being opened by swipe, while openDrawer in mClick can
        // still open it when the chapter row is tapped.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(false);

        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        pid = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        key = getIntent().getStringExtra("key");
        from = getIntent().getStringExtra("from");
        tvTitle.setText(bookName);

        setBarColorWithOutMargin(Color.TRANSPARENT, fView("ll"));
        // A book already on the shelf gets no click listener on the add row, so later taps never
        // reach onClick for it.
        if(isExistBookShelf(bookId).equals("1")){
            tvShelf.setText("已在书架");
            llAddShelf.setOnClickListener(null);
        }else{
            tvShelf.setText("加入书架");
            llAddShelf.setOnClickListener(this);
        }
        imgHeader.setFocusable(true);
        imgHeader.setFocusableInTouchMode(true);
        imgHeader.requestFocus();
        // Starts the refresh animation, which leads to onRefresh and the first getBookInfo call
        // with mode -1.
        srl.autoRefresh();
    }

    private void initListener(){
        rlRead.setOnClickListener(this);
        tvEval.setOnClickListener(this);
        tvReload.setOnClickListener(this);
        fvBack.setOnClickListener(this);
        srl.setOnRefreshListener(this);

        setClick(llChapts);
        setClick(tvOpenBook);
        setClick(imgOpenBook);
        setClick(imgSort);
        setClick(tvSort);

        scrollView.setListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void scrollHeight(int yheight) {
                // Fades the title bar in over the first 450 pixels of scrolling; for example,
                // yheight 225 gives 0.5, clamped into 0..1, and an alpha of 127 for both the bar
                // and the title text.
                float percent = (yheight + 0.0f)/450F;
                if(percent > 1) percent = 1;
                if(percent < 0) percent = 0;
                setTitleBarColor(ResUtils.changeAlpha(fColor("primary"), (int)(1 * percent * 255)));
                tvTitle.setTextColor(ResUtils.changeAlpha(Color.WHITE, (int)(1 * percent * 255)));
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Offline, the no-network panel is shown and the spinner stops at once; online, the panel
        // is hidden and the data load starts. The final finishRefresh(3000) schedules an end to
        // the spinner three seconds later in either case.
        if(!NetUtils.isConnectNet(this)){
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh();
        }else{
            llNoNet.setVisibility(View.GONE);
            getBookInfo(-1, null);
        }
        srl.finishRefresh(3000);
    }

    @Override
    protected void mClick(int id) {
        // Clicks on views registered with setClick arrive here by id; each check is a separate if,
        // so a single id can match only its own block.
        if (id == llChapts.getId()){
            if(!drawerLayout.isDrawerOpen(Gravity.START)){
                drawerLayout.openDrawer(Gravity.START);
            }
        }
        if(id == imgSort.getId() || id == tvSort.getId()){
            // An empty chapter list cannot be reordered, so the user gets a toast and the sort
            // label is left unchanged.
            if((list == null) || (list.size() == 0)){
                Toast.makeText(this, "章节信息有误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The label and icon are set for the state being entered, then the flag flips and the
            // list is reversed in place; for example, chapters 1,2,3 at status 0 become 3,2,1 at
            // status 1, and a second tap restores 1,2,3 at status 0.
            if(sortStatus == 0){
                imgSort.setImageResource(R.drawable.icon_sort_dx);
                tvSort.setText("倒序");
            }else{
                imgSort.setImageResource(R.drawable.icon_sort_sx);
                tvSort.setText("顺序");
            }
            sortStatus = (sortStatus + 1) % 2;
            Collections.reverse(list);
            adapter.notifyDataSetChanged();
        }

        if(id == tvOpenBook.getId() || id == imgOpenBook.getId()){
            openBook(null);
        }

        // Only reached after initBookInfo has measured more than four lines and registered tvDesc
        // for clicks; a collapsed text expands to the measured count, and an expanded one clips
        // back to four with an ellipsis.
        if(id == tvDesc.getId()){
            if(isOpen){
                isOpen = false;
                tvDesc.setLines(4);
                tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                fvAllDesc.setVisibility(View.VISIBLE);
            }else{
                isOpen = true;
                tvDesc.setLines(lines);
                fvAllDesc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == fvBack.getId()) finish();
        if(v.getId() == tvReload.getId()) srl.autoRefresh();
        if(v.getId() == rlRead.getId()) openBook(null);
        // Without bookInfo, mode 1 fetches it and the callback calls this method again with
        // llAddShelf, so the else branch adds the book and removes the listener to prevent a
        // second add.
        if(v.getId() == llAddShelf.getId())
            if(bookInfo == null)
                getBookInfo(1, null);
            else{
                add_booktoshelf(bookInfo);
                tvShelf.setText("已在书架");
                tvShelf.setTextColor(fColor("per54Black"));
                llAddShelf.setOnClickListener(null);
            }
        // The score popup is given bookInfo as it stands, which is null if the info request has
        // not completed yet.
        if(v.getId() == tvEval.getId()) new PopBookScore(this, bookInfo).showAtLocation((View) fView("ll"), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A null dto opens the book at its default position; otherwise the reader opens at dto's
     * chapter and offset. If the info is not loaded yet, mode 0 fetches it and the callback
     * performs the same open.
     */
    public void openBook(ChaptChangDto dto){
        if(bookInfo == null){
            getBookInfo(0, dto);
        }else{
            if(dto == null) BookUtils.openBook(this, bookInfo);
            else BookUtils.openBook(this, bookInfo, dto.chapt, dto.offset);
        }
    }

    /**
     * The from argument picks what happens after a successful parse: -1 fills the page, 0 opens
     * the reader with dto, and 1 replays the add-to-shelf click. It shadows the field of the same
     * name. Type is always sent, pid is added only for type "2" and key only for type "3".
     */
    public void getBookInfo(final int from, final ChaptChangDto dto){
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        if(type.equals("2")) params.put("pid", pid);
        if(type.equals("3")) params.put("key", key);
        BookStoreUtils.bookInfo(this, bookId, params, new BookStoreUtils.GetBookInfoCallback() {
            @Override
            public void result(String response) {
                // The spinner and progress dialog are stopped before parsing, so every exit path
                // below, failures included, leaves them closed.
                srl.finishRefresh();
                hideProgressDialog();
                JSONObject data;
                try {
                    // A body that is not valid JSON ends here with a toast, and bookInfo keeps its
                    // previous value.
                    data = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BookInfoActivity.this, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                String book = data.optString("book", "");
                if (!TextUtils.isEmpty(response)) {
                    // Only the nested "book" string is parsed; a missing key gives "" through
                    // optString, and a null result from the parser is treated as a failed load.
                    bookInfo = BookStoreProtocol.parserJson2BookInfoFromInfo(book);
                    if (bookInfo == null) {
                        Toast.makeText(BookInfoActivity.this, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (from == -1) initBookInfo();
                    else if (from == 0) {
                        if (dto == null) BookUtils.openBook(BookInfoActivity.this, bookInfo);
                        else BookUtils.openBook(BookInfoActivity.this, bookInfo, dto.chapt, dto.offset);
                    } else if (from == 1) {
                        onClick(llAddShelf);
                    }
                } else {
                    Toast.makeText(BookInfoActivity.this, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initBookInfo() {
        tvBookName.setText(bookInfo.mBookName);
        tvBookNameSlide.setText(bookInfo.mBookName);
        tvAuth.setText(bookInfo.mBookAuthor);
        tvAuthorSlide.setText("作者：" + bookInfo.mBookAuthor);
        tvStatus.setText(bookInfo.bookStatus);
        tvWords.setText(bookInfo.words);
        tvChaptCount.setText("共" + bookInfo.chaptCount + "章");
        tvChaptCountSlide.setText("共" + bookInfo.chaptCount + "章");

        // The update time is shown only when one is present and the status text does not contain
        // the completed marker; the value from getTime is divided by 1000 before formatting.
        if(!TextUtils.isEmpty(bookInfo.updateTime) && !bookInfo.bookStatus.contains("完结")){
            tvUpDateTime.setVisibility(View.VISIBLE);
            tvUpDateTimeTip.setVisibility(View.VISIBLE);
            tvUpDateTime.setText(DateUtils.getTimeStrFromSS(DateUtils.getTime(bookInfo.updateTime)/1000));
        }

        // With no score or the text "none", the shown score depends on the current millisecond
        // count: 8 when it divides by 3 with no remainder and 9 otherwise. A value that fails to
        // parse as a float also shows 9, and a parsed one is shown as a float, so "8" displays as
        // "8.0".
        if(TextUtils.isEmpty(bookInfo.score) || (bookInfo.score.equalsIgnoreCase("none"))) {
            if(System.currentTimeMillis() % 3 == 0) {
                tvScore.setText("" + 8);
            }

            else if(System.currentTimeMillis() % 3 == 1) {
                tvScore.setText("" + 9);
            }

            else {
                tvScore.setText("" + 9);
            }
        }else{
            try{
                float scores = Float.parseFloat(bookInfo.score);
                tvScore.setText("" + scores);
            }catch (Exception e){
                tvScore.setText("" + 9);
            }
        }

        // If the blurred header fails to load and throws, a flat grey background takes its place
        // so the header is not left blank.
        try {
            ImgUtils.setBookPicBlur(this, imgHeader, bookInfo);
        } catch (Exception e) {
            e.printStackTrace();
            imgHeader.setBackgroundColor(Color.parseColor("#898989"));

        }
        ImgUtils.setBookPic(this, imgBook, bookInfo);
        ImgUtils.setBookPic(this, imgBookSlide, bookInfo);

        tvDesc.setText(bookInfo.mBookDes);
        // The line count is only valid after layout, so it is read in a posted runnable; a
        // seven-line description stores lines=7, becomes clickable and is clipped to four, while
        // four or fewer lines hide the expand icon and leave tvDesc unregistered.
        tvDesc.post(new Runnable() {
            @Override
            public void run() {
                lines = tvDesc.getLineCount();
                if(lines > 4){
                    setClick(tvDesc);
                    isOpen = false;
                    tvDesc.setLines(4);
                    tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                    fvAllDesc.setVisibility(View.VISIBLE);
                }else{
                    fvAllDesc.setVisibility(View.GONE);
                }
            }
        });

        if(!TextUtils.isEmpty(bookInfo.tag)){
            // At most the first three comma-separated tags are shown. The final else covers an
            // empty split result: for example, a tag string of "," splits to zero elements because
            // Java drops trailing empty strings.
            String[] tags = bookInfo.tag.split(",");
            if(tags.length == 1){
                tvTag1.setVisibility(View.VISIBLE);
                tvTag2.setVisibility(View.GONE);
                tvTag3.setVisibility(View.GONE);
                tvTag1.setText(tags[0]);
            }else if(tags.length == 2){
                tvTag1.setVisibility(View.VISIBLE);
                tvTag2.setVisibility(View.VISIBLE);
                tvTag3.setVisibility(View.GONE);
                tvTag1.setText(tags[0]);
                tvTag2.setText(tags[1]);
            }else if(tags.length >= 3){
                tvTag1.setVisibility(View.VISIBLE);
                tvTag2.setVisibility(View.VISIBLE);
                tvTag3.setVisibility(View.VISIBLE);
                tvTag1.setText(tags[0]);
                tvTag2.setText(tags[1]);
                tvTag3.setText(tags[2]);
            }else{
                tvTag1.setVisibility(View.GONE);
                tvTag2.setVisibility(View.GONE);
                tvTag3.setVisibility(View.GONE);
            }
        }else{
            tvTag1.setVisibility(View.GONE);
            tvTag2.setVisibility(View.GONE);
            tvTag3.setVisibility(View.GONE);
        }

        // The preview block is hidden as a whole when there is no first-chapter text, even if a
        // chapter name is present.
        if(TextUtils.isEmpty(bookInfo.firstChapterContent)){
            tvChaptOne.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
        }else{
            tvChaptOne.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.VISIBLE);
            tvChaptOne.setText(bookInfo.firstChapterName);
            tvChaptContent.setText(bookInfo.firstChapterContent);
        }

        // A new adapter and item listener are installed on each call, so a later refresh with mode
        // -1 replaces the earlier ones but keeps the same list.
        adapter = new AdapterChapList(BookInfoActivity.this, bookId, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list in its current order, so after reversal it still
                // resolves to the chapter the row shows.
                int chaptId = list.get(position).getChapId();
                ChaptChangDto dto = new ChaptChangDto();
                dto.chapt = chaptId;
                openBook(dto);
            }
        });

        // A chapter list already stored for the book is used directly; only when none is found
        // does downloadChapList go to the network.
        chapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(bookId);
        if (chapListInfo != null) {
            list.clear();
            list.addAll(chapListInfo.getChapterinfos());
            if (list != null && !list.isEmpty()) {
                if (sortStatus == 1) Collections.reverse(list);
                adapter.notifyDataSetChanged();
            }
        } else {
            downloadChapList();
        }
    }

    public void setTitleBarColor(int res){
        rlTitle.setBackgroundColor(res);
    }

    private void downloadChapList() {
        if (NetUtils.isConnectNet(TApplication.mContext)) {
            // Nothing is started when ten or more books are already in the shared downloading
            // collection or this book is among them; otherwise the id is added before the request
            // and removed again in DownloadChapList.result, so each book has at most one download
            // from this screen at a time.
            if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) {
                hideProgressDialog();
                ViewUtils.toast(this, "正在下载，请稍等...", Toast.LENGTH_SHORT);
            } else {
                if (BookDownloadCaches.DOWNLOADINGBOOK.contains(bookId)) {
                    hideProgressDialog();
                    ViewUtils.toast(this, "正在下载，请稍等...", Toast.LENGTH_SHORT);
                } else {
                    BookDownloadCaches.DOWNLOADINGBOOK.add(bookId);
                    BookDownloadUtils.downloadChapList(this, bookInfo, true, new DownloadChapList(bookId, 1, 0));
                }
            }
        } else {
            hideProgressDialog();
            ViewUtils.toast(this, "网络异常，请检查网络是否连接", Toast.LENGTH_SHORT);
        }
    }

    private void initData() {
    }

    /**
     * Receives the download outcome: status 1 is success, 0 is failure, and 2 hands off to noChapt
     * or noChaptAgain depending on isFromNoChapt. Every status first removes the book id from the
     * downloading collection so a later attempt is not blocked.
     */
    private class DownloadChapList implements BookDownloadUtils.DownloadChapListCallback {
        private String mBookId;

        public DownloadChapList(String mBookId, int from, int downloadfrom) {
            this.mBookId = mBookId;
        }

        @Override
        public void result(int status) {
            BookDownloadCaches.DOWNLOADINGBOOK.remove(mBookId);
            if (status == 1) {
                // The list is read back from storage only if none is cached; hasBookChapList then
                // decides whether it is usable, and an unusable result deletes the stored file and
                // shows a toast, the same as a failed download.
                if (chapListInfo == null)
                    chapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(mBookId);
                if (HReaderBookInfoUtils.hasBookChapList(chapListInfo)) {
                    hideProgressDialog();
                    list.clear();
                    // Null or empty chapter data leaves the list cleared, and the adapter is still
                    // notified so the drawer shows no rows instead of stale ones.
                    if ((chapListInfo.getChapterinfos() != null) && (chapListInfo.getChapterinfos().size() > 0)){
                        list.addAll(chapListInfo.getChapterinfos());
                    }
                    if(sortStatus == 1) Collections.reverse(list);
                    adapter.notifyDataSetChanged();
                } else {
                    hideProgressDialog();
                    HReaderBookInfoUtils.deleteChapListFile(mBookId);
                    Toast.makeText(BookInfoActivity.this, "章节列表获取失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else if (status == 0) {//失败
                hideProgressDialog();
                // Deleting the stored file after a failure means the next initBookInfo finds no
                // local list and tries the download again.
                HReaderBookInfoUtils.deleteChapListFile(mBookId);
                Toast.makeText(BookInfoActivity.this, "章节列表获取失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (status == 2) {
                hideProgressDialog();
                if (isFromNoChapt)
                    noChaptAgain();
                else
                    noChapt(bookInfo.mBookName);
            }
        }
    }
}
