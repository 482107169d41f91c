/*
 * Plain serializable record of one currency pack: yuebi amount, gift bonus, pay code and price.
 */
package code.reader.bean;

import java.io.Serializable;

public class YueBiProduct implements Serializable {
    public String productId;
    public String productName;
    public String proudctDesc;
    public int    yuebi;
    public int    gift;
    public String giftDesc;
    public String payCode;
    public int    amount;
    /**
     * Selection state kept on the record itself.
     */
    public boolean isSelect;
}
