package app.ui2;

/**
 * A web page ("/web", as WebFragment shows it) opened over the current screen as a dialog.
 */
public class WebDialogFragment extends WebFragment {
}
