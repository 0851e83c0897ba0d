/*
 * FlowLayout is the attribute array passed to obtainStyledAttributes, and FlowLayout_maxRows is
 * the index of maxRows within that array.
 */
package resources;

/**
 * Styleable attribute arrays by name.
 */
public final class StyleableIds {
  public static final int[] FlowLayout = R.styleable.FlowLayout;
  public static final int FlowLayout_maxRows = R.styleable.FlowLayout_maxRows;
}
