/*
 * Exposes the interstitial_dialog style id from R.style under the same name.
 */
package res;

/**
 * Style resource ids by name.
 */
public final class StyleIds {
  public static final int interstitial_dialog = R.style.interstitial_dialog;
}
