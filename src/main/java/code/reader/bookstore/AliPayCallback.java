/*
 * Callback interface that receives a payment result as a single string.
 */
package code.reader.bookstore;

public interface AliPayCallback {
    void callback(String result);
}
