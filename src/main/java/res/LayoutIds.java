/*
 * Gives three layout resource ids camelCase names. The values are R.layout ids.
 */
package res;

/**
 * Layout resource ids by name.
 */
public final class LayoutIds {
  public static final int adListFragment = R.layout.ad_list_fragment;
  public static final int fragmentRadar = R.layout.fragment_radar;
  public static final int scanCodeFragment = R.layout.scan_code_fragment;
}
