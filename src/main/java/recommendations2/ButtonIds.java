/*
 * Aliases for two R.id values: addAndViewButton as the positive ID and addButton as the negative
 * one.
 */
package recommendations2;

public final class ButtonIds {
    public static final int positiveButtonId = R.id.addAndViewButton;
    public static final int negativeButtonId = R.id.addButton;
}
