/*
 * Constant layout ids, one for the screen, the card and each kind of row, each copied from
 * R.layout.
 */
package app.res;

/**
 * Layouts of the surveys screen and its rows.
 */
public final class SurveyLayoutIds {
    public static final int surveyFragment = R.layout.survey_fragment;
    public static final int title = R.layout.survey_item_title;
    /**
     * textQuestion, singleSelect, multiSelect, slider and choiceQuestion are separate layouts, so
     * changing one row kind leaves the others alone.
     */
    public static final int textQuestion = R.layout.survey_item_text_question;
    public static final int singleSelect = R.layout.survey_item_single_select;
    public static final int multiSelect = R.layout.survey_item_multi_select;
    public static final int slider = R.layout.survey_item_slider;
    public static final int choiceQuestion = R.layout.survey_item_choice;
    public static final int button = R.layout.survey_item_button;
    public static final int surveyCard = R.layout.survey_card;

    private SurveyLayoutIds() {
    }
}
