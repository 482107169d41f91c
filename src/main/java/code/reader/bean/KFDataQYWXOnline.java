/*
 * Four Data entries, one per contact category, each with a show type and a URL. MKFData parses
 * them for the weixin_kf type.
 */
package code.reader.bean;

import java.io.Serializable;

public class KFDataQYWXOnline  implements Serializable{
   public static class Data {
       public String showtype;//popup
       public String url;
   }

   public KFDataQYWXOnline.Data bangzhu;
   public KFDataQYWXOnline.Data qiushu;
   public KFDataQYWXOnline.Data zhifu;
   public KFDataQYWXOnline.Data gerenzhognxin;


}
