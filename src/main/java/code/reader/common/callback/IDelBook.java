/*
 * Callback with no arguments, run when the delete action is clicked.
 */
package code.reader.common.callback;

@FunctionalInterface
public interface IDelBook {
    void delClick();
}
