/*
 * Splits Alipay's raw result string into its resultStatus and result values. An empty or null
 * input leaves both fields null.
 */
package code.reader.bookstore;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 中花括号内的内容，没有该项返回null
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // A key that is not at the start of the string is searched for as ";key={", so text inside
        // another field's value is not taken for the key.
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        // Example: in "resultStatus={9000};memo={};result={ok}", resultStatus starts at index 14
        // and "};" is found at 18, which gives "9000". For result, no "};" follows, so the last
        // "}" ends the value and gives "ok".
        start = content.indexOf(prefix, start) + prefix.length();
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        // An unclosed value, or a "}" found only before the start, returns null. An empty pair
        // "{}" gives "".
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    /**
     * 9000成功，8000确认中，6001取消，其他失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
