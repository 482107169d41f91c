/*
 * Base activity that adds a book to the local bookshelf table and reports whether a book is
 * already there. add_booktoshelf logs a statistics event, queries the table by book id and inserts
 * only when no row exists; isExistBookShelf runs the same query and returns "1" for a found row,
 * "0" otherwise.
 */
package code.reader.search.searhrersult;

import android.widget.Toast;

import code.reader.bean.BookInfo;
import code.reader.common.base.BaseActivity;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableBookShelf;
import code.reader.common.utils.ViewUtils;

public abstract class OpenBookActivity extends BaseActivity {
    protected boolean isFromNoChapt;

    public void add_booktoshelf(BookInfo info) {
        if (info == null) {
            return;
        }
        try {
            StatisticsUtils.onEventAddShelf(this, info.mBookId, info.mBookName, info.tag,
                    info.categoryName, "详情");

            //查询此书是否已经加入书架
            BookInfo book = TableBookShelf.query(info.mBookId);
            if (book == null) {
                // Both timestamps get the same current millis, so a newly shelved book starts out
                // as just opened.
                info.mLastOpenTime = info.mAddTime = System.currentTimeMillis();
                TableBookShelf.insert(info);
                ViewUtils.toast(OpenBookActivity.this, "加入书架成功", Toast.LENGTH_SHORT);
            } else {
                ViewUtils.toast(OpenBookActivity.this, "书架上已存在本书", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String isExistBookShelf(String bookId) {
        //查询此书是否已经加入书架
        BookInfo book = TableBookShelf.query(bookId);
        if (book == null) {
            return "0";
        } else {
            return "1";
        }
    }
}
