/*
 * Holds the server addresses the reader calls, built once by joining hosts from
 * TApplication.instance with fixed paths, plus helpers that build per-item paths and a stored log
 * flag. All static finals are computed when the class is first loaded, so TApplication.instance
 * must already be set then, and later host changes are not reflected. The helper methods join
 * their arguments into the path as given, with no encoding.
 */
package code.reader.common.config;

import code.reader.app.ShareHelper;
import code.reader.common.base.TApplication;

import java.io.File;

/**
 * Every HREADER_ endpoint below is HREADER_BASE_URL plus a fixed path, so changing that one base
 * moves them all.
 */
public class ReaderConstant {

    /**
     * QR_YM2 and QR_YM3 both take the same H5 host value.
     */
    public static final String QR_YM2 = TApplication.instance.getH5_HOST();
    public static final String QR_YM3 = TApplication.instance.getH5_HOST();
    // 书城默认
    public static final String HREADER_BASE_URL = TApplication.instance.getBASE_URL();
    // 书城H5
    public static final String QR_BASE_H5_URL = TApplication.instance.getBASE_URL_H5();
    // 获取封面地址
    public static final String HREADER_COVER_URL = TApplication.instance.getPIC_URL();
    // 初始化配置
    public static final String HREADER_KF_URL = HREADER_BASE_URL + "/content/initConfig";


    // 注册、登录地址
    public static final String HREADER_REGISTER_URL = HREADER_BASE_URL + "/user/login";

    // 校验用户
    public static final String HREADER_CHECK_USER_URL = HREADER_BASE_URL + "/user/info";
    // 错误问题上传
    public static final String HREADER_REPORT_ERROR = HREADER_BASE_URL + "/content/update";
    //获取热门搜索
    public static final String HREADER_GET_SEARCH_HOT_KEY = HREADER_BASE_URL + "/search/hot";
    //获取搜索页
    public static final String HREADER_GET_SEARCH = HREADER_BASE_URL + "/search";

    //获取商品列表
    public static final String HREADER_GET_GOOD_URL = HREADER_BASE_URL + "/recharge/amount";
    //创建充值单
    public static final String HREADER_GET_ORDERID_URL = HREADER_BASE_URL + "/recharge/order";
    //获取VIP商品列表
    public static final String HREADER_GET_VIP_GOOD_URL = HREADER_BASE_URL + "/recharge/vipAmount";

    // 获取支付渠道
    public static final String PAY_CHANNEL_URL = HREADER_BASE_URL + "/recharge/pay_channel";

    // 用来检测书籍支付的状态
    public static final String BOOK_PAY_STATUS_URL = HREADER_BASE_URL + "/content/order";
    // 书城模块
    public static final String HREADER_MALL_MODULES = HREADER_BASE_URL + "/content/index";
    // 首次打开获取章节列表和第一章内容
    public static final String HREADER_CHAPTER_ONE_URL = HREADER_BASE_URL + "/content/download";
    // 获取完整章节列表
    public static final String HREADER_CHAPLIST_DOWNLOAD = HREADER_BASE_URL + "/content/chapterFile";
    // 书籍简介
    public static final String HREADER_GET_BOOKINFO_URL = HREADER_BASE_URL + "/content/book";
    // 付费支付章节
    public static final String PAY_BOOK_OR_CHAPTER_URL = HREADER_BASE_URL + "/content/buy";
    // 更新检测
    public static final String HREADER_CHAPLIST_CHECK = HREADER_BASE_URL + "/content/chapter/updateinfo";

    // 发现页面地址
    public static final String HREADER_FIND_URL = HREADER_BASE_URL + "/content/recommend";

    // 获取搜索自动匹配的词
    public static final String HREADER_GET_SEARCH_AUTO_WORD = HREADER_BASE_URL + "/search/auto";

    // 获取分类列表
    public static final String HREADER_GET_CATEGORY = HREADER_BASE_URL + "/content/categories";

    // 分类详情
    public static String getCategoryListUrl(String categoryId) {
        // For categoryId "12" this yields HREADER_BASE_URL + "/content/category/12/books"; a null
        // id becomes the text "null".
        return HREADER_BASE_URL + "/content/category/" + categoryId + "/books";
    }
    // 书籍详情
    public static String bookInfoUrl(String bookId) {
        return HREADER_BASE_URL + "/content/book/" + bookId;
    }

    public static String getBookStoreModuleData(String libType, String recommendId) {
        // For libType "a" and recommendId "b" this yields HREADER_BASE_URL + "/content/index/a/b".
        return HREADER_BASE_URL + "/content/index/" + libType + "/" + recommendId;
    }


    // 排行更多
    public static final String RANK_DATA_URL = HREADER_BASE_URL + "/content/frequencyBangdan";

    // 完结小说
    public static final String OVER_DATA_URL = HREADER_BASE_URL + "/content/completeState/books";
    //书籍相关接口
    public static String getMoreUrl(String type) {
        // The type string becomes the last path segment under "/content/bd/".
        return HREADER_BASE_URL + "/content/bd/" + type;
    }
    //获取封面地址
    public static String getBookCoverURL(String bookId){
        // For bookId "100" on Android, where File.separator is "/", this yields HREADER_COVER_URL
        // + "/pic/100/100.jpg".
        return HREADER_COVER_URL+"/pic/"+bookId+File.separator+bookId+".jpg";
    }

    // 对书籍打评分
    public static final String BOOK_SCORE_URL = HREADER_BASE_URL + "/content/userRatings";

    // 意见反馈
    public static final String FEED_BACK_URL = HREADER_BASE_URL + "/content/feedback";

    // 意见反馈场景
    public static final String PROBLEM_SCENE_URL = HREADER_BASE_URL + "/content/feedbackOption";

    // 获取最后一章推荐的书
    public static final String LAST_CAHPTER_COMMEND_BOOK_URL = HREADER_BASE_URL + "/content/book/lastChapterRecommend";

    //帮助中心
    public static final String HELP_URL = QR_BASE_H5_URL + "/web/pages/help.html";

    public static void setLogFile(boolean isLog) {
        // Set by ReaderConfig.initLogFile from the marker file and kept in preferences across
        // launches.
        ShareHelper.setBoolean("qr_logfile_key", isLog);
    }

    public static boolean getLogFile() {
        // Defaults to false when never set.
        return ShareHelper.getBoolean("qr_logfile_key", false);
    }

}
