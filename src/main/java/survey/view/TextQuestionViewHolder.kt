/*
 * Shows a free-text survey question with its title and an edit field filled with the stored
 * answer. bind returns an Observable that emits a copy of the current answer with the typed text,
 * once typing pauses. updateAnswer swaps the answer that later edits are copied from, without
 * touching the field.
 */
package survey.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.res.R
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import survey6.SurveyAnswer
import survey6.TextAnswer
import survey6.TextQuestionItem
import java.util.concurrent.TimeUnit

class TextQuestionViewHolder(itemView: View) : SurveyViewHolder<TextQuestionItem>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val question: EditText = itemView.findViewById(R.id.answer_text)

    private lateinit var answer: TextAnswer

    override fun bind(item: TextQuestionItem): Observable<SurveyAnswer<*>> {
        answer = item.answer

        titleView.text = item.title
        titleView.setTextColor(item.titleColor)

        // The saved text is restored before the returned stream is subscribed, and
        // skipInitialValue drops the text that is current at subscription time, so restoring it
        // alone emits no update.
        question.setText(item.answer.value)

        question.isSelected = false

        // Only edits made after binding produce answer updates
        return RxTextView.textChanges(question)
            .skipInitialValue()
            .debounce(400L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { toAnswerUpdate(it) }
    }

    /**
     * Receives text only after 400 ms without further edits, so a burst of keystrokes yields one
     * answer holding the final text.
     */
    private fun toAnswerUpdate(text: CharSequence): SurveyAnswer<*> {
        return answer.copy(value = text.toString())
    }

    fun updateAnswer(item: TextQuestionItem) {
        // Later edits copy this answer.
        answer = item.answer
    }
}
