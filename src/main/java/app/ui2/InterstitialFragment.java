/*
 * Shows a themed interstitial screen with a skip label and a foreground image, then moves on to
 * its target on skip or after a delay. The skip label's background, text, size, style and color
 * come from Theme values with resource fallbacks, and the navigation can hide it. The auto-dismiss
 * timer runs on a computation executor and posts to the main thread before it checks visibility
 * and calls openTarget.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.Theme;

import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;

import app.sync.AppExecutors;

import app.util.AppUtils;

import java.util.concurrent.TimeUnit;

public class InterstitialFragment extends BaseNavigationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragmentInterstitial, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        TextView skipText = (TextView) rootView.findViewById(ResourceIds2.interstitialSkip);
        skipText.setBackgroundColor(Theme.getColor(requireContext(), ResourceIdsOne.interstitialSkipBackground));
        skipText.setText(Theme.getStringValue("interstitial_skip_text"));
        skipText.setTextSize(Theme.getDimenOrResource("interstitial_skip_textSize", DimenIds.interstitialSkipTextSize));
        skipText.setTypeface(null, Theme.getIntOrResource("interstitial_skip_textStyle", IntegerResources.interstitialSkipTextStyle));
        skipText.setTextColor(Theme.getColor(requireContext(), ResourceIdsOne.interstitialSkipTextColor));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget();
            }
        });
        // Hiding the skip label does not cancel the timer, so the screen still leaves on its own.
        if (getNavigation().isInterstitialHideSkip()) {
            skipText.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) rootView.findViewById(ResourceIds2.interstitialImage);
        if (navigation != null) {
            imageView.setImageDrawable(Theme.getDrawableByName(navigation.getInterstitialFgUrl(), true));
        }
        scheduleAutoDismiss();
    }

    private void scheduleAutoDismiss() {
        final int duration = getNavigation().getInterstitialDuration();
        // A duration of zero or less falls back to 3 seconds: a duration of 0 or -1 waits 3
        // seconds, and a duration of 5 waits 5.
        final int delay = duration > 0 ? duration : 3;
        AppExecutors.getComputation().asDispatcher().schedule(() -> dismissOnUiThread(), delay, TimeUnit.SECONDS);
    }

    private void dismissOnUiThread() {
        // The scheduled task runs on an executor thread, so the visibility check and navigation
        // are posted to the main thread first.
        AppUtils.runOnMainThread(() -> dismissIfVisible());
    }

    private void dismissIfVisible() {
        // The auto-dismiss only opens the target while isVisible() holds and isRemoving() does not, so a fragment
        // that has moved on is not navigated twice.
        if (isVisible() && !isRemoving()) {
            openTarget();
        }
    }

}
