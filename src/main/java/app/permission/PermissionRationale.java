/*
 * Shows a rationale message card in the bottom alert area of a fragment's view and reports through
 * a callback when its action is pressed.
 */
package app.permission;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.view.MessageCardView;

import app.util.ViewUtil;

public class PermissionRationale {

    public void askWithRationale(String rationale,
                                 Fragment fragment,
                                 RationaleCallback callback) {

        MessageCardView view =
                MessageCardView.showIn(ViewUtil.findBottomAlertHolder(
                        fragment.getView()),
                        rationale,
                        fragment.getActivity()
                );

        view.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the action click reports, always with true; no path here calls the callback
                // with false.
                callback.onResult(true);
            }
        }).animateIn();

    }

    public interface RationaleCallback {

        void onResult(boolean okay);
    }
}
