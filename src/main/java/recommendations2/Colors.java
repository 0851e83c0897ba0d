/*
 * Exposes a color resource id as a public constant, so callers do not need to reference R.
 */
package recommendations2;

/**
 * Color resource ids of the matches header (a theme setting of the same name overrides each).
 */
public final class Colors {
    public static final int instructions_background = R.color.matches_instructions_background;
}
