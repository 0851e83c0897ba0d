/*
 * Holds the two survey message string ids; the private constructor prevents instances.
 */
package app.res;

/**
 * Messages the surveys screen shows after a submit and on a load failure.
 */
public final class MessageIds {
    public static final int submitSuccessMessage = R.string.survey_submit_success;
    public static final int loadingErrorMessage = R.string.survey_loading_error;

    private MessageIds() {
    }
}
