/*
 * Holds one drawable id for the surveys screen; it cannot be instantiated.
 */
package app.res;

public final class SurveyDrawables {
    /** Shown by the empty view when surveys need a signed-in attendee. */
    public static final int loginRequired = R.drawable.survey_login_required;

    private SurveyDrawables() {
    }
}
