package app.util;

import androidx.fragment.app.Fragment;

import app.content.Theme;
import app.resources.ResourceIdsOne;

import java.util.Locale;

public class FragmentHelper {

    private static FragmentHelper instance;

    /**
     * The lazy creation is not synchronized.
     */
    private static FragmentHelper getInstance() {
        if (instance == null) {
            instance = new FragmentHelper();
        }
        return instance;
    }

    private FragmentHelper() {
    }

    /**
     * Static method for applying the style to a fragment.
     *
     * @param f The fragment
     */
    public static void applyFragmentStyle(Fragment f) {
        getInstance().applyStyle(f);
    }

    /**
     * Apply the style to the fragment
     *
     * @param f The fragment
     */
    private void applyStyle(Fragment f) {
        // The color that is looked up is thrown away; nothing is applied to the fragment.
        Theme.getColor(f.getContext(), ResourceIdsOne.fragmentBackgroundColor);
    }

    public static String toUpperCaseOrNull(String s) {
        // Locale.US keeps the mapping fixed whatever the device's language.
        return s!=null ? s.toUpperCase(Locale.US) : null;
    }

}
