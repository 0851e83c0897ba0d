/*
 * Session list screen whose presenter is a SerialListLoader built from the current navigation's
 * serial, wrapped in a TagValue and bound to this fragment's LoaderManager.
 */
package app.ui2;

import analytics.TagValue;
import androidx.loader.app.LoaderManager;
import app.adapter.ListHost;
import app.ui.SerialListLoader;

public class SessionListFragment2 extends app.ui2.BasePresenterFragment {
    /**
     * Returns the presenter to use
     * @return  {@link ListHost}
     */
    @Override
    protected ListHost createPresenter() {
        String serial = getNavigation().getSerial();
        return new SerialListLoader(LoaderManager.getInstance(this), new TagValue(serial), this);
    }
}
