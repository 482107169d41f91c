/*
 * Four KFDataWX_Data entries, one per contact category. MKFData may point all four at one shared
 * entry.
 */
package code.reader.bean;

import java.io.Serializable;

public class KFDataWX implements Serializable{
    public KFDataWX_Data bangzhu;
    public KFDataWX_Data gerenzhognxin;
    public KFDataWX_Data qiushu;
    public KFDataWX_Data zhifu;
}
