/*
 * Re-exports contact-me view ids under the same short names. Each constant copies its R.id value,
 * so callers in other packages can refer to one class.
 */
package app.contactme4;

/**
 * Id resource ids of the contact-me views by name.
 */
public final class Ids {
  public static final int contact_me_fragment = R.id.contact_me_fragment;
  public static final int text_box_header = R.id.text_box_header;
  public static final int text_box = R.id.text_box;
  public static final int terms_of_use_text = R.id.terms_of_use_text;
  public static final int terms_of_use_link = R.id.terms_of_use_link;
  public static final int submit_button = R.id.submit_button;
  public static final int loading_container = R.id.loading_container;
  public static final int text_view = R.id.text_view;
  public static final int image_view = R.id.image_view;
}
