/*
 * View contract for one intro page, letting its presenter refresh the title's user-name
 * placeholder.
 */
package app.dialog.action;

import app.base.BackHandler;

public interface IntroPageView extends BackHandler {
    void replaceUserNamePlaceholder();
}
