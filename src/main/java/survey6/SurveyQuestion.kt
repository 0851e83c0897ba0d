/*
 * Base type for survey questions that ties each question to an answer type whose value is R. Its
 * Defaults object resolves the title color by name from the theme, using the current app context,
 * and converts it to Int on each call.
 */
package survey6

import app.content.Theme
import com.selbero.azimov.Controller

interface SurveyQuestion<R,T: SurveyAnswer<R>>: SurveyItem {
    val id: String
    object Defaults {
        fun getTitleColor(question: SurveyQuestion<*, *>): Int {
            return Theme.getColorByName(
                Controller.getContext(),
                "survey_text_title_item_color",
                true
            ).toInt()
        }
    }
}
