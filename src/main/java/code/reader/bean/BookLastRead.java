/*
 * Last-read position of one book: the chapter id, the offset within that chapter, the chapter file
 * and display names, and the read time, plus three spare strings.
 */
package code.reader.bean;

/**
 * 书籍最近阅读信息
 */
public class BookLastRead {
	
	/** 书籍ID */
	public int mBookId;
	/** 最近阅读章节id */
	public int mChapId;
	/** 章节阅读偏移 */
	public int mLastOffSet;
	/** 章节文件名称 */
	public String mChapFileName = "";
	/** 书籍章节名称 */
	public String mChapName = "";
	/** 阅读时间 */
	public long mUpTime;

	/** 备选字段1 */
	public String mExr1 = "";
	/** 备选字段2 */
	public String mExr2 = "";
	/** 备选字段3 */
	public String mExr3 = "";

    @Override
    public String toString() {
        // Prints every field in declaration order, including the spare ones.
        return "BookLastRead [mBookId=" + mBookId + ", mChapId=" + mChapId
                + ", mLastOffSet=" + mLastOffSet + ", mChapFileName="
                + mChapFileName + ", mChapName=" + mChapName + ", mUpTime="
                + mUpTime + ", mExr1=" + mExr1 + ", mExr2=" + mExr2 + ", mExr3="
                + mExr3 + "]";
    }

	
}
