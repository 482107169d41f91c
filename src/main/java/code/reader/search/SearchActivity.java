/*
 * Runs the book search screen: it shows hot keywords and a list of found books, offers keyword
 * suggestions while the user types, and starts a search on submit. Typing is debounced through a
 * java.util.Timer that shares curTime with the text watcher, and only after a pause does autoWord
 * ask QRSearchUtils for suggestions. Every search goes through search(), which opens the detail
 * page via getBookInfo when exactly one book comes back and the result page otherwise. On each
 * resume a one-second timer copies the clipboard text into the search box, and onPause disposes of
 * that timer.
 */
package code.reader.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import code.reader.app.BookShelfUtils;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.BaseActivity;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.rx.schedulers.SchedulerProvider;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.search.searhrersult.SearchResultActivity;
import code.reader.widget.CustomGridView;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {

    private EditText etSearch;          // 搜索框
    private FontView fvBack;
    private FontView fvClose;
    private TextView tvSearch;
    private CustomGridView gvHot;
    private ListView lvFind;
    private ListView lvAutoWord;
    /**
     * listHot, listAutoWord and listFind are the same list objects handed to their adapters in
     * initData; each update clears and refills them in place and then calls notifyDataSetChanged,
     * so the adapters never need to be rebuilt.
     */
    private ArrayList<String> listHot = new ArrayList<>();
    private AdapterHot adapterHot;
    /**
     * 联想关键词
     */
    private ArrayList<String> listAutoWord = new ArrayList<>();
    private AdapterAutoWord adapterAutoWord;
    // 查找的图书
    private ArrayList<BookInfo> listFind = new ArrayList<>();
    private AdapterSearchFind adapterFind;

    /**
     * 设置定时器对象
     */
    private Timer timer;
    /**
     * 设置定时器执行任务
     */
    private TimerTask task;
    /**
     * Milliseconds used twice: as the largest gap between two edits that still counts as
     * continuous typing, and as the wait before the suggestion lookup runs.
     */
    private int delay = 500;
    /**
     * false 禁止联想搜索
     */
    private boolean isAuto = true;
    /**
     * Time of the last edit that restarted the timer, or 0 when no lookup is pending; it is
     * volatile because the TimerTask resets it on the Timer's own thread while afterTextChanged
     * reads it on the UI thread.
     */
    private volatile long curTime = 0;
    /**
     * Handle to the delayed clipboard read started in onResume, kept so onPause can dispose of it.
     */
    private Disposable clipboardTimer;

    /**
     * show the activity in your activity.<br>
     * 要启动该activity调用作用的活动里调用该方法就可以了
     */
    public static void startActivity(Activity act, String str) {

        // The "word" extra is read back in initData and put into the search box, which also starts
        // the suggestion timer through the text watcher.
        Intent intent = new Intent(act, SearchActivity.class);
        intent.putExtra("word", str);
        act.startActivity(intent);
        ReaderUtils.overridePendingTransition(act,
                ResUtils.getIdByName(act.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(act.getApplicationContext(), "anim", "hreader_push_left_out"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The order matters: listeners need the views found by initViews, and initData creates
        // adapterAutoWord, which the close-button handler uses.
        initViews();
        initListener();
        initData();

    }

    /**
     * initialize views from xml <br>
     * 从xml中初始化控件
     */
    private void initViews() {

        fvBack = (FontView) fView("fvBack");
        tvSearch = (TextView) fView("tvSearch");
        fvClose = (FontView) fView("fvClose");
        etSearch = (EditText) fView("etSearch");
        gvHot = (CustomGridView) fView("gvHot");
        lvFind = (ListView) fView("lvFind");
        lvAutoWord = (ListView) fView("lvAutoWord");
    }

    /**
     * initialize the listener. <br>
     * 初始化监听
     */
    private void initListener() {

        setClick(fvBack);
        setClick(tvSearch);
        setClick(fvClose);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every setText in this class also lands here, so filling the box from code shows the
            // close button and can schedule a suggestion lookup like typing does.
            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0 ? true : false) {
                    fvClose.setVisibility(View.VISIBLE);
                } else {
                    fvClose.setVisibility(View.GONE);
                }

                // An empty box cancels any pending lookup and resets curTime to 0.
                if (s.length() == 0 || TextUtils.isEmpty(s)) {
                    stopTimer();

                } else {
                    // When isAuto is false, that one change is skipped for suggestions and the
                    // flag is set back to true, so later edits are handled normally.
                    if (!isAuto) {
                        isAuto = true;
                        // 选择联想推荐关键词，不查询
                        stopTimer();
                        return;
                    }

                    // Example: 'a' at t=0 (curTime 0) sets curTime=0 and schedules a lookup at
                    // 500; 'b' at 300 is within 500, so curTime=300 and the lookup moves to 800,
                    // where the task runs autoWord("ab") and resets curTime. An edit arriving 500
                    // ms or more after curTime cancels the timer instead, and the next edit starts
                    // a new cycle.
                    if (curTime == 0
                            || System.currentTimeMillis() - curTime < delay) {
                        // 第一次输入或者两次输入间隔小于规定时间
                        curTime = System.currentTimeMillis();
                        startTimer();
                    } else {
                        stopTimer();
                    }

                }
            }
        });

        // Only the keyboard's search action is consumed; other actions return false so the default
        // handling still runs, and an empty box does nothing.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(etSearch.getText())) {
                        search(etSearch.getText().toString().trim(), false, false, false);
                    }
                    return true;
                }
                return false;
            }
        });

        // 联想关键词
        lvAutoWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                etSearch.setText(listAutoWord.get(position));
                etSearch.setSelection(etSearch.getText().length());
                // setText just above scheduled a lookup through the watcher, and this cancels it
                // so choosing a suggestion does not fetch suggestions again.
                stopTimer();
                search(listAutoWord.get(position), false, true, false);

            }
        });

        // 查找的图书
        lvFind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped item's own id and name are passed straight to the detail page, with
                // "3" and "搜索" as the source values.
                BookInfoActivity.starActivity(SearchActivity.this, listFind.get(position).mBookId, "", "3", "", listFind.get(position).mBookName, "搜索");
            }
        });

        // 热门搜索关键词
        gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                etSearch.setText(listHot.get(position));
                etSearch.setSelection(etSearch.getText().length());
                stopTimer();
                // Same setText-then-stop pattern as the suggestion click, but the search is tagged
                // as a hot-word search for statistics.
                search(listHot.get(position), false, false, true);

            }
        });
    }


    @Override
    public void onResume() {

        super.onResume();
        try {
            // 1s后读取剪切板内容填入搜索框
            clipboardTimer = Observable.timer(1000, TimeUnit.MILLISECONDS).compose(SchedulerProvider.getInstance()
                    .applySchedulers()).subscribe(resultData -> {
                String text = PhoneUtils.getClipboardText(SearchActivity.this);
                etSearch.setText(text);
                etSearch.setSelection(text.length());
            });
            // Marks the page start for analytics, using this instance's toString as the page name.
            TCAgent.onPageStart(getApplicationContext(), this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The clipboard read waits for the page; onResume starts it again.
        if (clipboardTimer != null) clipboardTimer.dispose();
    }

    @Override
    public void mClick(int id) {

        // These checks are separate ifs rather than else-ifs, so each click id is compared against
        // all three buttons.
        if (id == tvSearch.getId()
                && !TextUtils.isEmpty(etSearch.getText())) {

            search(etSearch.getText().toString().trim(), false, false, false);
        }

        if (id == fvBack.getId()) {

            finish();
        }

        if (id == fvClose.getId()) {

            // Clearing the text fires the watcher, which hides the close button and cancels the
            // pending lookup; the lines after it also empty and hide the suggestion list.
            etSearch.setText("");
            lvAutoWord.setVisibility(View.GONE);
            listAutoWord.clear();
            adapterAutoWord.notifyDataSetChanged();

        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        setBarColor(fColor("white"), fView("ll"));

        // 配置搜索页面
        adapterHot = new AdapterHot(this, listHot);
        gvHot.setAdapter(adapterHot);
        adapterFind = new AdapterSearchFind(this, listFind);
        lvFind.setAdapter(adapterFind);
        findBook();
        adapterAutoWord = new AdapterAutoWord(this, listAutoWord);
        lvAutoWord.setAdapter(adapterAutoWord);

        hotKey();
        // Runs after the adapters exist, because setText triggers the watcher and its suggestion
        // flow.
        String word = getIntent().getStringExtra("word");
        if (!TextUtils.isEmpty(word)) {
            etSearch.setText(word);
            etSearch.setSelection(word.length());
        }

    }

    /**
     * 按关键词搜索图书
     */
    private void search(final String s, final boolean isHistory, final boolean isrecommend, final boolean isHotWord) {

        // The flags only tag where the query came from: a typed or keyboard search passes all
        // false, a suggestion click sets isrecommend, and a hot-word click sets isHotWord.
        StatisticsUtils.onEventSearch(this, s, isHistory, isrecommend, isHotWord);
        showProgressDialog("正在加载");
        QRSearchUtils.search(SearchActivity.this, s, result -> {

            if (result != null && result.size() > 0) {
                // With one result the progress dialog stays open on purpose; getBookInfo hides it
                // when the detail request answers, and a result without a book id just hides it.
                if (result.size() == 1) {
                    // 当只搜索到一本图书时，直接跳到详情页面上
                    if (!TextUtils.isEmpty(result.get(0).mBookId)) {
                        StatisticsUtils.onEventClickSearchResult(SearchActivity.this, result.get(0).mBookId, result.get(0).mBookName, s, 0, result.get(0).hero);
                        getBookInfo(result.get(0).mBookId);
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    hideProgressDialog();
                    // 跳到搜索结果页面
                    SearchResultActivity.startActivity(SearchActivity.this, s, result);
                }
            } else {
                // Null or empty results still open the result page, passing null as the list.
                hideProgressDialog();
                SearchResultActivity.startActivity(SearchActivity.this, s, null);
            }

            // Logged after navigation has begun, with a null result counted as 0 books.
            StatisticsUtils.onEventSearchResult(SearchActivity.this, s, isHistory, isrecommend, isHotWord, result == null ? 0 : result.size());
        });
    }

    /**
     * 获取图书详情信息
     *
     * @param bookId 图书ID
     */
    public void getBookInfo(final String bookId) {

        // The dialog is hidden first, so every path below, whether success or error, leaves it
        // closed.
        BookStoreUtils.getBookDetailInfo(SearchActivity.this, bookId, json -> {

            hideProgressDialog();
            if (!TextUtils.isEmpty(json)) {
                // An empty reply and a reply that cannot be parsed both end in the same retry
                // toast.
                BookInfo bookInfo = BookStoreProtocol.parserJson2BookInfoFromSearch(json);
                if (bookInfo == null) {
                    showShort("图书信息失败获取，请稍后重试");
                    return;
                }
                if (!TextUtils.isEmpty(bookId)) {
                    // The current search box text goes to the detail page as the keyword, together
                    // with the parsed book's id and name.
                    BookInfoActivity.starActivity(SearchActivity.this, bookInfo.mBookId, "", "3", etSearch.getText().toString().trim(), bookInfo.mBookName, "搜索");
                }
            } else {
                showShort("图书信息失败获取，请稍后重试");
            }
        });

    }


    /**
     * 联想关键词
     */
    private void autoWord(String word) {

        // Without a network connection, no request is made and the suggestion list keeps its
        // current state.
        if (NetUtils.isConnectNet(getApplicationContext())) {
            QRSearchUtils.autoWord(SearchActivity.this, word, result -> {
                if (result != null
                        && result.size() > 0) {
                    e("autoWord = " + result.toString());
                    lvAutoWord.setVisibility(View.VISIBLE);
                    listAutoWord.clear();
                    listAutoWord.addAll(result);
                    adapterAutoWord.notifyDataSetChanged();
                } else {
                    // An empty reply only hides the list; listAutoWord keeps its old entries until
                    // the next non-empty reply.
                    lvAutoWord.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * <p>
     * 热门搜索关键词<br>
     */
    private void hotKey() {

        // Runs in parallel with findBook, and each callback hides the progress dialog when it
        // answers; an empty reply leaves the hot list as it was.
        showProgressDialog("正在加载");
        QRSearchUtils.hotSearch(SearchActivity.this, result -> {

            hideProgressDialog();
            if (result != null
                    && result.size() > 0) {
                listHot.clear();
                listHot.addAll(result);
                adapterHot.notifyDataSetChanged();
            }

        });
    }

    /**
     * 查找的图书
     */
    private void findBook() {

        showProgressDialog("正在加载");
        // Fills the found-book list shown before any search; an empty or null reply keeps the list
        // unchanged.
        BookShelfUtils.getFindBook(SearchActivity.this, result -> {

            hideProgressDialog();
            if (result != null && result.size() > 0) {
                listFind.clear();
                listFind.addAll(result);
                adapterFind.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onBackPressed() {

        // While suggestions are showing, the first back press only closes and clears them, and the
        // second one leaves the page.
        if (lvAutoWord.getVisibility() == View.VISIBLE) {
            lvAutoWord.setVisibility(View.GONE);
            listAutoWord.clear();
            adapterAutoWord.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cancels a pending lookup so the task cannot run against a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

    }


    // 联想关键词定时器相关操作
    private void startTimer() {

        // Cancels any earlier timer and task so at most one lookup is pending; a cancelled Timer
        // cannot take new tasks, so a new Timer is created each time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        //建立一个Java定时器
        timer = new Timer();
        //创建任务：启动联想搜索
        task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's thread; resetting curTime first makes the next edit start a
                // fresh debounce cycle.
                curTime = 0;
                // 联想查询
                autoWord(etSearch.getText().toString().trim());

            }
        };

        // A single run, delay milliseconds after the last restart.
        timer.schedule(task, delay);
    }

    // 关闭定时器
    private void stopTimer() {

        // Resets curTime as well, so the next non-empty edit counts as a first input and schedules
        // a lookup.
        curTime = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

}
