/*
 * Defines the row models of a survey list: static rows (title and submit button) and question
 * rows, each pairing an item id with its current answer. Question rows implement SurveyQuestion
 * with the answer's value type and answer type. Colors are getters declared in the class bodies.
 * They are read from Theme through Controller's context on every access, and because they are not
 * in the primary constructors they take no part in equals, hashCode or copy.
 */
package survey6

import app.content.Theme
import com.selbero.azimov.Controller

/**
 * One row of the survey list: a title, a question or a submit button.
 */
interface SurveyItem

/**
 * The survey's title row.
 */
data class TitleItem(val title: String) : SurveyItem {
    /**
     * Looked up by name on every read and never cached, with true as the third argument, as the
     * slider colors below are.
     */
    val titleColor: Int
        get() = Theme.getColorByName(Controller.getContext(), "survey_text_title_item_color", true)
}

/**
 * The submit button of one survey (id) for its linked objects; it is enabled until the answers are
 * submitted.
 */
data class ButtonItem(
    val id: String,
    val linkedObjects: List<LinkedObjectViewModel>,
    val text: String,
    val isEnabled: Boolean,
) : SurveyItem

/**
 * Carries the survey id, item id and linked objects next to the value, so an answer alone says
 * what it answers.
 */
data class TextAnswer(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?,
) : SurveyAnswer<String>

/**
 * The answer of a true/false question: the chosen option's value.
 */
data class ChoiceAnswer(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?,
) : SurveyAnswer<String>

/**
 * A free-text question row whose answer is a TextAnswer.
 */
data class TextQuestionItem(
    override val id: String,
    val title: String,
    val answer: TextAnswer,
) : SurveyQuestion<String, TextAnswer> {
    /**
     * Every question row takes its title color from SurveyQuestion's shared default, so all of
     * them use one lookup.
     */
    val titleColor: Int get() = SurveyQuestion.Defaults.getTitleColor(this)
}

/**
 * A single select question, shown as radio buttons.
 */
data class RadioItem(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: SingleSelectQuestionAnswerViewModel,
) : SurveyQuestion<String, SingleSelectQuestionAnswerViewModel> {
    /**
     * Answers go into a SingleSelectQuestionAnswerViewModel, whereas ChoiceQuestionItem below uses
     * a ChoiceAnswer.
     */
    val titleColor: Int get() = SurveyQuestion.Defaults.getTitleColor(this)
}

/**
 * A true/false question.
 */
data class ChoiceQuestionItem(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: ChoiceAnswer,
) : SurveyQuestion<String, ChoiceAnswer> {
    val titleColor: Int get() = SurveyQuestion.Defaults.getTitleColor(this)
}

/**
 * A rating question, shown as a slider from minValue to maxValue.
 */
data class SliderItem(
    override val id: String,
    val title: String,
    val answer: RatingQuestionAnswerViewModel,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val defaultValue: Int?,
    val increment: Int?,
) : SurveyQuestion<Int, RatingQuestionAnswerViewModel> {
    /**
     * Each slider color goes through color() and is looked up again on every read.
     */
    val titleColor: Int get() = SurveyQuestion.Defaults.getTitleColor(this)
    val indicatorColor: Int get() = color("survey_slider_indicator_color")
    val scrubberColor: Int get() = color("survey_slider_scrubber_color")
    /**
     * The start and end labels read the same theme name, so they always share one color.
     */
    val startLabelColor: Int get() = color("survey_slider_label_color")
    val endLabelColor: Int get() = color("survey_slider_label_color")

    /**
     * Passes true as the third argument, as TitleItem's title color does.
     */
    private fun color(name: String): Int = Theme.getColorByName(Controller.getContext(), name, true)
}
