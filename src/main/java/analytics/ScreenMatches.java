package analytics;

import android.content.res.Configuration;

import app.config2.AppConfig;

import com.selbero.azimov.Controller;

/**
 * Picks the layout key used for the matches screen.
 */
public class ScreenMatches {

    /**
     * @return the corresponding layout-size-dependent layout value for matches
     */
    public static String getLayoutMatchKey() {
        // Landscape and portrait keys apply only when the advertising page is enabled; otherwise
        // one layout key serves every orientation.
        if (AppConfig.isAdvertisingPageMatchesEnabled()) {
            return Controller.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "matches-tablet" : "matches-portrait";
        } else {
            return "matches";
        }
    }
}
