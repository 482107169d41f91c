/*
 * One contact entry made of an id, a QR code reference and a show type.
 */
package code.reader.bean;

import java.io.Serializable;

public class KFDataWX_Data implements Serializable{
    public String id;
    public String qrcode;
    public String showtype;
}
