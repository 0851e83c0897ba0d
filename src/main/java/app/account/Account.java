/*
 * Reads the stored category once, when the object is constructed, so a later change needs a new
 * Account; hasValue treats null and empty alike.
 */
package app.account;

import android.text.TextUtils;

import app.content.PreferenceStore;

/**
 * The entity category that the signed-in account is limited to in search (stored with the
 * account's preferences); when set, it replaces the configured category exclusions.
 */
public class Account {
    private final String value = PreferenceStore.getDefault().getString("PREF_ACCOUNT_ENTITY_CATEGORY", null);

    public boolean hasValue() {
        return !TextUtils.isEmpty(value);
    }

    public String getValue() {
        return value;
    }
}
