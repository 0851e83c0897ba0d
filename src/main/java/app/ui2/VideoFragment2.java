/*
 * Plays a video on top of the interstitial screen. The URL is read from the navigation's
 * interstitial foreground URL. An http URL is played directly. Anything else is looked up as a
 * theme string, whose value is then played.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.AzimovVideoView;

import app.content.Theme;
import app.util.AppUtils;

/**
 * The video interstitial ("/interstitial_video"): the interstitial screen, playing its video (an
 * http URL, or a theme string naming a bundled asset) in place of the image.
 */
public class VideoFragment2 extends InterstitialFragment {

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        String url = getNavigation().getInterstitialFgUrl();
        AzimovVideoView videoView = new AzimovVideoView(requireContext());
        // A value that isn't an http URL is treated as a theme key, and the theme's value for that
        // key is what plays.
        videoView.setVideo(AppUtils.isHttpUrl(url) ? url : Theme.getStringValue(url));
        ((ViewGroup) rootView).addView(videoView, 0);
    }
}
