/*
 * Holds one chapter's id, name, word count, price and VIP flag behind getters and setters.
 * Defaults are id 1, zero words, zero price and a VIP flag of 1. The name starts as null.
 */
package code.reader.bean;

/**
 * 章节信息
 */
public class ChapInfo {

	private int mChapId = 1;

	private String mChapName;

	private int mWords = 0;

	private int mPrice = 0;

	private int mIsVip = 1;

	public int getChapId() {
		return mChapId;
	}

	public void setChapId(int chapId) {
		this.mChapId = chapId;
	}

	public String getChapName() {
		return mChapName;
	}

	public void setChapName(String chapName) {
		this.mChapName = chapName;
	}

	public void setWords(int words) {
		this.mWords = words;
	}

	public int getWords() {
		return mWords;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setIsVIP(int isVIP) {
		this.mIsVip = isVIP;
	}

	public int getIsVIP() {
		return mIsVip;
	}
	
}
