package app.ui2;

/**
 * The sessions of one event category ("/event_category"): the event list filtered by the nav's
 * category; ad banners name its page "event_categories".
 */
public class ItemListFragment extends SessionListFragment {
}
