/*
 * Shows one pager page, either a list of surveys or an error, from a ResultKt placed in its
 * arguments by the tab pager. Views are looked up in onViewCreated, and the argument is read later
 * in onActivityCreated, so both show methods find the views ready. A Loaded result fills the list
 * and hides the empty view, an Error hides the list and binds the empty view with its image and
 * texts, and any other value is only logged. Tapping a survey opens its URL through the app's
 * router.
 */
package surveys

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Nav
import app.emptyview.EmptyViewHelper
import app.ui2.LifecycleFragment
import app.util.ActionRouter
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.view.emptyview.EmptyView
import websurveys.R
import app.extensions.getScreenComponent

class WebSurveysListFragment : LifecycleFragment() {

  private lateinit var emptyView: EmptyView
  private lateinit var rvSurveys: RecyclerView
  private val surveyClickHandler = SurveyClickHandler()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    rvSurveys = view.findViewById(R.id.rv_surveys)
    emptyView = view.findViewById(R.id.empty_view)

    EmptyView.Builder
      .forView(emptyView)
      .build()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_web_surveys_list, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // A missing argument, or one that is not a ResultKt, becomes null and ends in the warning
    // branch.
    val viewModel = arguments?.getSerializable(KEY_VIEW_MODEL).let {
      if (it is ResultKt) {
        it
      } else
        null
    }

    when (viewModel) {
      is ResultKt.Loaded -> showSurveys(viewModel)
      is ResultKt.Error -> showError(viewModel)
      else -> {
        Log.w(TAG, "WebSurveysViewModel in unexpected state.")
      }
    }

  }

  private fun showSurveys(viewModel: ResultKt.Loaded) {
    rvSurveys.layoutManager = LinearLayoutManager(context)
    // A new adapter is built on each call, all sharing the fragment's single click handler.
    rvSurveys.adapter = SurveyListAdapter(surveyClickHandler).apply {
      setSurveys(viewModel.surveys)
    }
    emptyView.visibility = View.GONE
    rvSurveys.visibility = View.VISIBLE
  }

  private fun showError(viewModel: ResultKt.Error) {
    rvSurveys.visibility = View.GONE
    // Null is passed for the action text and its listener.
    EmptyViewHelper.bindEmptyView(
      emptyView,
      viewModel.drawable,
      viewModel.title,
      viewModel.subtitle,
      null,
      null
    )
  }

  class SurveyClickHandler : SurveyListAdapter.OnSurveyClickListener {
    override fun onSurveyClicked(survey: ResultKt.Loaded.Survey) {
      // The open-externally flag is read from the surveys component's provider at tap time, not
      // when the list is built.
      val nav = Nav("/web")
      nav.setTitle(survey.title)
      nav.targetUrl = survey.url
      nav.setOpenExternally(
        ProductCore.getInstance().getScreenComponent(SurveysComponent::class.java).surveyProvider
          .openExternally()
      )
      ActionRouter.routeDefault(nav)
    }
  }

  companion object {
    private const val TAG = "WebSurveysListFragment"
    internal const val KEY_VIEW_MODEL = "WebSurveysListFragment.viewModel"
  }

}
