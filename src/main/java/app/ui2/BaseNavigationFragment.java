/*
 * Base fragment that reads its Nav in onViewCreated, uses the Nav's named background drawable as
 * the view background, and can route to the Nav's redirect. It returns false from
 * shouldRegisterOnCreate.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.content.Theme;
import analytics.Nav;
import app.util.ActionRouter;

public class BaseNavigationFragment extends LifecycleFragment {

    protected Nav navigation;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigation = getNavigation();

        if (navigation != null) {
            view.setBackground(Theme.getDrawableByName(navigation.getBackgroundName(), true));
        }
    }

    /**
     * Requires onViewCreated to have set a non-null navigation, because its redirect is read
     * without a check.
     */
    protected void openTarget() {
        Nav nav = new Nav(navigation.getRedirect());
        ActionRouter.routeDefault(nav);
    }

    @Override
    protected boolean shouldRegisterOnCreate() {
        return false;
    }
}
