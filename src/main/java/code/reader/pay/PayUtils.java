/*
 * Runs the reader's payment calls against the backend, each on a new background thread, and
 * delivers the outcome on the UI thread. Every method builds the common request parameters plus
 * its own fields and encrypts that string with DESede under one shared key into the Authorization
 * header. It then posts with no body and, for most calls, reads a JSON envelope whose "res" field
 * is decrypted with the same key and parsed. The callback always fires once, receiving false or
 * null when any step fails. No method depends on another having run first, and no state is kept
 * between calls apart from the key constant.
 */
package code.reader.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import code.reader.bean.BookPayStatus;
import code.reader.bean.PayChannel;
import code.reader.bean.VipProduct;
import code.reader.bean.YueBiProduct;
import code.reader.common.config.ReaderConstant;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static methods and their callback interfaces; each call owns its thread and locals,
 * so several calls may be in flight at once and their callbacks arrive in whatever order the
 * requests finish.
 */
public class PayUtils {
    // Shared DESede key for the Authorization header and encrypted responses
    private static final String DES_KEY = "YOUR_DESEDE_KEY";

    /**
     * Receives true only when the server body is exactly "success"; every other outcome, including
     * a thrown exception, arrives as false.
     */
    public interface PayBookOrChapterCallback{
        void payResult(boolean result);
    }

    /**
     * The context must be an Activity, because the result is handed back through its runOnUiThread
     * after a cast; orderID travels both in the query string and inside the encrypted parameters.
     */
    public static void payBookOrChapter(final Context context, final String orderID, final PayBookOrChapterCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from false means an empty body, any other text or any exception inside
                // the try all end as a failed payment.
                boolean result = false;
                try {
                    String url = ReaderConstant.PAY_BOOK_OR_CHAPTER_URL + "?orderId=" + orderID;

                    // This parameter string is the only request payload: it is encrypted into the
                    // header, and the post itself carries a null body.
                    String params = UrlUtils.append(UrlUtils.getCommonParams(context),"orderId",orderID);
                    HashMap<String,String> heads = new HashMap<String,String>();
                    String token = DESedeCodec.encrypt(params, DES_KEY);
                    heads.put("Authorization",token);
                    // Of all the calls shown, only this one adds a User-Agent header, set to the
                    // app's package name.
                    heads.put("User-Agent",context.getPackageName());

                    String results = HttpHelper.postWithHeader(context,url, heads,null);
                    boolean res = false;
                    // The isEmpty check runs first so a null body never reaches equals; the match
                    // is exact and case-sensitive, so "Success" or "success\n" yields false.
                    if(!TextUtils.isEmpty(results) && results.equals("success")){
                        res = true;
                    }
                    result = res;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a final local because the anonymous Runnable below can only capture
                // final variables.
                final boolean finalResult = result ;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the request still runs and its result is
                        // simply dropped.
                        if(callback != null){
                            callback.payResult(finalResult);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * payStatus is null whenever the request, envelope, decryption or parsing fails, so callers
     * must treat null as "status unknown".
     */
    public interface BookPayStatusCallback{
        void payStatus(BookPayStatus payStatus);
    }

    /**
     * Book and chapter ids are each sent under two key names (bookId/bId, chapterId/cId), along
     * with innerpay set to "1".
     */
    public static void bookPayStatus(final Context context, final String bookID, final String chaptID, final BookPayStatusCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookPayStatus result = null;
                try {
                    String url = ReaderConstant.BOOK_PAY_STATUS_URL;

                    String params = UrlUtils.getCommonParams(context);
                    params = UrlUtils.append(params,"bookId",bookID);
                    params = UrlUtils.append(params,"bId",bookID);
                    params = UrlUtils.append(params,"chapterId",chaptID);
                    params = UrlUtils.append(params,"cId",chaptID);
                    params = UrlUtils.append(params,"innerpay","1");
                    HashMap<String,String> heads = new HashMap<String,String>();
                    String token = DESedeCodec.encrypt(params, DES_KEY);
                    heads.put("Authorization",token);

                    String results = HttpHelper.postWithHeader(context,url, heads,null);
                    // The envelope is JSON with "status", "msg" and an encrypted "res"; a missing
                    // status reads as -1, and only status 0 goes on to decryption.
                    if(!TextUtils.isEmpty(results)){
                        JSONObject jsonObject = new JSONObject(results);
                        int status = jsonObject.optInt("status",-1);
                        String msg = jsonObject.optString("msg","");
                        if(status == 0){
                            String res = jsonObject.optString("res","");
                            if(!TextUtils.isEmpty(res)){
                                String reses = "";
                                // A decryption failure is caught here and leaves reses empty, so
                                // the method skips parsing and reports null instead of unwinding
                                // through the outer catch.
                                try{
                                    reses = DESedeCodec.decrypt(res,DES_KEY);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(!TextUtils.isEmpty(reses)){
                                    JSONObject resJsonObject = new JSONObject(reses);
                                    String consumeOrder = resJsonObject.optString("consumeOrder","");
                                    String chapterContent = resJsonObject.optString("chapterContent","");
                                    // Once the decrypted payload is non-empty a BookPayStatus is
                                    // always returned, even if it holds neither consumeOrder nor
                                    // chapterContent, in which case every field keeps its default.
                                    BookPayStatus payStatus = new BookPayStatus();
                                    if(!TextUtils.isEmpty(consumeOrder)){
                                        // optString returns a nested object's JSON text, so
                                        // consumeOrder parses here whether the server sends it as
                                        // an object or as an escaped string.
                                        JSONObject consumeOrderJSON = new JSONObject(consumeOrder);
                                        payStatus.userId = consumeOrderJSON.optString("userId","");
                                        payStatus.orderId = consumeOrderJSON.optString("orderId","");
                                        // optInt without a default gives 0 when a key is missing
                                        // or not numeric, so a zero price or status may mean
                                        // "absent".
                                        payStatus.goodsType = consumeOrderJSON.optInt("goodsType");
                                        payStatus.parentId = consumeOrderJSON.optString("parentId","");
                                        payStatus.goodsIds = consumeOrderJSON.optString("goodsIds","");
                                        payStatus.goodsSize = consumeOrderJSON.optInt("goodsSize");
                                        payStatus.origPrice = consumeOrderJSON.optInt("origPrice");
                                        payStatus.feeUnit = consumeOrderJSON.optInt("feeUnit");
                                        payStatus.price = consumeOrderJSON.optInt("price");
                                        payStatus.vipPrice = consumeOrderJSON.optInt("vipPrice");
                                        payStatus.realAmount = consumeOrderJSON.optInt("realAmount");
                                        payStatus.giftAmount = consumeOrderJSON.optInt("giftAmount");
                                        payStatus.vipAmount = consumeOrderJSON.optInt("vipAmount");
                                        payStatus.status = consumeOrderJSON.optInt("status");
                                        payStatus.platId = consumeOrderJSON.optInt("platId");
                                        payStatus.marketId = consumeOrderJSON.optString("marketId","");
                                        payStatus.createTime = consumeOrderJSON.optString("createTime","");
                                    }
                                    if(!TextUtils.isEmpty(chapterContent)){
                                        JSONObject chapterContentJSON = new JSONObject(chapterContent);
                                        payStatus.content = chapterContentJSON.optString("content","");
                                        // Paragraph tags are turned into line breaks:
                                        // "<p>A</p><p>B</p>" becomes "A\nB\n"; the patterns
                                        // contain no regex metacharacters, so replaceAll matches
                                        // them literally.
                                        payStatus.content = payStatus.content.replaceAll("<p>","");
                                        payStatus.content = payStatus.content.replaceAll("</p>","\n");
                                    }
                                    result = payStatus;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final BookPayStatus finalPayStatus = result ;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.payStatus(finalPayStatus);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * yueBiProducts is null on any failure; it may be an empty list if the server returns an empty
     * array.
     */
    public interface YueBiProductCallback{
        void yueBiProduct(ArrayList<YueBiProduct> yueBiProducts);
    }

    public static void yueBiProduct(final Context context, final YueBiProductCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<YueBiProduct> products = null;
                try {
                    String url = ReaderConstant.HREADER_GET_GOOD_URL;
                    String params = UrlUtils.getCommonParams(context);
                    // recharge_type is sent as the fixed value "11", the same value vipProduct
                    // sends.
                    params = UrlUtils.append(params,"recharge_type","11");
                    HashMap<String,String> heads = new HashMap<String,String>();
                    String token = DESedeCodec.encrypt(params, DES_KEY);
                    heads.put("Authorization",token);

                    String results = HttpHelper.postWithHeader(context,url, heads,null);
                    if(!TextUtils.isEmpty(results)){
                        JSONObject jsonObject = new JSONObject(results);
                        int status = jsonObject.optInt("status",-1);
                        String msg = jsonObject.optString("msg","");
                        if(status == 0){
                            String res = jsonObject.optString("res","");
                            if(!TextUtils.isEmpty(res)){
                                String reses = "";
                                try{
                                    reses = DESedeCodec.decrypt(res,DES_KEY);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(!TextUtils.isEmpty(reses)){
                                    // The anonymous TypeToken subclass keeps the generic element
                                    // type so Gson builds YueBiProduct items; a payload that is
                                    // not a JSON array throws, and the outer catch turns that into
                                    // null.
                                    Type type = new TypeToken<ArrayList<YueBiProduct>>() {}.getType();
                                    Gson gson = new Gson();
                                    products = gson.fromJson(reses, type);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ArrayList<YueBiProduct> finalProducts = products ;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.yueBiProduct(finalProducts);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * orderInfo is the decrypted order JSON on success, the server's msg when status is nonzero,
     * or null when the call or decryption fails.
     */
    public interface RechargeOrderCallback{
        void rechargeOrder(String orderInfo);
    }

    /**
     * type and money are used only for the statistics calls below; productID, rechargeType and the
     * book/chapter ids go to the server, together with fixed platId, pId, test and isDiscount
     * values.
     */
    public static void rechargeOrder(final Context context, final int type, final int money, final String productID, final int rechargeType, final String bookId, final int chaptId, final RechargeOrderCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resjson = null;
                try {
                    String url = ReaderConstant.HREADER_GET_ORDERID_URL;
                    String params = UrlUtils.getCommonParams(context);
                    params = UrlUtils.append(params,"product_id",productID);
                    params = UrlUtils.append(params,"recharge_type",rechargeType);
                    params = UrlUtils.append(params,"platId","1");
                    params = UrlUtils.append(params,"pId","1");
                    params = UrlUtils.append(params,"test","a");
                    params = UrlUtils.append(params,"isDiscount","0");
                    // Book and chapter keys are added only when bookId is non-empty, so a chapter
                    // id passed without a book id is not sent.
                    if(!TextUtils.isEmpty(bookId)){
                        params = UrlUtils.append(params,"bookId",bookId);
                        params = UrlUtils.append(params,"bId",bookId);
                        params = UrlUtils.append(params,"chapterId",chaptId);
                        params = UrlUtils.append(params,"cId",chaptId);
                    }

                    HashMap<String, String> heads = new HashMap<String, String>();
                    String token = DESedeCodec.encrypt(params, DES_KEY);
                    heads.put("Authorization", token);

                    String results = HttpHelper.postWithHeader(context, url, heads, null);
                    if(!TextUtils.isEmpty(results)){
                        JSONObject jsonObject = new JSONObject(results);
                        int status = jsonObject.optInt("status",-1);
                        String msg = jsonObject.optString("msg","");
                        if(status == 0){
                            String res = jsonObject.optString("res","");
                            if(!TextUtils.isEmpty(res)){
                                String reses = "";
                                try{
                                    reses = DESedeCodec.decrypt(res,DES_KEY);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(!TextUtils.isEmpty(reses)){
                                    resjson = reses;
                                }
                            }
                        }else{
                            // On a nonzero status the plain msg text becomes the result; the
                            // statistics step below then tries to parse it as JSON, and if that
                            // fails the exception is caught and msg is still delivered.
                            resjson = msg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Statistics run outside the network try block, so a failure while recording them
                // never discards the order result already held in resjson.
                if(resjson != null){
                    try{
                        JSONObject jsonObject = new JSONObject(resjson);
                        int rechargetype = jsonObject.optInt("rechargeType",-1);
                        String payUrl = jsonObject.optString("payUrl","");
                        // For rechargeType 11 the payUrl field is parsed as JSON to pull out
                        // partnerid, which is passed to both statistics calls; any other value,
                        // including -1 when the key is missing, records the order with a fixed
                        // label in place of a partner id.
                        if(rechargetype == 11){
                            if(payUrl != null){
                                JSONObject payUrlObj = new JSONObject(payUrl);
                                String partnerid = payUrlObj.optString("partnerid","");
                                StatisticsUtils.createOrder(type,rechargetype,partnerid,money);
                                StatisticsUtils.setPayInfo(partnerid,type,rechargetype,money);
                            }
                        }else{
                            StatisticsUtils.createOrder(type,rechargetype,"支付宝无",money);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // The same resjson string reaches the callback whether or not the statistics step
                // succeeded.
                final String finalResjson = resjson ;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.rechargeOrder(finalResjson);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * vipProducts follows the same rules as the coin product list: null on any failure, possibly
     * empty on an empty array.
     */
    public interface VipProductCallback{
        void vipProduct(ArrayList<VipProduct> vipProducts);
    }

    /**
     * Same request and parsing path as yueBiProduct, differing only in the endpoint and in
     * deserializing into VipProduct items.
     */
    public static void vipProduct(final Context context, final VipProductCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VipProduct> products = null;
                try {
                    String url = ReaderConstant.HREADER_GET_VIP_GOOD_URL;
                    String params = UrlUtils.getCommonParams(context);
                    params = UrlUtils.append(params,"recharge_type","11");
                    HashMap<String,String> heads = new HashMap<String,String>();
                    String token = DESedeCodec.encrypt(params, DES_KEY);
                    heads.put("Authorization",token);

                    String results = HttpHelper.postWithHeader(context,url, heads,null);
                    if(!TextUtils.isEmpty(results)){
                        JSONObject jsonObject = new JSONObject(results);
                        int status = jsonObject.optInt("status",-1);
                        String msg = jsonObject.optString("msg","");
                        if(status == 0){
                            String res = jsonObject.optString("res","");
                            if(!TextUtils.isEmpty(res)){
                                String reses = "";
                                try{
                                    reses = DESedeCodec.decrypt(res,DES_KEY);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(!TextUtils.isEmpty(reses)){
                                    Type type = new TypeToken<ArrayList<VipProduct>>() {}.getType();
                                    Gson gson = new Gson();
                                    products = gson.fromJson(reses, type);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ArrayList<VipProduct> finalProducts = products ;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.vipProduct(finalProducts);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * payChannels is null on any failure, so a caller cannot tell a network error from a bad
     * payload.
     */
    public interface PayChannelCallback{
        void payChannel(ArrayList<PayChannel> payChannels);
    }

    /**
     * The only call here that sends the common parameters with no extra fields; the decrypted
     * payload must be a JSON array of PayChannel objects.
     */
    public static void payChannel(final Context context, final PayChannelCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PayChannel> payChannels = null;
                try {
                    String url = ReaderConstant.PAY_CHANNEL_URL;
                    String params = UrlUtils.getCommonParams(context);
                    HashMap<String,String> heads = new HashMap<String,String>();
                    String token = DESedeCodec.encrypt(params, DES_KEY);
                    heads.put("Authorization",token);

                    String results = HttpHelper.postWithHeader(context,url, heads,null);
                    if(!TextUtils.isEmpty(results)){
                        JSONObject jsonObject = new JSONObject(results);
                        int status = jsonObject.optInt("status",-1);
                        String msg = jsonObject.optString("msg","");
                        if(status == 0){
                            String res = jsonObject.optString("res","");
                            if(!TextUtils.isEmpty(res)){
                                String reses = "";
                                try{
                                    reses = DESedeCodec.decrypt(res,DES_KEY);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(!TextUtils.isEmpty(reses)){
                                    Type type = new TypeToken<ArrayList<PayChannel>>() {}.getType();
                                    Gson gson = new Gson();
                                    payChannels = gson.fromJson(reses, type);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Whether null or a list, the value is passed to the callback exactly once on the
                // UI thread, after the background work has ended.
                final ArrayList<PayChannel> finalPayChannels = payChannels ;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.payChannel(finalPayChannels);
                        }
                    }
                });
            }
        }).start();
    }

}
