/*
 * Forwards a click to the static LoginForm.onLoginButtonClicked, passing the form, its activity,
 * form view, two input layouts and callback that were captured when the listener was built.
 */
package app.sync;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.adapter.BooleanCallback;

public final class ActionClickListener implements View.OnClickListener {
    public final LoginForm host;
    public final FragmentActivity fragmentHost;
    public final View formView;
    public final TextInputLayout firstInputLayout;
    public final TextInputLayout secondInputLayout;
    public final BooleanCallback callback;

    public ActionClickListener(LoginForm host, FragmentActivity fragmentHost, View formView, TextInputLayout firstInputLayout, TextInputLayout secondInputLayout, BooleanCallback callback) {
        this.host = host;
        this.fragmentHost = fragmentHost;
        this.formView = formView;
        this.firstInputLayout = firstInputLayout;
        this.secondInputLayout = secondInputLayout;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // Every captured field is passed unchanged and the clicked view goes last, so the static
        // handler gets all its state here and none from the listener.
        LoginForm.onLoginButtonClicked(this.host, this.fragmentHost, this.formView, this.firstInputLayout, this.secondInputLayout, this.callback, v);
    }
}
