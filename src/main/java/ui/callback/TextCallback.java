/*
 * Single-method callback that hands a string result to its receiver.
 */
package ui.callback;

public interface TextCallback {
    void onResult(String text);
}
