/*
 * Shows a tappable card for another app, configured by a package name, title and optional
 * thumbnail from styleOptions. Tapping anywhere on the card launches the app if the package
 * manager has a launch intent for it. Otherwise it opens the app's store listing, first through
 * the market URI scheme and then through the web store page.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;

import app.adapter.CardHost;
import app.content.DataObject;
import app.content.Theme;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * Show app details for third party apps and offer downloads.
 */
public class AppInstallFragment extends DetailsSection {

    private String packageName = "";
    private final String title2;
    /**
     * Shared by the whole card root, so any tap on the card runs openAppOrStore.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            openAppOrStore();
        }
    };

    public AppInstallFragment(Cursor data, CardHost viewer, DataObject mainItem) {
        super(data, viewer, mainItem);

        // Read configuration
        packageName = styleOptions.optString("package_name");
        // title2 is fixed at construction, so later changes to styleOptions do not reach the card
        // text.
        title2 = styleOptions.optString("title");
    }

    /**
     * A null launch intent means the package has no launchable activity here, which is treated as
     * not installed.
     */
    protected void openAppOrStore() {
        Intent intent = Controller.getAppContext()
                .getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Not installed: open the store listing
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                // The activity is started from the application context rather than an Activity,
                // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Controller.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // Reached when no installed app handles the market scheme, so the same package id
                // falls back to the https store page a browser can open.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Controller.getAppContext().startActivity(intent);
            }
        } else {
            // Just launch
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Controller.getAppContext().startActivity(intent);
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = LayoutInflater.from(getContext()).inflate(ResourceIds.appInstallLayout, parent, false);
        root.setOnClickListener(clickListener);
        TextView text = (TextView)root.findViewById(ResourceIds2.appTitle);
        text.setText(title2);
        // Registers the title view with the base section, which is how the section's title text is
        // wired to this card.
        addTitleView(text);

        ImageView image = (ImageView)root.findViewById(ResourceIds2.appThumbnail);

        // The thumbnail is set and made visible only when a thumb-android drawable name is
        // configured; otherwise the image keeps the visibility from the layout.
        if (styleOptions != null && styleOptions.has("thumb-android")) {
            image.setImageDrawable(Theme.getDrawableByName(styleOptions.optString("thumb-android"), true));
            image.setVisibility(View.VISIBLE);
        }

        return root;
    }
}
