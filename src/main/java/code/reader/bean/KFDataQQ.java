/*
 * Four string lists, one per contact category, filled by MKFData.initData.
 */
package code.reader.bean;

import java.io.Serializable;
import java.util.List;

public class KFDataQQ implements Serializable{
   public List<String> bangzhu;
   public List<String> zhifu;
   public List<String> gerenzhognxin;
   public List<String> qiushu;
}
