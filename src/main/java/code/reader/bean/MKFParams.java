/*
 * Parsed contact data. MKFData.initData sets at most one of these four fields, chosen by its
 * kf_type.
 */
package code.reader.bean;

import java.io.Serializable;

public class MKFParams implements Serializable{
        public KFDataQQ kfDataQQ;//qq客服
        public KFDataWX kfDataWx;//微信客服
        public KFDataWX kfDataQywx;//企业微信客服
        public KFDataQYWXOnline kfDataQywxOnline;//企业微信在线客服
}
