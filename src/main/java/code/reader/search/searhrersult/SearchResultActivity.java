/*
 * Search result screen that shows a list of books passed in by the caller and lets the user search
 * again. startActivity packs the keyword, list and a flag into the Intent. onCreate binds views,
 * wires listeners, then initData copies the passed list into the list field that AdapterMore
 * renders. A new search through doSearch refills that list, except when exactly one result comes
 * back: getBookInfo then fetches its details and jumps straight to the book detail screen. Tapping
 * a row opens the detail screen for that book.
 */
package code.reader.search.searhrersult;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import code.reader.app.more.AdapterMore;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.BaseActivity;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.search.QRSearchUtils;
import code.reader.widget.CustomListView;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FontView fvBack;
    private FontView fvClose;
    private EditText etSearch;
    private TextView tvSearch;
    private LinearLayout llNone;
    private LinearLayout llCallUs;
    private TextView tvOpenQQ;
    private CustomListView lv;
    private ScrollView sv;
    /**
     * Handed once to AdapterMore in initData, so every update clears and refills this same object
     * in place and then calls notifyDataSetChanged, instead of assigning a new list.
     */
    private ArrayList<BookInfo> list = new ArrayList<>();
    private AdapterMore adapter;
    /**
     * Keyword from the launching Intent. New searches never change it, so row clicks keep
     * reporting and passing on the original keyword.
     */
    private String word;
    private boolean isFromNoChapt;

    /**
     * Convenience overload that launches with isFromNoChapt set to false.
     */
    public static void startActivity(Activity activity, String word, ArrayList<BookInfo> list) {
        startActivity(activity, word, list, false);
    }

    public static void startActivity(Activity activity, String word, ArrayList<BookInfo> list, boolean isFromNoChapt) {
        Intent i = new Intent(activity, SearchResultActivity.class);
        i.putExtra("word", word);
        // The list goes in as a Serializable extra and initData reads it back with
        // getSerializableExtra, so BookInfo must be serializable.
        i.putExtra("list", list);
        i.putExtra("isFromNoChapt", isFromNoChapt);
        activity.startActivity(i);
        // Slide animations are looked up by resource name at runtime and replace the default
        // transition for the activity just started.
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Order matters: initListener attaches to views found in initViews, and initData needs lv
        // to set the adapter.
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        etSearch = (EditText) fView("etSearch");
        fvBack = (FontView) fView("fvBack");
        fvClose = (FontView) fView("fvClose");
        tvSearch = (TextView) fView("tvSearch");
        llNone = (LinearLayout) fView("llNone");
        tvOpenQQ = (TextView) fView("tvOpenQQ");
        lv = (CustomListView) fView("lv");
        sv = (ScrollView) fView("sv");
        llCallUs = (LinearLayout) fView("llCallUs");
        // Prefills the box and puts the cursor at the end. The clear button is shown by hand
        // because the TextWatcher is not attached yet and does not see this setText.
        word = getIntent().getStringExtra("word");
        if (TextUtils.isEmpty(word) == false) {
            etSearch.setText(word);
            etSearch.setSelection(word.length());
            fvClose.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        setClick(fvBack);
        setClick(fvClose);
        setClick(tvSearch);
        setClick(tvOpenQQ);
        setClick(llCallUs);
        lv.setOnItemClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text, so it also hides after
                // fvClose empties the box.
                fvClose.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; other actions return false and keep
                // their default handling. An empty box still consumes the action but starts no
                // search.
                boolean isSolve = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(etSearch.getText()) == false) {
                        doSearch(etSearch.getText().toString().trim());
                    }
                    isSolve = true;
                }
                return isSolve;
            }
        });
    }

    @Override
    protected void mClick(int id) {
        if (id == tvSearch.getId()) {
            if (TextUtils.isEmpty(etSearch.getText()) == false) {
                doSearch(etSearch.getText().toString().trim());
            }
        }
        // The text link and the contact row both open the same help page.
        if (id == tvOpenQQ.getId() || id == llCallUs.getId()) {
            this.toHelp(2);
        }
        if (id == fvClose.getId()) {
            etSearch.setText("");
        }
        if (id == fvBack.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a book id are ignored, and no statistics event is sent for them.
        if (TextUtils.isEmpty(list.get(position).mBookId)) {
            return;
        }
        // Logs the launch keyword rather than the current box text, along with the zero-based row
        // position.
        StatisticsUtils.onEventClickSearchResult(this, list.get(position).mBookId,
                list.get(position).mBookName, word, position, list.get(position).hero);
        try {
            if (isFromNoChapt) {
                if (list.get(position).mBookName != null && list.get(position).mBookName.equals(getIntent().getStringExtra("word"))) {
                    BookInfoActivity.starActivity(SearchResultActivity.this, list.get(position).mBookId, "", "3", word,
                            list.get(position).mBookName, "搜索");
                } else {
                    BookInfoActivity.starActivity(SearchResultActivity.this, list.get(position).mBookId, "", "3", word,
                            list.get(position).mBookName, "搜索");
                }
            } else {
                BookInfoActivity.starActivity(SearchResultActivity.this, list.get(position).mBookId, "", "3", word,
                        list.get(position).mBookName, "搜索");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        setBarColor(fColor("white"), fView("ll"));
        this.isFromNoChapt = getIntent().getBooleanExtra("isFromNoChapt", false);
        // A missing extra leaves list empty, which makes the empty view llNone show below.
        ArrayList<BookInfo> mList = (ArrayList<BookInfo>) getIntent().getSerializableExtra("list");
        if (mList != null) {
            list.clear();
            list.addAll(mList);
        }
        adapter = new AdapterMore(this, list);
        lv.setAdapter(adapter);

        // list is created at declaration and never reassigned, so only its size decides between
        // the results scroll view and llNone.
        if (list != null && list.size() > 0) {
            adapter.notifyDataSetChanged();
            sv.setVisibility(View.VISIBLE);
            llNone.setVisibility(View.GONE);
        } else {
            sv.setVisibility(View.GONE);
            llNone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A progress dialog opens first. Each branch of the callback must close it, either directly or
     * through getBookInfo's callback.
     */
    public void doSearch(String words) {
        showProgressDialog("正在加载");
        QRSearchUtils.search(this,
                words, new QRSearchUtils.SearchCallback() {
                    @Override
                    public void result(ArrayList<BookInfo> mList) {
                        if (mList != null && mList.size() > 0) {
                            // A single result with an id skips the list: a search matching one
                            // book goes straight to its detail screen, and the list keeps its
                            // previous contents.
                            if (mList.size() == 1) {
                                if (!TextUtils.isEmpty(mList.get(0).mBookId)) {
                                    getBookInfo(mList.get(0).mBookId);
                                } else {
                                    // A single result without an id only closes the dialog and
                                    // leaves the current list as it was.
                                    hideProgressDialog();
                                }
                            } else {
                                hideProgressDialog();
                                list.clear();
                                list.addAll(mList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A null or empty result clears the list.
                            hideProgressDialog();
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Visibility is set from the list after the branches above, so on the
                        // single-result path it still reflects the previous results.
                        sv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                        llNone.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    public void getBookInfo(final String bookId) {
        BookStoreUtils.getBookDetailInfo(this,
                bookId, new BookStoreUtils.GetBookInfoCallback() {
                    @Override
                    public void result(String json) {
                        // The dialog is closed before parsing so that every outcome, including
                        // both failure toasts, leaves it closed.
                        hideProgressDialog();
                        if (!TextUtils.isEmpty(json)) {
                            BookInfo book = BookStoreProtocol.parserJson2BookInfoFromSearch(json);
                            if (book == null) {
                                showShort("图书信息失败获取，请稍后重试");
                                return;
                            }
                            if (!TextUtils.isEmpty(bookId)) {
                                // Opens the detail screen with the parsed book's id and name and
                                // the current box text as keyword, unlike onItemClick, which
                                // passes the launch keyword.
                                BookInfoActivity.starActivity(SearchResultActivity.this,
                                        book.mBookId, "", "3",
                                        etSearch.getText().toString().trim(), book.mBookName, "搜索");
                            }
                        } else {
                            showShort("图书信息失败获取，请稍后重试");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
