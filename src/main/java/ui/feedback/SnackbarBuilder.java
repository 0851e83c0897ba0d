/*
 * Extends the message builder with snackbar actions, an action colour and a dismissal callback. It
 * narrows each setter's return type so that chained calls keep access to the snackbar methods.
 */
package ui.feedback;

import android.view.View;

public interface SnackbarBuilder extends MessageBuilder {

    enum DismissReason {
        User,
        System
    }

    /**
     * SnackbarMessage passes User for a swipe and System for every other dismissal.
     */
    interface DismissCallback {
        void onDismissed(DismissReason reason);
    }

    SnackbarBuilder setText(String text);
    SnackbarBuilder setDuration(Duration duration);
    SnackbarBuilder setTextResource(int res);

    /**
     * Method for setting callback for snack bar
     */
    SnackbarBuilder setCallback(SnackbarBuilder.DismissCallback dismissCallback);

    SnackbarBuilder setActionResource(int res, View.OnClickListener onClickListener);
    SnackbarBuilder setActionTextColor(int color);
    SnackbarBuilder setAction(String s, View.OnClickListener o);
}
