/*
 * Generic callback that reports either a loaded result of type T or an error message.
 */
package code.reader.common.callback;

public interface OnGetDataCallBack<T> {
    void success(T list);
    void failed(String errorMsg);
}
