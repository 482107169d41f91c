/*
 * Handles the result code of one book's chapter-list download and routes it to the activity or to
 * the IDownLoadChapterListResult callback.
 */
package code.reader.bookInfo;

import code.reader.bean.BookInfo;
import code.reader.bean.ChapListInfo;
import code.reader.common.base.BaseActivity;
import code.reader.common.callback.IDownLoadChapterListResult;
import code.reader.common.download.BookDownloadCaches;
import code.reader.common.download.BookDownloadUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;

public class DownloadChapList implements BookDownloadUtils.DownloadChapListCallback {
    private BookInfo bookInfo;
    private BaseActivity activity;
    private IDownLoadChapterListResult callBack;

    public DownloadChapList(BaseActivity activity, BookInfo bookInfo, IDownLoadChapterListResult callBack) {
        this.activity = activity;
        this.bookInfo = bookInfo;
        this.callBack = callBack;

    }

    /**
     * Code 1 validates the fetched list. Code 0 deletes the cached list file and shows a retry
     * toast. Code 2 reports that the book has no chapters but keeps the file, and any other code
     * only clears the downloading mark.
     */
    @Override
    public void result(int backResult) {
        String bookId = bookInfo.mBookId;
        // Removed first, so the book is no longer marked as downloading whatever outcome follows.
        BookDownloadCaches.DOWNLOADINGBOOK.remove(bookId);
        if (backResult == 1) {
            ChapListInfo chapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(bookId);
            // A list that loads but holds no chapters is treated as a book without chapters and
            // its file is deleted; a null list falls through to the hasBookChapList check.
            if(chapListInfo !=null &&(chapListInfo.getChapterinfos() == null||chapListInfo.getChapterinfos().size()==0)){
                activity.hideProgressDialog();
                HReaderBookInfoUtils.deleteChapListFile(bookId);
                activity.noChapt(bookInfo.mBookName);
            }else {
                boolean getSuccess = HReaderBookInfoUtils.hasBookChapList(chapListInfo);
                if (getSuccess) {
                    // The progress dialog is hidden only on the failure branches, not before the
                    // list is handed to callBack.
                    callBack.downLoadSuccess(chapListInfo);
                } else {
                    activity.hideProgressDialog();
                    HReaderBookInfoUtils.deleteChapListFile(bookId);
                    activity.showShort("章节列表获取失败，请重试");
                }
            }
        } else if (backResult == 0) {
            activity.hideProgressDialog();
            HReaderBookInfoUtils.deleteChapListFile(bookId);
            activity.showShort("章节列表获取失败，请重试");
        }else if(backResult == 2){
            activity.hideProgressDialog();
            activity.noChapt(bookInfo.mBookName);
        }
    }
}
