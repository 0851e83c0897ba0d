/*
 * Opens the span's URL when clicked. From a FragmentActivity it builds an AppUtils.LinkOpener and
 * calls showAsDialog before open when the underline flag is set. From any other Context it calls
 * AppUtils.openWebLink.
 */
package app.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A Clickable URL span using the AppUtils link opening methods.
 *
 *
 */
public class ClickableUrlSpan extends URLSpan {

    private Context context;
    /**
     * Read only in onClick, where it picks whether the opener is shown as a dialog.
     */
    private boolean underline;

    /**
     * @param url
     * @param context
     */
    public ClickableUrlSpan(String url, boolean underline, Context context) {
        super(url);
        this.underline = underline;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (context instanceof FragmentActivity) {
            final FragmentActivity fragmentActivity = (FragmentActivity) context;
            final AppUtils.LinkOpener opener = AppUtils.LinkOpener.forUrl(fragmentActivity, getURL());
            if (this.underline) {
                opener.showAsDialog();
            }
            opener.open();
        } else {
            AppUtils.openWebLink(context, getURL());
        }
    }

};
