/*
 * Looks up display texts from the app's string resources through the given Context, one resource
 * id per method. Nothing is cached, so each call resolves the text again against the context's
 * current configuration. The numbered getters map one-to-one onto matching numbered ids, and the
 * named getters serve the list and search screens.
 */
package app.multievent.di;

import android.content.Context;

import app.resources.StringIds;

public class StringProvider {
    /**
     * Every getter reads through this context, so texts follow its locale and resources.
     */
    private final Context context;

    public StringProvider(Context context) {
        this.context = context;
    }

    public String getString01() {
        // Each of getString01 to getString22 returns the StringIds entry with the same number; for
        // example, getString07 reads string07.
        return context.getString(StringIds.string01);
    }

    public String getString02() {
        return context.getString(StringIds.string02);
    }

    public String getString03() {
        return context.getString(StringIds.string03);
    }

    public String getString04() {
        return context.getString(StringIds.string04);
    }

    public String getString05() {
        return context.getString(StringIds.string05);
    }

    public String getString06() {
        return context.getString(StringIds.string06);
    }

    public String getString07() {
        return context.getString(StringIds.string07);
    }

    public String getString08() {
        return context.getString(StringIds.string08);
    }

    public String getString09() {
        return context.getString(StringIds.string09);
    }

    public String getString10() {
        return context.getString(StringIds.string10);
    }

    public String getString11() {
        return context.getString(StringIds.string11);
    }

    public String getString12() {
        return context.getString(StringIds.string12);
    }
    public String getString13() {
        return context.getString(StringIds.string13);
    }
    public String getString14() {
        return context.getString(StringIds.string14);
    }
    public String getString15() {
        return context.getString(StringIds.string15);
    }
    public String getString16() {
        return context.getString(StringIds.string16);
    }
    public String getString17() {
        return context.getString(StringIds.string17);
    }
    public String getString18() {
        return context.getString(StringIds.string18);
    }
    public String getString19() {
        return context.getString(StringIds.string19);
    }
    public String getString20() {
        return context.getString(StringIds.string20);
    }
    public String getString21() {
        return context.getString(StringIds.string21);
    }

    public String getString22() {
        return context.getString(StringIds.string22);
    }


    // The texts the list and search screens ask for by name, from the app's named strings.
    public String getErrorMessage() {
        // The error message comes from the noNetwork string, and its action label comes from
        // SETTINGS.
        return context.getString(StringIds.noNetwork);
    }

    public String getErrorAction() {
        return context.getString(StringIds.SETTINGS);
    }

    /**
     * Load failures use networkError, a different id from the noNetwork text above.
     */
    public String getLoadErrorMessage() {
        return context.getString(StringIds.networkError);
    }

    /**
     * Same resource as getEmptyListTitle, so both methods always return identical text.
     */
    public String getNoItemsTitle() {
        return context.getString(StringIds.emptyListTitle);
    }

    /**
     * Same resource as getEmptyListMessage.
     */
    public String getNoItemsMessage() {
        return context.getString(StringIds.emptyListMessage);
    }

    /**
     * The retry title and message come from the networkUnavailable pair, which is distinct from
     * noNetwork and networkError.
     */
    public String getRetryTitle() {
        return context.getString(StringIds.networkUnavailableTitle);
    }

    public String getRetryMessage() {
        return context.getString(StringIds.networkUnavailable);
    }

    public String getEmptyListTitle() {
        return context.getString(StringIds.emptyListTitle);
    }

    public String getEmptyListMessage() {
        return context.getString(StringIds.emptyListMessage);
    }

    /**
     * The search texts use the search_empty_event ids and search_placeholder, which are separate
     * from the list's empty texts.
     */
    public String getEmptySearchTitle() {
        return context.getString(StringIds.search_empty_event_title);
    }

    public String getEmptySearchMessage() {
        return context.getString(StringIds.search_empty_event_subtitle);
    }

    public String getSearchHint() {
        return context.getString(StringIds.search_placeholder);
    }
}
