package app.dialog.action;

/**
 * Callback that an intro page runs once its action has completed.
 */
public interface DialogAction {
    void perform();
}
