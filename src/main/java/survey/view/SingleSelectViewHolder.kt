/*
 * Renders a single-select survey question as option views inside a RadioGroup and emits an updated
 * answer when the checked option changes. bind rebuilds the options and checks the one whose id
 * equals the stored answer. It then listens for checked-id changes and maps each checked view's
 * tag back to its option. updateAnswer swaps the answer that later selections copy.
 */
package survey.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import app.res.R
import survey6.RadioItem
import survey6.SingleSelectQuestionAnswerViewModel
import survey6.SurveyAnswer
import survey6.SurveyItemOptionViewModel
import com.selbero.azimov.view.ThemedTextView
import io.reactivex.Observable
import io.reactivex.ObservableSource

class SingleSelectViewHolder(itemView: View) : SurveyViewHolder<RadioItem>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.survey_question_options)
    private val padding = itemView.context.resources.getDimension(R.dimen.survey_option_padding).toInt()
    private lateinit var answer: SingleSelectQuestionAnswerViewModel

    override fun bind(item: RadioItem): Observable<SurveyAnswer<*>> {
        answer = item.answer
        titleView.text = item.title
        titleView.setTextColor(item.titleColor)

        optionsGroup.removeAllViews()
        // Remembers the view whose option id matches the stored answer, so it can be checked after
        // all options are added.
        var answeredOption: ThemedTextView? = null
        for (option in item.options) {
            ThemedTextView(optionsGroup.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setPadding(0, padding, 0, padding)
                setTextAppearance(R.style.Theme_Azimov_RadioGroup)
                text = option.text
                setTextColor(option.textColor)
                tag = option
                if (option.id == answer.value) {
                    answeredOption = this
                }
                optionsGroup.addView(this)
            }
        }
        // Clears any checked state, then checks only the matching option; with no match, nothing
        // stays checked.
        optionsGroup.clearCheck()
        answeredOption?.isChecked = true

        return com.jakewharton.rxbinding2.widget.RxRadioGroup.checkedChanges(optionsGroup)
            .skipInitialValue()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .flatMap(::toSelectedAnswer)
    }

    /**
     * Finds the checked child and reads its option from the tag. If no child has that id, or the
     * tag is not an option model, nothing is emitted.
     */
    private fun toSelectedAnswer(selectedId: Int): ObservableSource<SurveyAnswer<*>> {
        val option = optionsGroup.findViewById<View>(selectedId)?.tag
        return if (option is SurveyItemOptionViewModel) {
            Observable.just<SurveyAnswer<*>>(answer.copy(value = option.id))
        } else {
            Observable.empty()
        }
    }

    fun updateAnswer(item: RadioItem) {
        answer = item.answer
    }
}
