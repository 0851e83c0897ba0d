/*
 * Constants that alias the banner and instructions header layouts.
 */
package recommendations2;

/**
 * Layout resource ids of the matches header (app/matches/ItemViewFactory).
 */
public final class Layouts {
    public static final int header_banner = R.layout.matches_header_banner;
    public static final int header_instructions = R.layout.matches_header_instructions;
}
