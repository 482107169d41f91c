/*
 * Serializable holder for a book id and an integer status, plus six spare string fields that all
 * start empty.
 */
package code.reader.bean;

import java.io.Serializable;

/**
 * 自动购买信息
 */
public class AutoBuyInfo implements Serializable {

	private static final long serialVersionUID = -504481104002835736L;

	public String mBookId = "";
	public int mStatus = 0;

	public String mKeyExR1 = "";
	public String mKeyExR2 = "";
	public String mKeyExR3 = "";
	public String mKeyExR4 = "";
	public String mKeyExR5 = "";
	public String mKeyExR6 = "";

}
