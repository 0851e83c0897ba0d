package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.Controller;

import com.squareup.otto.Subscribe;

import app.adapter.Attachable;

import app.content.Theme;

import analytics.Nav;

import app.alerts.AlertEvent;

import app.resources.ColorIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.util.ActionRouter;

import app.bus.EventBus;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder.Duration;
import ui.feedback.SnackbarBuilder;
import ui.feedback.SnackbarBuilder.DismissReason;

/**
 * Subscriber to listen for general alert events routed via the app UI.
 * <p>
 * Upon receipt, displays an alert to the user.
 *
 */
public class AlertInfoHandler implements Attachable {
  private final Activity activity;

  public AlertInfoHandler(Activity activity) {
    this.activity = activity;
  }

  @Subscribe
  public void onAlertInfo(AlertEvent event) {
    // resolve the event intent
    Nav nav = event.getNav();

    // instantiate a new message builder
    SnackbarBuilder builder = FeedbackFactory.fromView(activity.findViewById(ViewIds.appcompat_id_coordinator_layout))
        .setDuration(Duration.INDEFINITE)
        .setText(nav.getAlertMessage())
    ;
    // The color lookup may yield null; the action text then keeps the builder's default color
    // rather than being set to an unresolved value.
    Integer color = Theme.ColorLookup.of(Controller.getAppContext()).withResId(ColorIds.alert_action_text).resolve();
    if (color != null) {
      builder.setActionTextColor(color);
    }

    // grab the event intent
    Nav action = nav.getAlertNav();

    // These two getters run for no result; their return values are discarded and nothing here
    // depends on them.
    nav.getBeaconMajor();
    nav.getBeaconActionId();

    // create an onClickListener to handle opening the action route
    boolean[] actionTapped = new boolean[1];
    View.OnClickListener actionListener = createActionListener(action);
    View.OnClickListener listener = actionListener == null ? null : v -> {
      actionTapped[0] = true;
      actionListener.onClick(v);
    };

    // setup the action button if necessary
    if (!TextUtils.isEmpty(nav.getAlertOk())) {
      // A non-empty custom label from the alert wins; otherwise the stock OK string is used, so
      // the alert always shows an action button.
      builder.setAction(nav.getAlertOk(), listener);
    } else {
      builder.setActionResource(StringIds.alert_ok, listener);
    }

    // route the cancel button url if necessary
    String cancelUrl = nav.getAlertCancelUrl();
    if (!TextUtils.isEmpty(cancelUrl)) {
      // The callback fires on every dismissal of the snackbar; the cancel URL is routed unless
      // the action button was tapped.
      builder.setCallback(reason -> {
        if (!actionTapped[0]) {
          openUrl(cancelUrl, reason);
        }
      });
    }

    // show the alert
    builder.show();
  }

  private View.OnClickListener createActionListener(Nav action) {
    // A null alert action yields a null listener, so the button is still shown but clicking it
    // routes nothing.
    return action == null ? null : (v -> onActionClicked(action, v));
  }

  private static void onActionClicked(final Nav action, final View v) {
    ActionRouter.routeDefault(action);
  }

  private static void openUrl(final String cancelUrl, DismissReason reason) {
    ActionRouter.routeDefault(new Nav(cancelUrl));
  }

  private void unregisterBus() {
    EventBus.unregister(this);
  }

  /**
   * Registration lasts from attach to detach; events posted while detached are not received here.
   */
  @Override
  public void onAttach() {
    EventBus.register(this);
  }

  @Override
  public void onDetach() {
    unregisterBus();
  }
}
