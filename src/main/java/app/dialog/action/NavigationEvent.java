/*
 * Bus event asking IntroPresenter to move on: skipAll true advances through the current list,
 * false filters the pages again first.
 */
package app.dialog.action;

class NavigationEvent {

    final boolean skipAll;

    NavigationEvent(boolean skipAll) {
        this.skipAll = skipAll;
    }
}
