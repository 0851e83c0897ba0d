/*
 * Declares two horizontal alignment values, left and right, as lowercase constants.
 */
package app.model;

public enum Alignment {
    left,
    right;
}
