/*
 * Holds the R.id values of views that code finds in inflated layouts, under the names callers use.
 * Some names keep the resource spelling (confirm_layout, edittext_email, favorite_view_is_icon)
 * and some are camelCased (contentLayout for R.id.content_layout, linearInfo for R.id.linear_info,
 * sliderValue for R.id.slider_value). The ints are ids, not views, and findViewById returns null
 * on a layout that does not declare the id, so each id works only with layouts that contain it.
 */
package resources;

/**
 * Id resource ids by name.
 */
public final class ViewIds {
  public static final int checkbox = R.id.checkbox;
  public static final int confirm = R.id.confirm;
  public static final int confirm_layout = R.id.confirm_layout;
  public static final int content = R.id.content;
  public static final int contentLayout = R.id.content_layout;
  public static final int edittext = R.id.edittext;
  public static final int edittext_email = R.id.edittext_email;
  public static final int edittext_layout = R.id.edittext_layout;
  public static final int edittext_password = R.id.edittext_password;
  public static final int favorite_view_is_icon = R.id.favorite_view_is_icon;
  public static final int icon = R.id.icon;
  public static final int item_favorite_view = R.id.item_favorite_view;
  public static final int linearInfo = R.id.linear_info;
  public static final int placeholder_view = R.id.placeholder_view;
  public static final int separator_view = R.id.separator_view;
  public static final int slider = R.id.slider;
  public static final int sliderContainer = R.id.slider_container;
  public static final int sliderLabels = R.id.slider_labels;
  public static final int sliderTicks = R.id.slider_ticks;
  public static final int sliderValue = R.id.slider_value;
  public static final int subtitle = R.id.subtitle;
  public static final int title = R.id.title;
}
