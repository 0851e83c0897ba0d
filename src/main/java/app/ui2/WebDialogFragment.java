package app.ui2;

/**
 * A web page ("/web", as WebFragment shows it) opened over the current screen as a dialog.
 */
public class WebDialogFragment extends WebFragment {

    /** The dialog theme this fragment was given (0: the default one). */
    public int getDialogTheme() {
        return getTheme();
    }

    public void setDialogStyle(int style, int theme) {
        setStyle(style, theme);
    }
}
