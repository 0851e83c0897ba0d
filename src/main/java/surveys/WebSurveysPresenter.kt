/*
 * Loads web surveys for a WebSurveysView and turns them into one or two page results: open surveys
 * under the default title, and, when the provider enables categories, completed surveys under the
 * category title. refresh is the entry point, called by the view and on each login event; it shows
 * loading, then shows the default state without a sync token, the no-connection state when the
 * network check fails, or otherwise loads. setView registers on the event bus and clear
 * unregisters and disposes pending loads, so the two must be paired. All results reach the view
 * together on the main thread.
 */
package surveys

import android.util.Log
import app.cache.WeakViewHolder
import app.util.ApiRequestSigner
import app.util.AppUtils
import app.sync.AttendeeSyncManager
import app.bus.EventBus
import survey5.WebSurvey
import survey5.WebSurveySource
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class WebSurveysPresenter(
  component: SurveysComponent,
  private val attendeeApi: AttendeeSyncManager
) : WeakViewHolder<WebSurveysView>() {

  private val surveyProvider: WebSurveysProvider = component.getSurveyProvider()
  private val surveyRepository: WebSurveySource = component.surveyRepository
  private val disposables = CompositeDisposable()
  private val screenName = "WebSurveysPresenter"

  /**
   * Filters the shared source by completion flag and maps each match to a title and URL item.
   * Example: three surveys, one complete, categories on, give two Loaded results holding two and
   * one surveys.
   */
  private fun buildSurveyFlowable(
    surveyFlowable: Observable<WebSurvey>,
    isComplete: Boolean
  ): Observable<ResultKt> {
    // The texts are chosen before subscribing, so the Error item carries the same group's titles.
    val category: String = if (isComplete) surveyProvider.categoryTitle() else surveyProvider.defaultTitle()
    val icon = if (isComplete) surveyProvider.categoryIcon() else surveyProvider.defaultIcon()
    val subtitle: String? = if (isComplete) surveyProvider.categorySubtitle() else surveyProvider.defaultSubtitle()
    val action: String? = if (isComplete) surveyProvider.categoryAction() else surveyProvider.defaultAction()

    return surveyFlowable.filter { webSurvey: WebSurvey -> webSurvey.isComplete == isComplete }
      .map { survey -> ResultKt.Loaded.Survey(survey.title, survey.url) }
      .toList()
      .toObservable()
      .flatMap { result -> if (result.isNotEmpty()) Observable.just(result) else Observable.empty() }
      .map<ResultKt> { surveys -> ResultKt.Loaded(category, surveys ) }
      .onErrorReturnItem(ResultKt.Error(category, icon, subtitle, action))
  }

  public override fun setView(view: WebSurveysView) {
    super.setView(view)
    EventBus.register(this)
  }

  public override fun clear() {
    super.clear()
    EventBus.unregister(this)
    disposables.clear()
  }

  protected open fun loadSurveys() {
    val surveyFlowable: Observable<WebSurvey> =
      Observable.defer { surveyRepository.surveys() } // the repository may block (config refresh): not on the main thread
        .doOnError { AppUtils.runOnMainThread { showNoConnectionState() } }
        .cache()

    // concatWith keeps the open-survey group first, so it becomes the first tab.
    val surveys = buildSurveyFlowable(surveyFlowable, false).concatWith(
      if (surveyProvider.showCategories()) buildSurveyFlowable(surveyFlowable, true)
      else Observable.empty()
    )

    val subscription: Disposable = surveys
      .toList()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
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

    disposables.add(subscription)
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

      // The token check comes first, so a logged-out user sees the default state even when
      // offline.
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

  /**
   * Delivered by the event bus only while the view is set, since setView registers and clear
   * unregisters.
   */
  @Subscribe
  open fun onAttendeeLogin(onAttendeeLogin: AttendeeSyncManager.UserLoggedInEvent) {
    refresh()
  }
}
