/*
 * initData turns the raw contact settings into typed data. It creates a fresh MKFParams and fills
 * exactly one of its fields, chosen by kf_type. For qq and for json/weixin it first tries the
 * per-category JSON shape, and if that throws it falls back to an older flat format copied into
 * all four categories. The qiyeweixin and weixin_kf types have no fallback. Any other type leaves
 * every field null, and a null kf_type throws.
 */
package code.reader.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

public class MKFData  implements Serializable{
    public String kf_type;//qiyeweixin
    public String kf_params;//字典需要后期处理

    public MKFParams data;

    public void initData(){
        data=new MKFParams();
        if(kf_type.equals("qq")){
            try {
                data.kfDataQQ= new Gson().fromJson(kf_params, KFDataQQ.class);
            }catch (Exception e){
                e.printStackTrace();
                // In the fallback, a string such as "a,b" gives a two-element list with the same
                // entries to every category.
                String[] kfQQs=kf_params.split(",");
                KFDataQQ kfDataQQ=new KFDataQQ();
                kfDataQQ.bangzhu= Arrays.asList(kfQQs);
                kfDataQQ.gerenzhognxin= Arrays.asList(kfQQs);
                kfDataQQ.qiushu= Arrays.asList(kfQQs);
                kfDataQQ.zhifu= Arrays.asList(kfQQs);
                data.kfDataQQ=kfDataQQ;

            }
        }else if(kf_type.equals("json")|| kf_type.equals("weixin")){//微信公众号二维码联系客服
            try {
                data.kfDataWx = new Gson().fromJson(kf_params, KFDataWX.class);
            }catch (Exception e){
                //json解析出错时，按旧格式重新解析
                e.printStackTrace();
                // Only wx_id and wx_img are read from the old format. All four categories share
                // one entry object, and if this parse also throws, the exception propagates.
                KFParams kfParams=new Gson().fromJson(kf_params, KFParams.class);
                KFDataWX_Data kfDataWX_data=new KFDataWX_Data();
                kfDataWX_data.showtype="popup";
                kfDataWX_data.id=kfParams.wx_id;
                kfDataWX_data.qrcode=kfParams.wx_img;
                KFDataWX kfDataWX=new KFDataWX();
                kfDataWX.bangzhu=kfDataWX_data;
                kfDataWX.gerenzhognxin=kfDataWX_data;
                kfDataWX.qiushu=kfDataWX_data;
                kfDataWX.zhifu=kfDataWX_data;
                data.kfDataWx=kfDataWX;
            }
        }else if(kf_type.equals("qiyeweixin")){
            data.kfDataQywx = new Gson().fromJson(kf_params, KFDataWX.class);
        }else if(kf_type.equals("weixin_kf")){//企微在线客服=微信客服
            data.kfDataQywxOnline = new Gson().fromJson(kf_params, KFDataQYWXOnline.class);
        }
    }
}
