/*
 * Collects text, duration, action and a dismissal callback through fluent setters, then builds a
 * material Snackbar on the stored view. show guards against a missing view or empty text before
 * building. buildSnackbar applies the action and its colour together and maps the library's
 * dismiss event to the builder's User or System reason.
 */
package ui.feedback;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.Controller;

import app.content.Theme;

import app.resources.AttrIds;

/**
 * Wrapper over the snack bar class
 */
public class SnackbarMessage implements SnackbarBuilder {

    private DismissCallback dismissCallback;
    private String text;
    /**
     * Left unset this is 0, which equals Snackbar.LENGTH_LONG, so a snackbar built without
     * setDuration shows for the long time.
     */
    int duration;
    private final View view;
    private View.OnClickListener actionListener;
    private String actionText;
    private int actionTextColor;

    SnackbarMessage(View view) {
        this.view = view;
        // The default action colour is resolved from the application context's theme, not from the
        // view's context.
        actionTextColor = Theme.getColor(Controller.getAppContext(), AttrIds.DEFAULT_ACTION_COLOR);
    }

    @Override
    public void show() {
        if (view != null && !TextUtils.isEmpty(text)) {
            buildSnackbar().show();
        }
    }

    @Override
    public SnackbarBuilder setActionResource(int res, View.OnClickListener onClickListener) {
        // The string is resolved at once through the view's context, so this needs a non-null
        // view.
        actionText = view.getContext().getString(res);
        this.actionListener = onClickListener;
        return this;
    }


    @Override
    public SnackbarBuilder setAction(String actid, View.OnClickListener onClickListener) {
        actionText = actid;
        this.actionListener = onClickListener;
        return this;
    }

    /**
     * Unlike show, this builds without checking the view or the text.
     */
    public Snackbar buildSnackbar() {
        final Snackbar snackbar = Snackbar.make(view, text, duration);
        // The action text and colour are applied only when both a listener and non-empty text were
        // given.
        if (actionListener != null && !TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, actionListener);
            snackbar.setActionTextColor(actionTextColor);
        }
        if(dismissCallback != null) {
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // Only a swipe counts as the user's dismissal; an action click, a timeout or a
                    // programmatic dismiss maps to System.
                    DismissReason dismissReason = event == DISMISS_EVENT_SWIPE ?
                            DismissReason.User : DismissReason.System;
                    dismissCallback.onDismissed(dismissReason);
                }
            });
        }
        return snackbar;
    }

    @Override
    public SnackbarBuilder setText(String id) {
        this.text = id;
        return this;
    }

    @Override
    public SnackbarBuilder setDuration(Duration duration) {
        switch (duration) {
            case SHORT:
                this.duration = Snackbar.LENGTH_SHORT;
                break;
            case INDEFINITE:
                this.duration = Snackbar.LENGTH_INDEFINITE;
                break;
            default:
                this.duration = Snackbar.LENGTH_LONG;
        }
        return this;
    }

    @Override
    public SnackbarBuilder setTextResource(int res) {
        text = view.getContext().getString(res);
        return this;
    }

    @Override
    public SnackbarBuilder setCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    @Override
    public SnackbarBuilder setActionTextColor(int color) {
        this.actionTextColor = color;
        return this;
    }
}
