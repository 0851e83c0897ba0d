/*
 * Shows the surveys for one linked object in a RecyclerView and switches to an EmptyView for the
 * empty, error, loading and login-required cases. As the MVP view it feeds its presenter through
 * intent streams: load requests from loadingSubject, login requests from loginSubject, and answers
 * and submit buttons from the adapter, all observed on Schedulers.io(). The presenter answers
 * through render. The linked object is read from the navigation arguments in onCreate and is
 * emitted again each time the view state is restored or a login is accepted. A scroll position
 * saved with the instance state is applied once, on the first render that shows surveys.
 */
package app.survey3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.Theme
import analytics.Nav
import android.net.Uri
import app.extensions.getAppComponent
import app.extensions.getScreenComponent
import app.res.MessageIds
import app.res.SurveyAttrs
import app.res.SurveyDrawables
import app.res.SurveyLayoutIds
import app.res.SurveyViewIds
import app.res.SurveysComponentApi
import app.res.SurveysFeatureApi
import app.sync.AttendeeSyncManager
import app.util.AppUtils
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import mvp.MvpFragment
import survey4.AttendeeStatus
import survey6.ButtonItem
import survey6.LinkedObjectViewModel
import survey6.SurveyAnswer
import survey6.SurveyItem
import survey7.SurveyViewState
import ui.feedback.FeedbackFactory

open class SurveyFragment : MvpFragment<SurveysView, SurveyBasePresenter>(), SurveysView {
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: EmptyView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var surveysComponent: SurveysFeatureApi
    private lateinit var surveysAppComponent: SurveysComponentApi
    private lateinit var linkedObject: LinkedObjectViewModel
    private val surveyAdapter = SurveyAdapter()
    /**
     * Bundle key under which onSaveInstanceState stores the last visible item position;
     * onViewStateRestored reads it back.
     */
    private val lastItemPositionKey: String = "SurveyFragment.RecyclerView.LastItemPosition"
    private val noPosition = RecyclerView.NO_POSITION
    /**
     * Holds a restored position until showSurveys can apply it, then goes back to NO_POSITION.
     */
    private var pendingScrollPosition: Int = noPosition

    private val loginClickListener = View.OnClickListener { onLoginClick(it) }

    // Subjects
    private val loadingSubject: PublishSubject<LinkedObjectViewModel> = PublishSubject.create()
    private val loginSubject: PublishSubject<Boolean> = PublishSubject.create()

    // Observables
    override val loadIntents: Observable<LinkedObjectViewModel>
        get() = loadingSubject.observeOn(Schedulers.io())
    /**
     * Each access builds a new stream over a PublishSubject, so a subscriber gets only values
     * pushed after it subscribes. The same holds for loadIntents.
     */
    override val loginIntents: Observable<Boolean>
        get() = loginSubject.observeOn(Schedulers.io())

    override fun getMvpView(): SurveysView {
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(SurveyLayoutIds.surveyFragment, container, false)

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A load is requested on every view-state restore, including the first creation, where
        // savedInstanceState is null.
        emitLinkedObject()
        // Without saved state, or without the key, no scroll is pending.
        pendingScrollPosition =
            savedInstanceState?.getInt(lastItemPositionKey, noPosition) ?: noPosition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both components are assigned before super.onCreate, so they are already set if
        // createPresenter runs during it.
        surveysComponent = ProductCore.getInstance().getScreenComponent(SurveysFeatureApi::class.java)
        surveysAppComponent = ProductCore.getInstance().getAppComponent(SurveysComponentApi::class.java)

        super.onCreate(savedInstanceState)

        // If there are no navigation arguments, linkedObject stays unassigned.
        screenParams()?.let {
            val objectType = it.getParam("obj_types")
            val objectCode = it.getParam("id")

            // Empty parameters get defaults: an empty "obj_types" becomes "event", and an empty
            // "id" becomes the app's defaultEventCode, or "" if that is null.
            linkedObject = LinkedObjectViewModel((objectType.ifEmpty { "event" }), objectCode.ifEmpty {
                ProductCore.getInstance().getAppComponent(AppInfoProvider::class).buildAppInfo().defaultEventCode.orEmpty()
            })
        }
    }

    override fun render(viewState: SurveyViewState) {
        // The checks run in order, so the first true flag wins. A state with both login and
        // loading set shows the login-required view, and an error hides any data.
        when {
            viewState.login -> showOfflineState()
            viewState.loading -> showLoadingState()
            viewState.error != null -> showErrorState()
            viewState.data.isEmpty() -> showEmptyState()
            viewState.data.isNotEmpty() -> showSurveys(viewState.data, viewState.submitSuccess)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is disposed with the fragment, not with its view.
        surveyAdapter.dispose()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // layoutManager is created in onViewCreated, so this relies on the view having been
        // created.
        outState.putInt(lastItemPositionKey, layoutManager.findLastVisibleItemPosition())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept in a field because onSaveInstanceState and showSurveys both use it after setup.
        layoutManager = LinearLayoutManager(context).apply {
            isItemPrefetchEnabled = true
        }
        recyclerView = view.findViewById<RecyclerView>(SurveyViewIds.recyclerView).apply {
            layoutManager = this@SurveyFragment.layoutManager
            adapter = surveyAdapter
            isNestedScrollingEnabled = true
            preserveFocusAfterLayout = true
            addItemDecoration(DividerDecoration(
                requireContext()
            ))
        }
        emptyView = view.findViewById<EmptyView>(SurveyViewIds.emptyView)

        val color = Theme.getColor(requireContext(), SurveyAttrs.backgroundColor)
        emptyView.setBackgroundColor(color)
        recyclerView.setBackgroundColor(color)
        setupEmptyView()
    }

    override fun createPresenter(): SurveyBasePresenter {
        return SurveyPresenter(
            surveysAppComponent,
            AttendeeStatus(),
            SurveyMapper(surveysComponent.surveysStrings())
        )
    }

    /**
     * Registers the title, message and optional image and action for each EmptyView state number.
     * The show methods select state 0 for empty, -1 for error and 2 for login. State 2's action
     * forwards to onLoginClick.
     */
    private fun setupEmptyView() {
        val strings = surveysComponent.surveysStrings()
        EmptyView.Builder.forView(emptyView)
            .state(0)
            .title(strings.getEmptyViewEmptyTitle())
            .message(strings.getEmptyViewEmptySubtitle())
            .build()
        EmptyView.Builder.forView(emptyView)
            .state(-1)
            .title(strings.getEmptyViewErrorTitle())
            .message(strings.getEmptyViewErrorSubtitle())
            .build()
        EmptyView.Builder.forView(emptyView)
            .state(2)
            .image(context?.let { ContextCompat.getDrawable(it, SurveyDrawables.loginRequired) })
            .title(strings.getEmptyViewLoginTitle())
            .message(strings.getEmptyViewLoginSubtitle())
            .action({ loginClickListener.onClick(emptyView) }, strings.getEmptyViewLoginCallToAction())
            .build()
    }

    private fun showEmptyState() {
        emptyView.state = 0
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showErrorState() {
        emptyView.state = -1
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        showLoadingError()
    }

    private fun showLoadingState() {
        emptyView.state = 1
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showOfflineState() {
        emptyView.state = 2
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showSurveys(surveys: List<SurveyItem>, submitSuccess: Boolean) {
        // The state is reset to 0 while the EmptyView is hidden.
        emptyView.state = 0
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        surveyAdapter.submitList(surveys)
        // Only positions above 0 scroll, which skips both the top item and NO_POSITION (-1).
        // Resetting afterwards stops later renders, such as one after a submit, from jumping back.
        if (pendingScrollPosition > 0) {
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0)
            pendingScrollPosition = noPosition
        }
        // The success message appears on every render whose state carries submitSuccess.
        if (submitSuccess) {
            showSubmitSuccess()
        }
    }

    private fun emitLinkedObject() {
        loadingSubject.onNext(linkedObject)
    }

    /**
     * Turns the login outcome into intents, each pushed through AppUtils.runOnMainThread.
     */
    private fun createActionListener(): AttendeeSyncManager.SyncResultCallback {
        return object : AttendeeSyncManager.SyncResultCallback {
            /**
             * A failed login requests the login flow again through loginIntents.
             */
            override fun onFailure() {
                AppUtils.runOnMainThread {
                    loginSubject.onNext(true)
                }
            }

            /**
             * A declined login is handled the same way as a failure.
             */
            override fun onDeclined() {
                AppUtils.runOnMainThread {
                    loginSubject.onNext(true)
                }
            }

            /**
             * The success flag is not read; an accepted login always re-emits linkedObject, which
             * reloads the surveys.
             */
            override fun onAccepted(success: Boolean) {
                AppUtils.runOnMainThread {
                    emitLinkedObject()
                }
            }
        }
    }

    private fun showSubmitSuccess() {
        FeedbackFactory
            .fromDefaultController()
            .setTextResource(MessageIds.submitSuccessMessage)
            .show()
    }

    private fun showLoadingError() {
        FeedbackFactory
            .fromDefaultController()
            .setTextResource(MessageIds.loadingErrorMessage)
            .show()
    }

    /**
     * Answer and submit streams come straight from the adapter and are observed on
     * Schedulers.io(), like the subject-based intents.
     */
    override fun answerItemsFlow(): Observable<SurveyAnswer<*>> =
        surveyAdapter.answerIntents().observeOn(Schedulers.io())

    override fun submitIntents(): Observable<ButtonItem> =
        surveyAdapter.submitIntents().observeOn(Schedulers.io())

    /**
     * Starts the login from the host activity; the outcome comes back through the callback from
     * createActionListener.
     */
    private fun onLoginClick(view: View) {
        AttendeeSyncManager.getInstance()
            .startLogin(requireActivity(), createActionListener())
    }

    /**
     * The route this screen was opened with, as every screen gets it: the "navigation" uri argument.
     */
    private fun screenParams(): Nav? = arguments?.getParcelable<Uri>("navigation")?.let { Nav(it) }
}
