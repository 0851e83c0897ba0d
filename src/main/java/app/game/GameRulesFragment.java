/*
 * Shows the configured game rules HTML in a WebView under a stats header. Links that start with
 * three slashes are given the app's URL scheme, and the text is Base64 encoded. It is loaded once
 * Safe Browsing has started when the WebView supports that, or straight away otherwise. With no
 * rules text, only the stats header is shown.
 */
package app.game;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.config2.AccessibilityStrings;
import app.content.Theme;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.ui2.BaseScreenFragment;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

public class GameRulesFragment extends BaseScreenFragment {
    /**
     * Loads the encoded rules only when the Safe Browsing start reports success; otherwise the
     * WebView stays empty.
     */
    private static void loadRulesHtml(WebView wv, String rules, Boolean isSafe) {
        if (isSafe.booleanValue()) {
            wv.loadData(rules, "text/html", "base64");
        }
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        GameStatsFragment statsFragment = new GameStatsFragment();
        getChildFragmentManager().beginTransaction().replace(ViewIds.game_stats_container, statsFragment).commit();
        String rulesTxt = AccessibilityStrings.actionsRules();
        if (rulesTxt != null) {
            WebView wv = (WebView) fragmentView.findViewById(ViewIds.game_rules_webview);
            wv.setBackgroundColor(Theme.getColorByName(getAppContext(), "game_rules_bgColor", true));
            // Rewrites each quote followed by three slashes into the app scheme. For example,
            // "///rules becomes "<scheme>:///rules.
            String replace = rulesTxt.replaceAll("\"\\/\\/\\/", "\"" + getString(StringIds.url_scheme) + ":///");
            // Flag 1 is Base64.NO_PADDING, and getBytes uses the platform default charset.
            final String rules = Base64.encodeToString(replace.getBytes(), 1);
            if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
                WebViewCompat.startSafeBrowsing(getAppContext(), bool -> loadRulesHtml(wv, rules, bool));
            } else {
                wv.loadData(rules, "text/html", "base64");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_game_rules, container, false);
    }
}
