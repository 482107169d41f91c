package code.reader.bean;

import java.io.Serializable;

/**
 * 书籍检查更新信息
 */
public class CheckUpInfo implements Serializable {

	/**
	 * Keep this fixed so CheckUpInfo objects serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 1021301229712762373L;

	/** 书籍ID */
	private String mBookId = "";
	/** 更新时间 */
	private String mUpdateTime = "";
	/** 最后更新章节ID */
	private int mChapterIdLast = 0;
	/** 最后更新章节名称 */
	private String mChapterNameLast = "";

	/**
	 * The string fields start empty and the last chapter id starts at 0. Getters return those
	 * values until a setter replaces them.
	 */
	public String getBookId() {
		return mBookId;
	}

	public void setBookId(String bookId) {
		this.mBookId = bookId;
	}

	/**
	 * @param updateTime
	 *            the mUpdateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	/**
	 * @return the mUpdateTime
	 */
	public String getUpdateTime() {
		return mUpdateTime;
	}

	/**
	 * @param chapterIdLast
	 *            the mChapterIdLast to set
	 */
	public void setChapterIdLast(int chapterIdLast) {
		this.mChapterIdLast = chapterIdLast;
	}

	/**
	 * @return the mChapterIdLast
	 */
	public int getChapterIdLast() {
		return mChapterIdLast;
	}

	/**
	 * @param chapterNameLast
	 *            the mChapterNameLast to set
	 */
	public void setChapterNameLast(String chapterNameLast) {
		this.mChapterNameLast = chapterNameLast;
	}

	/**
	 * @return the mChapterNameLast
	 */
	public String getChapterNameLast() {
		return mChapterNameLast;
	}

}
