/*
 * Renders a multi-select survey question as one checkbox per option and turns toggles into updated
 * answers. bind rebuilds the checkboxes, marks those whose ids are in the stored answer, and
 * returns a stream fed by SurveyMultiSelectCheckedObservable. Each toggle produces a copy of the
 * stored answer with that option added or removed. updateAnswer replaces the stored answer that
 * later toggles build on.
 */
package survey.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import app.res.R
import survey6.MultiSelectQuestionAnswerViewModel
import survey6.SurveyAnswer
import survey6.SurveyMultiSelectQuestionViewModel
import com.selbero.azimov.view.AzimovCheckBox
import io.reactivex.Observable

class MultiSelectViewHolder(itemView: View) : SurveyViewHolder<SurveyMultiSelectQuestionViewModel>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.survey_question_options)
    private val padding = itemView.context.resources.getDimension(R.dimen.survey_option_padding).toInt()
    private lateinit var selectionRelay: io.reactivex.subjects.PublishSubject<Pair<String, Boolean>>
    private lateinit var answer: MultiSelectQuestionAnswerViewModel

    override fun bind(item: SurveyMultiSelectQuestionViewModel): Observable<SurveyAnswer<*>> {
        answer = item.answer
        titleView.text = item.title
        titleView.setTextColor(item.titleColor)

        // Clears checkboxes left from a previous bind, since recycled holders are bound again.
        optionsGroup.removeAllViews()
        selectionRelay = io.reactivex.subjects.PublishSubject.create()

        val checkBoxes = item.options.map { option ->
            AzimovCheckBox(optionsGroup.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setPadding(0, padding, 0, padding)
                setTextAppearance(R.style.Theme_Azimov_RadioGroup)
                text = option.text
                setTextColor(option.textColor)
                tag = option
                // A null answer value leaves every option unchecked. The listener is attached only
                // when the stream is subscribed, so this initial checking emits nothing.
                isChecked = answer.value?.contains(option.id) ?: false
                optionsGroup.addView(this)
            }
        }
        return SurveyMultiSelectCheckedObservable(checkBoxes)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map<SurveyAnswer<*>> { updateSelection(it) }
    }

    /**
     * Existing [a] with (b, true) gives [a, b]. With (a, false) it gives []. Adding a present id
     * or removing an absent one leaves the list unchanged, so ids never repeat.
     */
    private fun updateSelection(selectedValue: Pair<String, Boolean>): MultiSelectQuestionAnswerViewModel {
        val (optionId, isChecked) = selectedValue
        val existingValues = answer.value?.toMutableList() ?: mutableListOf()
        when {
            !existingValues.contains(optionId) && isChecked -> existingValues.add(optionId)
            existingValues.contains(optionId) && !isChecked -> existingValues.remove(optionId)
            else -> { }
        }
        // The stored answer itself is not changed, so successive toggles build on each other only
        // if updateAnswer is called with the new state between them.
        return answer.copy(value = existingValues)
    }

    fun updateAnswer(item: SurveyMultiSelectQuestionViewModel) {
        answer = item.answer
    }
}
