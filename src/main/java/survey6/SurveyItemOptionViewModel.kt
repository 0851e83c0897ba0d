/*
 * Option of a survey question whose text color, when not passed, is looked up from the theme at
 * construction.
 */
package survey6

import app.content.Theme
import com.selbero.azimov.Controller

data class SurveyItemOptionViewModel(
    val id: String,
    val text: String,
    val textColor: Int = Theme.getColorByName(
        Controller.getContext(),
        "survey_question_item_text_color",
        true
    ).toInt()
)
