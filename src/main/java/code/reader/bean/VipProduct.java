/*
 * Plain serializable record describing one VIP offer: ids, text, price, pay code, amount and cycle
 * settings.
 */
package code.reader.bean;

import java.io.Serializable;

public class VipProduct implements Serializable {
    public String productId;
    public String productName;
    public String proudctDesc;
    public String origPrice;
    public String payCode;
    public int    amount;
    public int    cycleType;
    public int    cycleDays;
    /**
     * Mutable UI selection flag carried with the data; nothing here resets it.
     */
    public boolean isSelect;
}
