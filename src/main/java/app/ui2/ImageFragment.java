/*
 * Before the image viewer uses the navigation, sets the navigation's image URL to its target URL.
 */
package app.ui2;

import android.os.Bundle;

/**
 * Full-screen image ("/view_image", e.g. a post's photo) whose URL is the navigation's target URL.
 */
public class ImageFragment extends ImageViewerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, on the same navigation object that getNavigation returns.
        getNavigation().setImageUrl(getNavigation().getTargetUrl());
    }
}
