/*
 * Single-method callback that receives a chosen value as a string.
 */
package code.reader.common.callback;

@FunctionalInterface
public interface IChoiceReport {
    void choice(String choice);
}
