/*
 * Sends app events to two analytics SDKs: payment orders and the purchase event go to TalkingData
 * through TCAgent, while search, rating, contact, bookshelf, login, preference and detail-view
 * events go to Umeng through MobclickAgent. Each reporting method turns its arguments into an
 * Order or a parameter map, mapping the numeric type (0 means balance recharge) and payType (1
 * means Alipay, anything else WeChat) to readable labels. The methods are static and share no
 * fields; setPayInfo alone keeps state, writing the pending payment to ShareHelper keys. Every
 * map-based method prints and drops any exception, so an analytics failure never reaches the
 * caller.
 */
package code.reader.common.data;

import android.content.Context;

import code.reader.app.ShareHelper;
import code.reader.common.config.ReaderConfig;
import code.reader.common.utils.UserInfoUtils;

import com.tendcloud.tenddata.Order;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件
 */

public class StatisticsUtils {

    /**
     * Records the pending payment under fixed ShareHelper keys; a null orderID clears the record
     * instead, storing null for the two strings and -1 for the three ints.
     */
    public static void setPayInfo(String orderID, int type, int payType, int total) {
        if (orderID == null) {
            ShareHelper.setString("pay", null);
            ShareHelper.setString("payOrderID", null);
            ShareHelper.setInt("type", -1);
            ShareHelper.setInt("payType", -1);
            ShareHelper.setInt("payMoney", -1);
        } else {
            // The flag is the string "true" while a payment is set and null once it is cleared,
            // not a boolean.
            ShareHelper.setString("pay", "true");
            ShareHelper.setString("payOrderID", orderID);
            ShareHelper.setInt("type", type);
            ShareHelper.setInt("payType", payType);
            ShareHelper.setInt("payMoney", total);
        }
    }

    /**
     * Reports an order placement to TalkingData as a one-item CNY order; money is both the order
     * total and the item's unit price with quantity 1, so the two always agree.
     */
    public static void createOrder(int type, int payType, String orderID, int money) {
        // Here any type other than 0 gets the VIP labels; there is no separate unknown case.
        Order order = Order.createOrder(orderID, money, "CNY")//创建一个订单
                .addItem(type == 0 ? "充值余额(商品id)" : "开通vip(商品id)",//商品名称（必填）
                payType == 1 ? "支付宝支付" : "微信支付",//支付类型（类比支付方式，如支付宝、微信、银行卡、苹果支付等）（必填）
                type == 0 ? "充值余额" : "开通vip",//商品类型 （类比商品种类，如食品、玩具等）（非必填）
                money,
                1);
        // 将该订单挂在玩家 ID：userId 下，注意"userId"统一使用字符串类型，所有玩家都可以挂订单
        TCAgent.onPlaceOrder(ReaderConfig.getUserId(), order);
    }

    /**
     * Reports a completed payment for the same kind of order; unlike createOrder, type -1, the
     * value setPayInfo stores when cleared, maps to the unknown label 未知.
     */
    public static void payOrderSuccess(int type, int payType, String orderID, int money) {
        Order order = Order.createOrder(orderID, money, "CNY")//创建一个订单
                .addItem(type == -1 ? "未知" : type == 0 ? "充值余额(商品id)" : "开通vip(商品id)",//商品名称（必填）
                payType == 1 ? "支付宝支付" : "微信支付",//支付类型（类比支付方式，如支付宝、微信、银行卡、苹果支付等）（必填）
                type == -1 ? "未知" : type == 0 ? "充值余额" : "开通vip",//商品类型 （类比商品种类，如食品、玩具等）（非必填）
                money,
                1);
        // The payment method label is passed again on its own, derived by the same payType rule
        // used for the item.
        TCAgent.onOrderPaySucc(ReaderConfig.getUserId(),
                payType == 1 ? "支付宝支付" : "微信支付", order);


    }

    /**
     * Sends the purchase as a TalkingData event with id clickBuyMember and label test, carrying
     * the labelled type and payType plus the raw orderId and total.
     */
    public static void paySuccess(Context context, int type, int payType, String orderId, int total) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("type", type == -1 ? "未知" : type == 0 ? "充值余额" : "开通vip");
            paramMap.put("payType", payType == 1 ? "支付宝支付" : "微信支付");
            paramMap.put("orderId", orderId);
            paramMap.put("total", total);
            TCAgent.onEvent(context, "clickBuyMember" ,"test", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onEventClickBook(Context context, String bookId) {
    }

    //会员按钮点击
    public static void onEventClickOpenVip(Context context, int amount, String payment, String type) {
        // Umeng also receives a clickBuyMember event here, but from this method, with member
        // fields instead of order fields.
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("member_amount", amount);
            // member_period is always sent as an empty string.
            paramMap.put("member_period", "");
            paramMap.put("member_price", payment);
            paramMap.put("member_type", type);
            MobclickAgent.onEventObject(context, "clickBuyMember", paramMap);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Reports a search click with how the keyword was chosen and the user's current VIP state.
     */
    public static void onEventSearch(Context context, String keyword, boolean history, boolean recommend, boolean isHot) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("key_word", keyword);
            paramMap.put("is_history_word_used", history);
            paramMap.put("is_recommend_word_used", recommend);
            paramMap.put("is_hot_word", isHot);
            // If getUser() returns null, the NullPointerException lands in the catch below and the
            // event is dropped.
            paramMap.put("is_vip_now", UserInfoUtils.getUser().mIsVIP == 1 ? true : false);
            MobclickAgent.onEventObject(context, "Event_SearchButtonClick", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as onEventSearch plus the result count, sent under a different event id.
     */
    public static void onEventSearchResult(Context context, String keyword, boolean history, boolean recommend,
                                           boolean isHot, int result) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("key_word", keyword);
            paramMap.put("is_history_word_used", history);
            paramMap.put("is_recommend_word_used", recommend);
            paramMap.put("is_hot_word", isHot);
            paramMap.put("result_number", result);
            paramMap.put("is_vip_now", UserInfoUtils.getUser().mIsVIP == 1 ? true : false);
            MobclickAgent.onEventObject(context, "Event_SearchRequest", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index is passed through unchanged as position_number, so its base is whatever the caller
     * uses.
     */
    public static void onEventClickSearchResult(Context context, String bookId, String bookName, String
            keyword, int index, String hero) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("commodity_id", bookId);
            paramMap.put("commodity_name", bookName);
            paramMap.put("key_word", keyword);
            paramMap.put("commodity_hero", hero);
            paramMap.put("position_number", index);
            MobclickAgent.onEventObject(context, "SearchResultClick", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a rating; score is sent as given, with no range check.
     */
    public static void onEventScore(Context context, String bookId, String bookName, String type, int score) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("commodity_id", bookId);
            paramMap.put("commodity_name", bookName);
            paramMap.put("commodity", type);
            paramMap.put("score", score);
            MobclickAgent.onEventObject(context, "Event_Score", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commond and way are stored as the contact source and contact mode, followed by the current
     * VIP state.
     */
    public static void onEventService(Context context, String commond, String way) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("contact_source", commond);
            paramMap.put("contact_mode", way);
            paramMap.put("is_vip_now", UserInfoUtils.getUser().mIsVIP == 1 ? true : false);
            MobclickAgent.onEventObject(context, "Event_Contact", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加到书架事件
    public static void onEventAddShelf(Context context, String bookId, String bookName, String classer,
                                       String type, String access) {
        // classer is sent as the book's tag and access as the entrance from which the book was
        // shelved.
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("commodity_id", bookId);
            paramMap.put("commodity_name", bookName);
            paramMap.put("commodity_tag", classer);
            paramMap.put("commodity", type);
            paramMap.put("bookshelf_entrance", access);
            MobclickAgent.onEventObject(context, "Event_AddToBookshelf", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventCollect(Context context, String bookId) {


    }

    public static void onEventUnCollect(Context context, String bookId) {
    }

    /**
     * account is read from ReaderConfig when the event fires, so it holds whatever user id is
     * stored at that moment.
     */
    public static void onEventLogin(Context context) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("account",ReaderConfig.getUserId());
            MobclickAgent.onEventObject(context, "Event_Login", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registration sends the same single account field as login, under its own event id.
     */
    public static void onEventRegister(Context context) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("account", ReaderConfig.getUserId());
            MobclickAgent.onEventObject(context, "Event_Register", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onSexClick(Context context, String sex, boolean isFirst) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // isFirst picks the source label: true for the first-entry choice, false for a switch
            // made from the personal center.
            paramMap.put("preferences_souce", isFirst ? "初次进入" : "个人中心切换");
            paramMap.put("preferences_type", sex);
            MobclickAgent.onEventObject(context, "Event_SelectPreferences", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * commond names the module the user left when opening the VIP page.
     */
    public static void onEventJumpToVipPage(Context context, String commond) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("source_module", commond);
            MobclickAgent.onEventObject(context, "viewMember", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commond is the detail page's source and type the charging method, both passed as given.
     */
    public static void onEventBookInfoShow(Context context, String bookId, String bookName, String commond, String
            type) {
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("commodity_detail_souce", commond);
            paramMap.put("commodity_id", bookId);
            paramMap.put("commodity_name", bookName);
            paramMap.put("charging_method", type);
            MobclickAgent.onEventObject(context, "CommodityDetail", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onEventReadBook(Context context, String bookId) {


    }

}
