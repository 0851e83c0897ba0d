/*
 * Holds layout ids to inflate. Most keep their resource names (eb_view_field_text, event_row,
 * widget_favorite), but feedbackSlider and shareItem are camelCased. The five eb_view_field_
 * layouts differ only by field kind: checkbox, email, integer, password and text.
 */
package resources;

/**
 * Layout resource ids by name.
 */
public final class LayoutIds {
  public static final int eb_view_field_checkbox = R.layout.eb_view_field_checkbox;
  public static final int eb_view_field_email = R.layout.eb_view_field_email;
  public static final int eb_view_field_integer = R.layout.eb_view_field_integer;
  public static final int eb_view_field_password = R.layout.eb_view_field_password;
  public static final int eb_view_field_text = R.layout.eb_view_field_text;
  public static final int event_row = R.layout.event_row;
  public static final int feedbackSlider = R.layout.feedback_slider;
  public static final int shareItem = R.layout.share_item;
  public static final int show_more_row = R.layout.show_more_row;
  public static final int widget_favorite = R.layout.widget_favorite;
}
