/*
 * Result of a chapter purchase request: status, response text, message, book and chapter ids, VIP
 * flag, charge type and description, and a double price.
 */
package code.reader.bean;

public class ChapPayStatus {

    /** 返回状态 */
    public int mStatus=0;
    /** 返回内容 */
    public String mRes="";
    public String msg="";
    /** 书籍ID */
    public String mBookId ="";
    /** 章节ID */
    public int mChapId=1;
    /** 是否是VIP */
    public int mIsVIP=0;

    /** 计费类型 */
    public String chargeType = "";
    /** 计费描述 */
    public String chargeDesc = "";
    /** 购买此章节需要的费用 */
    public double price;

}
