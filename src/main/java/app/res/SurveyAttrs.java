/*
 * Holds one color id for the surveys screen; it cannot be instantiated.
 */
package app.res;

public final class SurveyAttrs {
    /** Background colour of the surveys list and its empty view. */
    public static final int backgroundColor = R.color.survey_background;

    private SurveyAttrs() {
    }
}
