/*
 * Opens books in the reader and deletes them from the shelf. openBook works out which chapter and
 * offset to open. It takes a chapter list from local storage or downloads one, then
 * checkUserAssert records the book on the shelf and opens the chapter file if it is already on
 * disk. When the chapter file is absent, a pay-status check goes to CheckUserAssert, which may
 * decrypt a download address and fetch the chapter through DownloadChap before jumping to the
 * reader. Every download step shares BookDownloadCaches.DOWNLOADINGBOOK as a set of in-progress
 * keys, and a new start is refused once it holds 10 entries.
 */
package code.reader.common.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import code.reader.app.BookShelfUtils;
import code.reader.app.HomeActivity;
import code.reader.app.home.page.FmBookShelf;
import code.reader.bean.BookInfo;
import code.reader.bean.BookLastRead;
import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.bean.ChapPayStatus;
import code.reader.bookInfo.DownloadChapList;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.BaseActivity;
import code.reader.common.base.TApplication;
import code.reader.common.callback.IDownLoadChapterListResult;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableBookShelf;
import code.reader.common.db.TableLastRead;
import code.reader.common.download.BookDownloadCaches;
import code.reader.common.download.BookDownloadUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.nreader.page.HReaderPageReaderActivity;

import java.io.File;

/**
 * 书籍相关 utils
 */
public class BookUtils {

    //进入书籍阅读页
    public static void jumpToReader(Activity pContext, BookInfo bookinfo, String bookId, int chapId,
                                    String chapName, int lastOffSet) {
        // Defaults isNeedPayDialog to false; within this class only CheckUserAssert's non-zero pay
        // status passes true.
        jumpToReader(pContext, bookinfo, bookId, chapId, chapName, lastOffSet, false);
    }

    //进入书籍阅读页
    public static void jumpToReader(Activity pContext, BookInfo bookinfo, String bookId, int chapId,
                                    String chapName, int lastOffSet, boolean isNeedPayDialog) {
        // Every path in this class that opens a chapter ends in this call.
        HReaderPageReaderActivity.startActivity(pContext, bookinfo, bookId, chapId, chapName,
                lastOffSet, isNeedPayDialog);
    }

    /**
     * Asks for confirmation through the host HomeActivity's dialog, so fm must be attached to a
     * HomeActivity or the cast fails. The deletion itself runs only from the confirm listener.
     */
    public static void delBook(final FmBookShelf fm, final String bookName, final String bookID) {

        String content = "您确定删除" + bookName + "？";

        ((HomeActivity) fm.getActivity()).showWxtsDialog(content, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 处理数据库
                        fm.showProgressDialog("正在删除");
                        // Deletion reports completion through the callback, and the progress
                        // dialog shown just before stays up until then.
                        BookShelfUtils.deleteBook(fm.getActivity(), bookID,
                                new BookShelfUtils.BookDeleteCallback() {
                                    @Override
                                    public void callback() {

                                        // Once deleted, closes the progress dialog, reloads the
                                        // shelf so the book disappears and records an un-collect
                                        // statistics event for the book id.
                                        fm.hideProgressDialog();
                                        fm.queryBookShelf();
                                        StatisticsUtils.onEventUnCollect(fm.getContext(), bookID);

                                    }
                                });
                    }
                }, null);
    }

    // 打开章节 chapterId 章节id，如没有就打开上次阅读章节，或者从第一章开始
    public static void openBook(final BaseActivity activity, final BookInfo bookInfo, int chapterId, int lastOffSet) {

        // chapterId -1 means none was given, so the last-read record's chapter and offset are
        // used, or chapter 1 at offset 0 when there is no record; any other chapterId keeps the
        // caller's lastOffSet. E.g. openBook(activity, info) with a record of chapter 5 at offset
        // 300 opens chapter 5 at 300; with no record, chapter 1 at 0.
        String BookID = bookInfo.mBookId;
        int tmpChapID = 1, tmpChapOffSet = 0;

        BookLastRead lastread = TableLastRead.query(BookID);
        if (lastread != null) {
            tmpChapID = lastread.mChapId;
            tmpChapOffSet = lastread.mLastOffSet;
        }
        //没有章节ID，就打开以前阅读章进，没有就打开第一章也没有偏移
        if (chapterId == -1) {
            chapterId = tmpChapID;
            lastOffSet = tmpChapOffSet;
        }

        // Copied into finals so the anonymous callback below can capture the resolved chapter and
        // offset.
        final int finalChapID = chapterId;
        final int finalLastOffSet = lastOffSet;
        // Runs once a downloaded chapter list arrives and continues with fromLocalList false.
        final IDownLoadChapterListResult CallBack = new IDownLoadChapterListResult() {
            @Override
            public void downLoadSuccess(ChapListInfo returnCahpList) {

                checkUserAssert(activity, bookInfo, returnCahpList, finalChapID, finalLastOffSet, false);
            }
        };


        //如果没网或者没有更新就拿本地章节目录
        int hasUpdate = bookInfo.mHasUpdate;
        boolean isNet = NetUtils.isConnectNet(TApplication.mContext);
        // The network list is fetched only when the shelf marks the book as updated and the device
        // is online; otherwise the local list is tried first. The update flag is cleared in memory
        // and in TableBookShelf before the download starts.
        if (hasUpdate > 0 && isNet) {
            bookInfo.mHasUpdate = 0;
            TableBookShelf.updateHasUP(BookID, 0);
            //从网络去拿
            //并发数控制
            if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) {
                activity.showShort("正在下载，请稍等...");
                return;
            }
            if (BookDownloadCaches.DOWNLOADINGBOOK.contains(BookID)) {
                activity.showShort("正在下载，请稍等...");
                return;
            }

            activity.showProgressDialog("正在加载");
            // 删除以前有的章节目录
            HReaderBookInfoUtils.deleteChapListFile(BookID);
            BookDownloadCaches.DOWNLOADINGBOOK.add(BookID);
            BookDownloadUtils.downloadChapList(activity, bookInfo, false,
                    new DownloadChapList(activity, bookInfo, CallBack));
        } else {
            //从本地获取
            ChapListInfo tmpChapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(BookID);
            // An existing local list goes straight to checkUserAssert with fromLocalList true;
            // with no list the same download steps as above run, but only when online.
            boolean hasChapList = HReaderBookInfoUtils.hasBookChapList(tmpChapListInfo);

            if (hasChapList) {
                checkUserAssert(activity, bookInfo, tmpChapListInfo, chapterId, lastOffSet, true);
            } else {
                //没网的情况，后面不用做操作
                if (!isNet) {
                    // Offline and without a local list there is nothing to open, so the method
                    // stops here.
                    activity.showShort("网络异常，请检查网络是否连接");
                    return;
                }

                //从网络去拿
                //并发数控制
                if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) {
                    activity.showShort("正在下载，请稍等...");
                    return;
                }
                if (BookDownloadCaches.DOWNLOADINGBOOK.contains(BookID)) {
                    activity.showShort("正在下载，请稍等...");
                    return;
                }

                activity.showProgressDialog("正在加载");
                // 删除以前有的章节目录
                HReaderBookInfoUtils.deleteChapListFile(BookID);
                BookDownloadCaches.DOWNLOADINGBOOK.add(BookID);
                BookDownloadUtils.downloadChapList(activity, bookInfo, false,
                        new DownloadChapList(activity, bookInfo, CallBack));
            }
        }
    }

    public static void openBook(final BaseActivity activity, final BookInfo bookInfo) {
        openBook(activity, bookInfo, -1, -1);
    }

    // 打开书籍处理
    private static void checkUserAssert(final BaseActivity activity, BookInfo bookInfo,
                                        ChapListInfo returnCahpList, final int chapterId, final int lastOffSet, boolean fromLocalList) {
        // 更新bookInfo，并添加到书架
        String tmpBookID = bookInfo.mBookId;
        // Sets mChapIdlast to the id of the last entry in the list, so the list must not be empty
        // (size 0 would ask for index -1). The book is then inserted into the shelf with add time
        // and last-open time both set to now when absent, or updated when present.
        bookInfo.mChapIdlast = returnCahpList.getChapterByListId(
                returnCahpList.getChapterinfos().size() - 1).getChapId();
        BookInfo tmpinfo = TableBookShelf.query(tmpBookID);
        if (tmpinfo == null) {
            bookInfo.mLastOpenTime = bookInfo.mAddTime = System.currentTimeMillis();
            TableBookShelf.insert(bookInfo);
        } else {
            TableBookShelf.update(bookInfo);
        }

        // Chapter files are looked up by book id and the chapter id as a string; an existing file
        // opens at once, with no network access or pay check.
        String tmpFilePath = HReaderBookInfoUtils.getChapterFilePath(tmpBookID, "" + chapterId);
        File mChapterFile = new File(tmpFilePath);
        if (mChapterFile.exists() == true) {
            activity.hideProgressDialog();
            // 加载本地章节记录
            ChapInfo tmpInfo = returnCahpList.getByChapterId(chapterId);
            // A chapter not found in the list still opens, with an empty name.
            String chapName = tmpInfo != null ? tmpInfo.getChapName() : "";
            jumpToReader(activity, bookInfo, tmpBookID, chapterId, chapName, lastOffSet);
        } else {
            // Past this point the chapter has to be downloaded, so the network is required.
            if (!NetUtils.isConnectNet(TApplication.mContext)) {
                activity.hideProgressDialog();
                activity.showShort("网络异常，请检查网络是否连接");
                return;
            }

            ChapInfo tmpInfo = returnCahpList.getByChapterId(chapterId);
            // A chapter id that is not in the list cannot be downloaded; noChapt is called with
            // the book name.
            if (tmpInfo == null) {
                activity.hideProgressDialog();
                activity.noChapt(bookInfo.mBookName);
                return;
            }
            if (fromLocalList) {
                activity.showProgressDialog("正在加载");
            }

            activity.hideProgressDialog();
            // Passes the chapter's VIP flag; CheckUserAssert receives the pay status and continues
            // with the same book, list, chapter and offset.
            BookDownloadUtils.checkChapPayStatus(activity,
                    tmpBookID,
                    chapterId,
                    tmpInfo.getIsVIP(),
                    new CheckUserAssert(activity, bookInfo, returnCahpList, chapterId, lastOffSet));
        }
    }

    /**
     * Pay-status callback that keeps checkUserAssert's arguments so the chapter can be downloaded
     * or opened once the status arrives.
     */
    private static class CheckUserAssert implements BookDownloadUtils.CheckChapPayStatusCallback {

        private BaseActivity activity;
        private BookInfo mBookInfo = null;
        private ChapListInfo mChapListInfo = null;
        private int mChapID = 1;
        private int mLastOffSet = 0;

        public CheckUserAssert(BaseActivity context, BookInfo info, ChapListInfo ChapList,
                               int chapId, int LastOffSet) {
            this.activity = context;
            this.mBookInfo = info;
            this.mChapListInfo = ChapList;
            this.mChapID = chapId;
            this.mLastOffSet = LastOffSet;
        }

        @Override
        public void result(ChapPayStatus returnChapPayStatus) {
            String tmpBookID = mBookInfo.mBookId;
            // A null status means the check itself failed and is reported as busy. Status 0
            // permits the download; any other value shows the server's message and opens the
            // reader with the pay-dialog flag set.
            if (returnChapPayStatus != null) {
                //  0为收费成功,允许下载
                if (returnChapPayStatus.mStatus == 0) {
                    // 并发数量的限制
                    if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) {
                        activity.hideProgressDialog();
                        activity.showShort("正在下载，请稍等...");
                        return;
                    }

                    // Chapter downloads use the key book id + "_downloadChap", allowing one
                    // chapter download per book at a time, separate from that book's list
                    // download.
                    if (BookDownloadCaches.DOWNLOADINGBOOK.contains(tmpBookID + "_downloadChap")) {
                        activity.hideProgressDialog();
                        activity.showShort("正在下载，请稍等...");
                        return;
                    }

                    String tmpURL = "";
                    // mRes is decrypted and parsed into a download URL. An empty mRes, a
                    // decryption exception (only printed) or an unparsable result all leave tmpURL
                    // empty and end with an error message.
                    if (!TextUtils.isEmpty(returnChapPayStatus.mRes)) {
                        String parserString = "";
                        try {
                            parserString = DESedeCodec.decrypt(returnChapPayStatus.mRes,
                                    "YOUR_DESEDE_KEY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(parserString)) {
                            tmpURL = BookStoreProtocol.parserChapDownloadURL(parserString);
                        }
                    }

                    if (TextUtils.isEmpty(tmpURL)) {
                        activity.hideProgressDialog();
                        activity.showShort("下载地址有误，请稍后重试");
                        return;
                    }

                    // The key is registered just before the download starts; DownloadChap removes
                    // it when the result arrives.
                    BookDownloadCaches.DOWNLOADINGBOOK.add(tmpBookID + "_downloadChap");
                    BookDownloadUtils.downloadChap(activity, tmpBookID, mChapID, tmpURL,
                            new DownloadChap(activity, mBookInfo, mChapListInfo, mChapID,
                                    mLastOffSet));
                } else {    //不为0就代表文档下载权限有问题，不给用户允许下载，我们给用户提示相关信息

                    activity.hideProgressDialog();
                    activity.showShort(returnChapPayStatus.msg);

                    // The reader still opens on this chapter, passing true as isNeedPayDialog.
                    ChapInfo tmpInfo = mChapListInfo.getByChapterId(mChapID);
                    String chapName = tmpInfo != null ? tmpInfo.getChapName() : "";
                    jumpToReader(activity, mBookInfo, tmpBookID, mChapID, chapName, mLastOffSet,
                            true);
                }

            } else {
                activity.hideProgressDialog();
                activity.showShort("系统繁忙，请稍后重试");
            }

        }
    }

    // 章节下载回调
    private static class DownloadChap implements BookDownloadUtils.DownloadChapCallback {

        private BaseActivity activity;
        private BookInfo mBookInfo = null;
        private ChapListInfo mChapListInfo = null;
        private int mChapId = 1;
        private int mLastOffSet = 0;

        public DownloadChap(BaseActivity context, BookInfo info, ChapListInfo ChapList, int
                chapId, int LastOffSet) {
            this.activity = context;
            this.mBookInfo = info;
            this.mChapListInfo = ChapList;
            this.mChapId = chapId;
            this.mLastOffSet = LastOffSet;
        }

        @Override
        public void result(int msg) {
            // Clears the progress dialog and this book's chapter-download key for every result
            // code. Code 1 opens the reader only if the chapter file now exists; 0 shows a failure
            // message; 2 calls noChapt with the book name; any other code does nothing more.
            activity.hideProgressDialog();
            String tmpBookID = mBookInfo.mBookId;
            BookDownloadCaches.DOWNLOADINGBOOK.remove(tmpBookID + "_downloadChap");
            if (msg == 1) {
                String tmpFilePath = HReaderBookInfoUtils.getChapterFilePath(tmpBookID, "" + mChapId);
                File mChapterFile = new File(tmpFilePath);
                if (mChapterFile.exists() == true) {

                    ChapInfo tmpInfo = mChapListInfo.getByChapterId(mChapId);
                    String chapName = tmpInfo != null ? tmpInfo.getChapName() : "";
                    jumpToReader(activity, mBookInfo, tmpBookID, mChapId, chapName, mLastOffSet);

                } else {
                    activity.showShort("章节内容获取失败，请重试");
                }

            } else if (msg == 0) {
                activity.showShort("章节内容获取失败，请重试");
            } else if (msg == 2) {
                activity.noChapt(mBookInfo.mBookName);
            }
        }

    }

}
