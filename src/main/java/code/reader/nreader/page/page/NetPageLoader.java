package code.reader.nreader.page.page;

import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.FileUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.nreader.page.bean.TxtChapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the chapters the download pipeline put on disk: the list from the book's chapterInfo.json
 * (as ChapListInfo) and each chapter from its encrypted new_{bookId}_{chapId}.txt. Fetching the
 * chapters is left to the reader (requestChapters / checkChapterInfo).
 */
public class NetPageLoader extends PageLoader {
    private ChapListInfo mChapListInfo;

    public NetPageLoader(PageView pageView, ChapListInfo chapListInfo) {
        super(pageView);
        mChapListInfo = chapListInfo;
    }

    public void setChapListInfo(ChapListInfo chapListInfo) {
        mChapListInfo = chapListInfo;
    }

    /**
     * @param chapId the 1-based chapter id
     */
    public boolean isChapterCached(String bookId, String chapId) {
        return new File(HReaderBookInfoUtils.getChapterFilePath(bookId, chapId)).exists();
    }

    @Override
    public void refreshChapterList() {
        List<TxtChapter> chapters = new ArrayList<>();
        if (mChapListInfo != null && mChapListInfo.getChapterinfos() != null) {
            for (ChapInfo chapInfo : mChapListInfo.getChapterinfos()) {
                TxtChapter chapter = new TxtChapter();
                chapter.bookId = mBookId;
                chapter.chapterId = chapInfo.getChapId();
                chapter.title = chapInfo.getChapName();
                chapter.isVip = chapInfo.getIsVIP();
                chapters.add(chapter);
            }
        }
        setChapterList(chapters);
    }

    @Override
    protected boolean hasChapterData(TxtChapter chapter) {
        return isChapterCached(mBookId, chapter.chapterId + "");
    }

    /**
     * The file holds one Base64 line of DESede text (HttpUtils.downloadFileGet); text that does
     * not decrypt is read as it is.
     */
    @Override
    protected BufferedReader getChapterReader(TxtChapter chapter) throws Exception {
        File file = new File(HReaderBookInfoUtils.getChapterFilePath(mBookId, chapter.chapterId + ""));
        if (!file.exists()) return null;
        String text;
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            text = FileUtils.readString(reader);
        } finally {
            reader.close();
        }
        String plain;
        try {
            plain = DESedeCodec.decrypt(text.trim(), "YOUR_DESEDE_KEY");
        } catch (Exception e) {
            plain = text;
        }
        return new BufferedReader(new StringReader(plain));
    }
}
