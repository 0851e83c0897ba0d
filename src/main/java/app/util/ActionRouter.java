/*
 * Routes a Nav request to the action it calls for. It first applies any push tags the request
 * carries, then drops tag-only requests and alerts with no message. Email, feedback, alerts,
 * forced login, tabs and video are handled on their own, and every other request goes to
 * dispatchAction. dispatchAction either posts a NavCommand on the EventBus, when the Nav names a
 * class, or passes the built URL to the RouterComponent, whose failure callback may show a
 * no-connection message. routeDefault and the instance method route are thin entry points into
 * routeAction, and refresh only republishes a DataObject change.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import features.AccountProvider;
import analytics.ItemClickHandler;
import analytics.Nav;
import app.alerts.AlertEvent;
import app.nav.NavCommand;
import app.content.DataObject;
import app.bus.EventBus;
import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;
import network.NetworkState;
import routing.RouteState;
import routing.RoutingContext;
import permission.PermissionRouter;
import app.pushtags2.PushTagService;
import app.resources.StringIds;
import app.routing.RouterComponent;
import app.sync.AttendeeSyncManager;
import kotlin.Unit;
import app.ui2.AboutFragment;

public class ActionRouter {

    /**
     * Failure callback for routeUrl. The long no-connection message is shown only when the route
     * state is Failed and the device is also offline; null is returned as the Unit result.
     */
    private static Unit handleFailure(RoutingContext context) {
        if (context.getState() instanceof RouteState.Failed && NetworkState.isOffline()) {
            FeedbackFactory.fromDefaultController().setTextResource(StringIds.error_no_connection).setDuration(MessageBuilder.Duration.LONG).show();
        }
        return null;
    }

    /**
     * A Nav that names a class becomes a NavCommand posted on the EventBus. Any other Nav is
     * turned into a URL and resolved by the RouterComponent with an empty option map.
     */
    private static void dispatchAction(Nav navToPost, boolean insertHistory) {
        if (navToPost.hasClassName()) {
            NavCommand navCommand = new NavCommand(navToPost);
            if(insertHistory) {
                navCommand.addToHistory();
            }

            // Both interstitial paths are flagged, so a Nav with path /interstitial_video is
            // posted as an interstitial command.
            if( "/interstitial_image".equals(navToPost.getPath()) ||
                "/interstitial_video".equals(navToPost.getPath())) {
                navCommand.setInterstitial();
            }

            EventBus.post(navCommand);
        } else {
            // Route the URL through the router component
            Map<String, Object> options = new HashMap<>();
            ProductCore
                    .getInstance()
                    .getComponent(RouterComponent.class)
                    .routeUrl(navToPost.buildUrl(true), options, ActionRouter::handleFailure);
        }
    }

    public static void routeAction(Nav navToPost, boolean insertHistory) {
        Logger.warning("ReplaceInfoUtil", "Posting " + navToPost.toString());


        String uaTags = navToPost.getUaTags();

        // Tags are applied before any early return, so the tag-only paths below still update push
        // tags. The split is on bare commas with no trimming: "a,b,a" gives {a, b}, "a, b" gives
        // {a, " b"}, and ",," gives an empty set, which the isEmpty check skips.
        if (!TextUtils.isEmpty(uaTags)) {

            AccountProvider accountProvider = ProductCore.getInstance().getComponent(AccountProvider.class);
            PushTagService pushTagService = accountProvider.getFeatureFlags();
            if (pushTagService != null) {
                Set<String> payloadTags = new HashSet<>(Arrays.asList(uaTags.split(",")));

                if (!payloadTags.isEmpty())
                    pushTagService.setTags(payloadTags);
            }
        }

        // A request on the tag path, whether direct or as the alert's Nav, only carries tags and
        // stops here.
        if ("/tag_urban_airship".equals(navToPost.getPath())) {
            return;
        }

        if (navToPost.getAlertNav() != null
                && "/tag_urban_airship".equals(navToPost.getAlertNav().getPath())) {
            return;
        }

        // An /alert with no message has nothing to show and is dropped.
        if ("/alert".equals(navToPost.getPath()) && TextUtils.isEmpty(navToPost.getAlertMessage())) {
            return;
        }


        // Branch order decides precedence. The fixed paths are checked first, then any alert
        // message, then forced login. A Nav with both an alert message and isForceLogin therefore
        // takes the alert branch.
        if ("/email".equals(navToPost.getPath())) {
            Context context = Controller.getAppContext();
            AppUtils.sendEmail(context,
                    new String[]{navToPost.getEmailRecipient()},
                    navToPost.getEmailSubject(),
                    navToPost.getEmailBody(),
                    null,
                    context.getString(StringIds.email_chooser_title));
        } else if ("/feedback_eventbase".equals(navToPost.getPath())) {
            // send the feedback
            AboutFragment.sendFeedback(Controller.getAppContext());
        } else if ("/event_guide".equals(navToPost.getPath())) {
            // The guide opens from the screen's activity: the panel routes it with "currentActivity"
            // (DualPanelControllerImpl.routeRequest), which EventGuideRoute reads.
            EventBus.post(new NavCommand(navToPost));
        } else if ("/favorite".equals(navToPost.getPath())) {
            ItemClickHandler handler = new ItemClickHandler();
            handler.openItem(navToPost);
        } else if (!TextUtils.isEmpty(navToPost.getAlertMessage())) {

            /*
             * If we have an alert, handle it
             */
            AlertEvent alertCommand = new AlertEvent(navToPost);
            // In test mode the AlertEvent goes straight onto the bus; otherwise the Nav is handed
            // to PermissionRouter.
            if (AppUtils.isTestMode()) {
                EventBus.post(alertCommand);
            } else {
                new PermissionRouter().route(navToPost);
            }
        } else if (navToPost.isForceLogin() && !AttendeeSyncManager.getInstance().hasSyncToken()) {

            /*
             * If the target requires login and there is no sync token,
             * route the user to the login page
             */
            Nav redirectNav = new Nav("/login");
            // The original target is stored as the redirect of the /login Nav.
            redirectNav.setRedirect(navToPost.toUri());
            EventBus.post(new NavCommand(redirectNav));
        } else if ("/tabs".equals(navToPost.getPath())) {
            // Tabs are posted without animation, and go into history only when insertHistory is
            // set.
            NavCommand navCommand = new NavCommand(navToPost);
            navCommand.setAnimated(false);

            if (insertHistory) {
                navCommand.addToHistory();
            }

            EventBus.post(navCommand);
        } else if ("/video".equals(navToPost.getPath())
                && !TextUtils.isEmpty(navToPost.getTargetUrl())) {


            String videoUrl = navToPost.getTargetUrl();
            Context appContext = Controller.getAppContext();
            // getIdentifier returns 0 when no raw resource has this name. A targetUrl such as
            // "intro" that matches a bundled raw file keeps the /video Nav; any other value, such
            // as a web address, is rewritten into a /web Nav with the same target URL.
            int localVideoId = appContext.getResources().getIdentifier(videoUrl, "raw", appContext.getPackageName());

            if (localVideoId != 0) {
                dispatchAction(navToPost, insertHistory);
            } else {
                Nav embedUrlNav = new Nav("/web");
                embedUrlNav.setTargetUrl(videoUrl);
                dispatchAction(embedUrlNav, insertHistory);
            }
        } else {
            dispatchAction(navToPost, insertHistory);
        }
    }

    public static void refresh(DataObject obj) {
        obj.publishChange();
    }

    public static void routeDefault(Nav navToPost) {
        // Routes without adding to history.
        routeAction(navToPost, false);
    }

    public void route(Nav navToPost, boolean insertHistory) {
        routeAction(navToPost, insertHistory);
    }
}
