/*
 * Serializable record of one book: ids, names, local file and cover paths, chapter counters,
 * timestamps and display strings from the server. Most string fields start as empty strings, but
 * mBookId, mBookName, mBookAuthor, mBookDes and mKeyWords start as null. The BOOK_TYPE_ constants
 * (1, 2) and the BOOK_STATUS_ constants (0, 1, 2) are separate integer code sets, while bookStatus
 * itself is a String.
 */
package code.reader.bean;

import java.io.Serializable;

/**
 * 书籍 信息
 */
public class BookInfo implements Serializable {

	private static final long serialVersionUID = -7526007614425651518L;

	public long mId = -1;
	public String mBookId;
	public String mBookPublish = "";// 出版方
	public String mBookName;
	public String mBookAuthor;
	public String mBookType2 = ""; // 2级分类
	public String mBookType3 = "";
	public String mBookDes;
	public String mKeyWords;
	public String mCoverURL = "";
	public String mChapURL = "";
	public String mBookPath = "";
	public String mCoverPath = "";
	public int mHasUpdate = 0;
	public int mFinshFlag = 0;

	/** 书籍类型的ID */
	public int mBookType = 0;
	public int mChapIdlast = 0;
	/**
	 * Starts at 1, which matches the default chapter id in ChapInfo, while mChapIdlast starts at
	 * 0.
	 */
	public int mStartChapId = 1;
	public long mWords = 0;
	public long mLastOpenTime;
	/** 书籍文件类型 */
	public int mFileType = FILE_TYPE_TXT;
	public long mAddTime;
	/** 图书状态 */
    public String bookStatus = "";

	public String mExtR1 = "";
	public String mExtR2 = "";
	public String mExtR3 = "";
	public String mExtR4 = "";
	public String mExtR5 = "";
	public String mExtR6 = "";

	// 文件类型
	public static final int FILE_TYPE_TXT = 0;

	/** 连载 */
	public static final int BOOK_TYPE_LIANZAI = 1;
	/** 全本 */
	public static final int BOOK_TYPE_QUANBEN = 2;

	/** 连载 */
	public static final int BOOK_STATUS_LIANZAI = 0;
	/** 完结 */
	public static final int BOOK_STATUS_WANJIE = 1;
	/** 更新中 */
	public static final int BOOK_STATUS_GENGXIN = 2;

    /**
     * This is preformatted word-count text, kept separate from the numeric mWords.
     */
    public String words="";// 字数[字符串]  1261.6万字
    public String pirce="";//价格
    public String releaseTime="";//发布时间
    public String updateTime="";//最后更新时间
    public String firstChapterName="";//第一章节名称
    public int chaptCount=0;//本书章节数
    public String categoryName="";//小说分类
    public String score="";//7.5
    public String tag="";//修仙. 争战. 智斗
    public String firstChapterContent="";//第一章节内容

    public String hero="";

    public boolean isFavorite=false;//书籍是否在书架
}
