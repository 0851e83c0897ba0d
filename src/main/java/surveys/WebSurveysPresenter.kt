package surveys

import android.util.Log
import app.cache.WeakViewHolder
import app.util.ApiRequestSigner
import app.util.AppUtils
import app.sync.AttendeeSyncManager
import app.bus.EventBus
import survey5.WebSurvey
import survey5.WebSurveyRepository
import websurveys.SurveysComponent
import websurveys.WebSurveysProvider

open class WebSurveysPresenter(
  component: SurveysComponent,
  private val attendeeApi: AttendeeSyncManager
) : WeakViewHolder<WebSurveysView>() {

  private val surveyProvider: WebSurveysProvider = component.getSurveyProvider()
  private val surveyRepository: WebSurveyRepository = component.getSurveyRepository()
  private val disposables = kx.a_2()
  private val screenName = "WebSurveysPresenter"

  private fun buildSurveyFlowable(
    surveyFlowable: gx.h_2<WebSurvey>,
    isComplete: Boolean
  ): gx.h_2<ResultKt> {
    val category: String = if (isComplete) surveyProvider.categoryTitle() else surveyProvider.defaultTitle()
    val icon = if (isComplete) surveyProvider.categoryIcon() else surveyProvider.defaultIcon()
    val subtitle: String? = if (isComplete) surveyProvider.categorySubtitle() else surveyProvider.defaultSubtitle()
    val action: String? = if (isComplete) surveyProvider.categoryAction() else surveyProvider.defaultAction()

    // Keeps only surveys whose completion flag matches, collects them, and turns an empty list
    // into no emission, so an empty category yields no page.
    return surveyFlowable.G { webSurvey: WebSurvey -> webSurvey.isComplete == isComplete }
      .b0 { survey -> ResultKt.Loaded.Survey(survey.title, survey.url) }
      .D0()
      .t()
      .K { result -> if (result.isNotEmpty()) gx.h_2.Z(result) else gx.h_2.D() }
      .b0<ResultKt> { surveys -> ResultKt.Loaded(category, surveys ) }
      .w(ResultKt.Error(category, icon, subtitle, action))
  }

  public override fun onAttach(view: WebSurveysView) {
    super.onAttach(view)
    // Registers for login events while a view is attached; onDetach undoes this and disposes
    // running loads.
    EventBus.register(this)
  }

  public override fun onDetach() {
    super.onDetach()
    EventBus.unregister(this)
    disposables.d()
  }

  protected open fun loadSurveys() {
    val surveyFlowable: gx.h_2<WebSurvey> =
      surveyRepository.surveys()
        .l0 { AppUtils.runOnMainThread { showNoConnectionState() } }
        .i()

    // Default surveys come first, then completed ones when categories are enabled; the order
    // becomes the tab order.
    val surveys = buildSurveyFlowable(surveyFlowable, false).d0(
      if (surveyProvider.showCategories()) buildSurveyFlowable(surveyFlowable, true)
      else gx.h_2.D()
    )

    val subscription: kx.b_2 = surveys
      .D0()
      .r(jy.a_2.c())
      .j(jx.a_2.a())
      .p(
        { result: MutableList<ResultKt> ->
          getView()?.let { view ->
            view.showViewModels(result)
            view.showContent()
          }
        },
        { throwable: Throwable ->
          Log.d(screenName, "load: " + throwable.message)
          showNoConnectionState()
        })

    disposables.c(subscription)
  }

  open fun showDefaultState() {
    getView()?.showDefault(
      surveyProvider.noSurveysIcon(),
      surveyProvider.noSurveysTitle(),
      surveyProvider.noSurveysSubtitle(),
      surveyProvider.noSurveysAction())
  }

  open fun refresh() {
    getView()?.let { view ->
      view.showLoading()

      // Checks run in order: no sync token shows the default state, a network drop shows no
      // connection, else surveys load.
      if (!attendeeApi.hasSyncToken()) {
        // No token, user not logged in, show default state...
        showDefaultState()
      } else if (! ApiRequestSigner.ensureNetworkDefault()) {
        // Network drop, show error...
        showNoConnectionState()
      } else {
        // Load data...
        loadSurveys()
      }
    }
  }

  open fun showNoConnectionState() {
    getView()?.let { view ->
      view.showNoConnection(
       surveyProvider.errorIcon(),
       surveyProvider.errorTitle(),
       surveyProvider.errorSubtitle(),
       surveyProvider.errorAction())
    }
  }

  @et.h_2
  open fun onAttendeeLogin(onAttendeeLogin: AttendeeSyncManager.UserLoggedInEvent) {
    refresh()
  }
}
