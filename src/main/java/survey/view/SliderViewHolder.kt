/*
 * Renders a rating question as a seek bar with start and end labels, and emits answers carrying
 * the slider value. bind configures the range and colors, sets the starting position, and returns
 * a stream that first emits the current progress and then each value the slider settles on.
 * updateAnswer replaces the answer that later values are copied into.
 */
package survey.view

import android.view.View
import android.widget.TextView
import app.res.R
import survey6.RatingQuestionAnswerViewModel
import survey6.SliderItem
import survey6.SurveyAnswer
import com.pritelor.library.feature.surveys.view.widget.SeekBarProgressObservable
import com.pritelor.library.feature.surveys.view.widget.CustomSeekBar
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SliderViewHolder(itemView: View) : SurveyViewHolder<SliderItem>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.survey_text_question_title)
    private val slider: CustomSeekBar = itemView.findViewById(R.id.sb_survey_slider)
    private val startLabel: TextView = itemView.findViewById(R.id.survey_slider_start_label)
    private val endLabel: TextView = itemView.findViewById(R.id.survey_slider_end_label)
    private lateinit var answer: RatingQuestionAnswerViewModel

    override fun bind(item: SliderItem): Observable<SurveyAnswer<*>> {
        answer = item.answer
        titleView.text = item.title
        titleView.setTextColor(item.titleColor)
        slider.max = item.maxValue
        slider.min = item.minValue
        slider.setIndicatorColor(item.indicatorColor)
        slider.setScrubberColor(item.scrubberColor)
        startLabel.text = item.minText
        endLabel.text = item.maxText
        startLabel.setTextColor(item.startLabelColor)
        endLabel.setTextColor(item.endLabelColor)
        // The stored answer wins, then the item's default, then minValue.
        val defaultValue = answer.value ?: item.defaultValue ?: item.minValue
        // At an end of the range, progress is first moved one step inward, so the next assignment
        // is always a real change; with min 0 it goes to 1, then back to 0.
        if (defaultValue == item.minValue) slider.progress = defaultValue + 1
        else if (defaultValue == item.maxValue) slider.progress = defaultValue - 1
        slider.progress = defaultValue
        return SeekBarProgressObservable(slider)
            .debounce(400L, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .startWith(slider.progress)
            .map<SurveyAnswer<*>> { withSliderValue(it) }
    }

    private fun withSliderValue(value: Int): RatingQuestionAnswerViewModel = answer.copy(value = value)

    fun updateAnswer(item: SliderItem) {
        answer = item.answer
    }
}
