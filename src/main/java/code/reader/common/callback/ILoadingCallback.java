/*
 * Callback that receives a position and whether its item is now checked.
 */
package code.reader.common.callback;

@FunctionalInterface
public interface ILoadingCallback {
    void check(int position,boolean isCheck);
}
