/*
 * Serializable purchase order record: order, parent and user ids, goods type, count and ids,
 * several integer price and amount fields, a creation time string and a platform id.
 */
package code.reader.bean;

import java.io.Serializable;

public class BookPayStatus implements Serializable {
	public String orderId;
	public String parentId;
	public String userId;
	public String content;
	public int status;
	public int goodsType;
    public int goodsSize;
    public String goodsIds;
    public int feeUnit;
    public int price;
    public int giftAmount;
    public int vipAmount;
    public int origPrice;
    public int realAmount;
    public int vipPrice;
    public String marketId;
    public String createTime;
    public int platId;
	
}
