/*
 * Shows one image from the navigation's image URL in a zoomable TouchImageView that is built in
 * code rather than inflated, and loads it once the view exists.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.ImageUtil;

import com.ortiz.touchview.TouchImageView;

public class ImageViewerFragment extends LifecycleFragment {

    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must not be null, since its context is used to build the image view.
        imageView = new TouchImageView(container.getContext());
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String imageUrl = getNavigation().getImageUrl();
        ImageUtil.ImageViewRequest.forUrl(imageView, imageUrl).load();
    }

}
