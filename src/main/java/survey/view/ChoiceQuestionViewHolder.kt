/*
 * Shows a single-choice survey question as a title plus a group of option views rebuilt on every
 * bind, and checks the option whose id matches the stored answer. bind returns an Observable that
 * emits a copy of the current answer, holding the chosen option's id, each time the user checks an
 * option. The answer field is set by bind and can be replaced later by updateAnswer, so later
 * emissions copy the latest answer rather than the one present at bind time.
 */
package survey.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.res.R
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.selbero.azimov.view.ThemedTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import survey6.ChoiceAnswer
import survey6.ChoiceQuestionItem
import survey6.SurveyAnswer
import survey6.SurveyItemOptionViewModel

class ChoiceQuestionViewHolder(itemView: View) : SurveyViewHolder<ChoiceQuestionItem>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.options_group)

    private val optionPadding: Int = itemView.context.resources.getDimension(R.dimen.spacing_small).toInt()
    private lateinit var answer: ChoiceAnswer

    override fun bind(item: ChoiceQuestionItem): Observable<SurveyAnswer<*>> {
        answer = item.answer

        titleView.text = item.title
        titleView.setTextColor(item.titleColor)

        var selectedOption: RadioButton? = null

        // Holders are reused for different items, so the previous item's options are removed
        // before new ones are added.
        optionsGroup.removeAllViews()

        val optionTextViews = item.options.map {
            val optionTextView = ThemedTextView(optionsGroup.context).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                val padding = optionPadding
                setPadding(0, padding, 0, padding)
                setTextAppearance(R.style.Base_TextAppearance_AppCompat_Body1)
                text = it.text
                setTextColor(it.textColor)
                // The option model is stored as the tag so a checked view can be mapped back to
                // its option id when checks change.
                tag = it
            }

            // For example, if answer.value is 3, the option with id 3 becomes the checked one; if
            // no option id matches, nothing is checked.
            if (it.id == answer.value) {
                selectedOption = optionTextView
            }

            optionTextView
        }

        optionTextViews.forEach(optionsGroup::addView)

        // Any check left over from the previous item is cleared before the matching option is
        // checked.
        optionsGroup.clearCheck()
        selectedOption?.isChecked = true

        // Only selections made after binding produce answer updates
        return RxRadioGroup.checkedChanges(optionsGroup)
            .skipInitialValue()
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap { checkId ->
                val tag = optionsGroup.findViewById<View>(checkId)?.tag
                // A checked id whose view has no option model as its tag, or no view at all,
                // produces no answer.
                if (tag is SurveyItemOptionViewModel) {
                    Observable.just(answer.copy(value = tag.id))
                } else {
                    Observable.empty()
                }
            }
    }

    /**
     * Replaces the answer without rebuilding the views, so the next selection is copied from this
     * answer.
     */
    fun updateAnswer(item: ChoiceQuestionItem) {
        answer = item.answer
    }
}
