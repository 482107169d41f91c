/*
 * Screen shown when the reader reaches the end of a book. It tells the user whether the book is
 * still being serialized or is finished, and recommends another book fetched through
 * BookStoreUtils. getBookInfo's type argument decides whether the recommendation is only displayed
 * (-1, via initBookInfo) or opened at once and added to the shelf. The parsed book is kept in a
 * field used by the read button and the shelf insertion. The mall button broadcasts a page switch
 * and returns RESULT_OK to the caller.
 */
package code.reader.readOver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.BaseActivity;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableBookShelf;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.BookUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;

public class ReadOverActivity extends BaseActivity {

    private TextView mTvTitle;
    private LinearLayout mLLBack;
    /**
     * Status text passed in by startActivity; it chooses which two message lines are shown.
     */
    private String bookStatus;
    /**
     * Set to the parse result of every non-empty response, so a failed parse leaves it null.
     */
    private BookInfo bookInfo;
    private TextView tvStatus;
    private TextView tvStatus1;
    private TextView tvToMall;
    private TextView tvChange;
    private TextView tvScore;
    private ImageView imgBook;
    private TextView tvBookName;
    private TextView tvAuth;
    private TextView tvWordsStatus;
    private TextView tvChaptOne;
    private TextView tvChaptContent;
    private TextView tvRead;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_read_over"));

        // Views are looked up first because the listener setup and initData use these fields.
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        mLLBack = (LinearLayout) fView("hreader_ll_back");
        mTvTitle = (TextView) fView("hreader_tv_title");
        tvStatus = (TextView) fView("tvStatus");
        tvStatus1 = (TextView) fView("tvStatus1");
        tvToMall = (TextView) fView("tvToMall");
        tvChange = (TextView) fView("tvChange");
        imgBook = (ImageView) fView("imgBook");
        tvScore = (TextView) fView("tvScore");
        tvBookName = (TextView) fView("tvBookName");
        tvAuth = (TextView) fView("tvAuth");
        tvWordsStatus = (TextView) fView("tvWordsStatus");
        tvChaptOne = (TextView) fView("tvChaptOne");
        tvChaptContent = (TextView) fView("tvChaptContent");
        tvRead = (TextView) fView("tvRead");
    }

    private void initListener() {
        setClick(mLLBack);
        setClick(tvToMall);
        setClick(tvChange);
        setClick(tvRead);
    }

    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));
        mTvTitle.setVisibility(View.GONE);
        bookStatus = getIntent().getStringExtra("bookStatus");
        // Any status other than the serialized text is treated as a finished book.
        if (bookStatus.equals("连载")) {
            tvStatus.setText("作者努力更新中...");
            tvStatus1.setText("明日再来看看");
        } else {
            tvStatus.setText("全书完");
            tvStatus1.setText("90%的人看了下面这本书");
        }

        getBookInfo(-1);
    }


    @Override
    protected void mClick(int id) {
        if (id == mLLBack.getId()) {
            finish();
        }
        if (id == tvChange.getId()) getBookInfo(-1);
        if (id == tvToMall.getId()) {
            // The action name is built from this app's package name, and pageIndex 1 travels with
            // it to whichever receiver listens. RESULT_OK lets the caller of
            // startActivityForResult react.
            Intent intent = new Intent(getPackageName() + "BookShelfChangePage");
            intent.putExtra("pageIndex", 1);
            sendBroadcast(intent);

            setResult(RESULT_OK);
            finish();
        }
        if (id == tvRead.getId()) {
            // If no recommendation is loaded yet, one is fetched with type 1, so it is opened and
            // shelved as soon as it arrives.
            if (bookInfo == null) {
                getBookInfo(1);
            } else {
                BookUtils.openBook(this, bookInfo);
                add_booktoshelf(bookInfo);
            }
        }
    }


    public void getBookInfo(int type) {
        showProgressDialog(null);
        BookStoreUtils.bookInfoCommend(this, type, new BookStoreUtils.GetBookInfoCallback() {
            @Override
            public void result(String json) {
                // The progress dialog is hidden before the response is checked, so every outcome
                // closes it.
                hideProgressDialog();
                if (!TextUtils.isEmpty(json)) {
                    bookInfo = BookStoreProtocol.parserJson2BookInfoFromInfo(json);
                    if (null == bookInfo) {
                        Toast.makeText(ReadOverActivity.this, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Type -1 only fills the views. Any other type opens the book and adds it to
                    // the shelf, matching the read button.
                    if (type == -1) {
                        initBookInfo();
                    } else {
                        BookUtils.openBook(ReadOverActivity.this, bookInfo);
                        add_booktoshelf(bookInfo);
                    }

                } else {
                    Toast.makeText(ReadOverActivity.this, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initBookInfo() {
        tvBookName.setText(bookInfo.mBookName);
        tvAuth.setText(bookInfo.mBookAuthor);
        if (TextUtils.isEmpty(bookInfo.categoryName)) {
            // Without a category the line reads "status | words". With one, category X, status Y
            // and words Z give "X|Y | Z".
            tvWordsStatus.setText(bookInfo.bookStatus + " | " + bookInfo.words);
        } else {
            tvWordsStatus.setText(bookInfo.categoryName + "|" + bookInfo.bookStatus + " | " + bookInfo.words);
        }

        if (TextUtils.isEmpty(bookInfo.score)) {
            // When the book has no score, the shown score comes from the clock: 8 when the
            // millisecond count is a multiple of 3, otherwise 9.
            if (System.currentTimeMillis() % 3 == 0) {
                tvScore.setText("8分");
            } else if (System.currentTimeMillis() % 3 == 1) {
                tvScore.setText("9分");
            } else {
                tvScore.setText("9分");
            }

        } else {
            tvScore.setText(bookInfo.score + "分");
        }
        ImgUtils.setBookPic(ReadOverActivity.this, imgBook, bookInfo);

        // The first-chapter preview is shown only when it has content; otherwise both its title
        // and body are hidden.
        if (TextUtils.isEmpty(bookInfo.firstChapterContent)) {
            tvChaptOne.setVisibility(View.GONE);
            tvChaptContent.setVisibility(View.GONE);
        } else {
            tvChaptOne.setVisibility(View.VISIBLE);
            tvChaptContent.setVisibility(View.VISIBLE);
            tvChaptOne.setText(bookInfo.firstChapterName);
            tvChaptContent.setText(bookInfo.firstChapterContent);
        }

    }


    /**
     * 将图书添加到书架
     */
    public void add_booktoshelf(BookInfo bookinfo) {
        if (bookinfo == null) {
            return;
        }
        try {
            // The collect event is logged on every call. The book is inserted only when the shelf
            // has no entry for its id, so repeats don't add it twice, and both its add time and
            // last-open time are set to now.
            StatisticsUtils.onEventCollect(this, bookinfo.mBookId);
            if (TableBookShelf.query(bookinfo.mBookId) == null) {
                bookinfo.mLastOpenTime = bookinfo.mAddTime = System.currentTimeMillis();
                TableBookShelf.insert(bookinfo);
            }
        } catch (Exception e) {
            // Database or statistics failures are printed and swallowed, so the book that was
            // already opened stays open.
            e.printStackTrace();
        }
    }


    /**
     * The transition is applied right after starting, with animations looked up by resource name.
     */
    public static void startActivity(Activity ac, String bookID, String bookStatus, int requestCode) {

        // requestCode identifies the RESULT_OK sent back when the user goes to the store.
        Intent intent = new Intent(ac, ReadOverActivity.class);
        intent.putExtra("bookID", bookID);
        intent.putExtra("bookStatus", bookStatus);
        ac.startActivityForResult(intent, requestCode);

        ReaderUtils.overridePendingTransition(ac, ResUtils.getIdByName(ac.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(ac.getApplicationContext(), "anim", "hreader_push_left_out")
        );
    }
}
