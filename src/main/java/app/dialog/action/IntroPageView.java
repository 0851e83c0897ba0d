package app.dialog.action;

import views.BackHandler;

/**
 * Callback from IntroPagePresenter to one intro page.
 */
public interface IntroPageView extends BackHandler {
    void replaceUserNamePlaceholder();
}
