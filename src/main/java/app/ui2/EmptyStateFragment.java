/*
 * Builds a centred column with an optional picture and a title, taken from the arguments
 * KEY_PICTURE_RES_ID and KEY_TITLE. Missing arguments give a bare, empty title.
 */
package app.ui2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stands in a detail section's place while its content cannot be shown (no login, no attendee
 * database): the picture and title given in the arguments KEY_PICTURE_RES_ID and KEY_TITLE.
 */
public class EmptyStateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        Bundle args = getArguments();
        // A missing argument, or missing arguments, reads as 0. A resource id of 0 names no
        // resource, so no picture is added.
        int pictureRes = args != null ? args.getInt("KEY_PICTURE_RES_ID") : 0;
        if (pictureRes != 0) {
            ImageView picture = new ImageView(inflater.getContext());
            picture.setImageResource(pictureRes);
            layout.addView(picture);
        }
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        // The title row is always added. With no KEY_TITLE it is empty but still takes its place
        // under the picture.
        title.setText(args != null ? args.getString("KEY_TITLE") : null);
        layout.addView(title);
        return layout;
    }
}
