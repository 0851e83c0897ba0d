/*
 * Shows loaded surveys as a RecyclerView of title rows and reports row taps to an optional
 * listener. setSurveys replaces the whole list and redraws every row. Each bound row stores its
 * position in its view tag, and one shared click listener reads that tag back to find the tapped
 * survey. Row background, title color and accent color are applied once per view holder, when it
 * is created, not on each bind.
 */
package surveys

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.ResourceUtils
import app.content.Theme
import websurveys.R

class SurveyListAdapter(private var listener: OnSurveyClickListener?) :
  RecyclerView.Adapter<SurveyListAdapter.SurveyViewHolder>() {

  private var surveys: List<ResultKt.Loaded.Survey> = emptyList()

  /**
   * One listener instance serves every row; it can only work after bind has set that row's tag.
   */
  private val clickListener = View.OnClickListener { v: View -> onItemClicked(v) }

  override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
    surveys.let { holder.bind(position, it[position]) }
  }

  interface OnSurveyClickListener {
    fun onSurveyClicked(survey: ResultKt.Loaded.Survey)
  }

  private fun onItemClicked(view: View) {
    // The tag is the position written by bind, so a tap maps to the survey in the list current at
    // bind time.
    val position = view.tag as Int
    listener?.onSurveyClicked(surveys[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.item_web_survey, parent, false)
    return SurveyViewHolder(parent.context, view, clickListener)
  }

  fun setSurveys(surveyList: List<ResultKt.Loaded.Survey>) {
    this.surveys = surveyList
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return surveys.size
  }

  class SurveyViewHolder(
    context: Context,
    itemView: View,
    onClickListener: View.OnClickListener
  ) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)

    fun bind(position: Int, survey: ResultKt.Loaded.Survey) {
      // Read back by onItemClicked to look up the tapped survey.
      itemView.tag = position
      titleView.text = survey.title
    }

    init {
      // The root view, the drawable, the accent view and each resolved color may be absent; any
      // missing one is skipped and the layout's own styling stays.
      itemView.findViewById<RelativeLayout?>(R.id.root)?.let {
        Theme.getDrawable(context, R.drawable.bg_survey_item)?.let { drawable ->
          ResourceUtils.setBackground(it, drawable)
        }
      }
      Theme.ColorLookup.of(context)
        .withResId(R.color.survey_title)
        .resolve()?.let { color -> titleView.setTextColor(color) }

      // set accent color
      val accent = itemView.findViewById<View?>(R.id.accent)
      accent?.let {
        Theme.ColorLookup.of(context)
          .withResId(R.color.survey_accent)
          .resolve()?.let { c -> it.setBackgroundColor(c) }
      }
      itemView.setOnClickListener(onClickListener)
    }
  }
}
