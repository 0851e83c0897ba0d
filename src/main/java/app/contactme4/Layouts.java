/*
 * Exposes four layout identifiers as int constants, two as fixed numbers and two read from another
 * class.
 */
package app.contactme4;

public final class Layouts {
    public final static int playerLayout            = 2131492989;
    public final static int controlsLayout          = 2131493194;
    public final static int contact_me_fragment = R.layout.contact_me_fragment;
    public final static int contact_me = R.layout.contact_me;
}
