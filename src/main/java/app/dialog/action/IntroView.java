/*
 * View contract the intro presenter drives: it binds the page list, shows a page index, and closes
 * the intro.
 */
package app.dialog.action;

import app.content.Intro;

import java.util.List;

import app.base.BackHandler;

public interface IntroView extends BackHandler {
    void showPage(int index);

    void closeIntro();

    void showPages(List<Intro> pages);
}
