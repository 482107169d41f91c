package code.reader.nreader.page;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import code.reader.bean.BookInfo;
import code.reader.bean.ChapPayStatus;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.BaseActivity;
import code.reader.common.download.BookDownloadCaches;
import code.reader.common.download.BookDownloadUtils;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.NotchUtils;

/**
 * The reader's base: a full-screen window, and the in-reader chapter check: the server says
 * whether a chapter may be downloaded; if so it is downloaded and downResult is called, otherwise
 * getBookPayStatus shows what it costs. The same flow as BookUtils' CheckUserAssert/DownloadChap.
 */
public abstract class ReaderBaseActivity extends BaseActivity {

    protected abstract String getBookID();

    protected abstract BookInfo getBookInfo();

    public abstract void playErrorReset();

    protected abstract void hideDialogReadProgress();

    /**
     * The chapter (1-based id) must be bought: show its price.
     */
    protected abstract void getBookPayStatus(String bookId, int chapterID);

    /**
     * @param downResult 1 downloaded, 0 failed, 2 not found (as BookDownloadUtils.DownloadChapCallback)
     */
    protected abstract void downResult(int downResult, int chapterID, boolean isPre, boolean jumpToReader);

    public abstract void hidePayLL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 28 && NotchUtils.getScreenType(this)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * @param chapterId    1-based chapter id
     * @param isPre        the direction, handed on to downResult
     * @param isVip        the chapter's is_vip (1 VIP)
     * @param jumpToReader handed on to downResult: reopen the reader at the chapter, or step to it
     */
    public void checkChapterPayInfo(final int chapterId, final boolean isPre, int isVip, final boolean jumpToReader) {
        hideDialogReadProgress();
        if (!NetUtils.isConnectNet(this)) {
            showShort("网络异常，请检查网络是否连接");
            playErrorReset();
            return;
        }
        showProgressDialogReadPage("正在加载");
        final String bookId = getBookID();
        BookDownloadUtils.checkChapPayStatus(this, bookId, chapterId, isVip, new BookDownloadUtils.CheckChapPayStatusCallback() {
            @Override
            public void result(ChapPayStatus status) {
                if (status == null) {
                    hideProgressDialog();
                    showShort("系统繁忙，请稍后重试");
                    playErrorReset();
                    return;
                }
                if (status.mStatus != 0) {
                    // Not free, not bought, and not bought now by auto-buy: the pay panel decides.
                    if (!TextUtils.isEmpty(status.msg)) showShort(status.msg);
                    playErrorReset();
                    getBookPayStatus(bookId, chapterId);
                    return;
                }
                if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10
                        || BookDownloadCaches.DOWNLOADINGBOOK.contains(bookId + "_downloadChap")) {
                    hideProgressDialog();
                    showShort("正在下载，请稍等...");
                    return;
                }
                String url = "";
                if (!TextUtils.isEmpty(status.mRes)) {
                    try {
                        url = BookStoreProtocol.parserChapDownloadURL(DESedeCodec.decrypt(status.mRes, "YOUR_DESEDE_KEY"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    hideProgressDialog();
                    showShort("下载地址有误，请稍后重试");
                    return;
                }
                BookDownloadCaches.DOWNLOADINGBOOK.add(bookId + "_downloadChap");
                BookDownloadUtils.downloadChap(ReaderBaseActivity.this, bookId, chapterId, url, new BookDownloadUtils.DownloadChapCallback() {
                    @Override
                    public void result(int success) {
                        downResult(success, chapterId, isPre, jumpToReader);
                    }
                });
            }
        });
    }
}
