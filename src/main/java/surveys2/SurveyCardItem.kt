/*
 * Details section that shows a surveys card for the current data object and routes to the surveys
 * screen for it when tapped. createContentView inflates the card, builds a navigation URI from the
 * object's type name and serial, and starts an asynchronous survey lookup. A found survey sets the
 * loading flag and asks the host to refresh, and getVisibility reads that flag. Subscriptions are
 * held in disposables and cleared when the section is recycled.
 */
package surveys2

import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.Nav
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.content.DataObject
import app.content.InterestKeys
import app.content.Theme
import app.fragments.DetailsSection
import app.res.SurveyLayoutIds
import app.res.SurveyViewIds
import app.res.SurveysComponentApi
import app.res.SurveysFeatureApi
import app.sync.AttendeeSyncManager
import app.util.ActionRouter
import com.pritelor.core.model.ProductCore
import survey4.LinkedObject
import survey4.SurveyResult
import java.util.concurrent.atomic.AtomicBoolean

internal class SurveyCardItem(
    sectionInfo: Cursor,
    view: CardHost,
    private val dataObject: DataObject
) : DetailsSection(sectionInfo, view, dataObject) {

    companion object {
    }
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Set to true once a successful, non-empty survey result arrives and to false on error.
     * getVisibility treats true as the reason to show the card.
     */
    private val loading = AtomicBoolean(false)

    /**
     * With a sync token, the card stays hidden until a survey is found. Without a sync token it is
     * always visible, whatever the flag says.
     */
    override fun getVisibility(): DetailsItem.State {
        return if (AttendeeSyncManager.getInstance().hasSyncToken() && !loading.get()) {
            DetailsItem.State.HIDDEN
        } else {
            DetailsItem.State.VISIBLE
        }
    }

    override fun onRecycle() {
        super.onRecycle()
        // Cancels any pending survey lookup, so its callbacks do not run after recycling.
        disposables.clear()
    }

    override fun createContentView(parent: ViewGroup): View {
        val layout = LayoutInflater.from(parent.context).inflate(
            SurveyLayoutIds.surveyCard,
            parent,
            false
        )
        val icon = layout.findViewById<View>(SurveyViewIds.icon) as ImageView
        val name = layout.findViewById<View>(SurveyViewIds.title) as TextView
        val desc = layout.findViewById<View>(SurveyViewIds.description) as TextView

        // Load surveys feature from product level
        val module = ProductCore.getInstance().getModule(
            SurveysFeatureApi::class.java
        )

        // Get ref to surveyservice for loading surveys from product level
        val appComponent = ProductCore.getInstance().getComponent(
            SurveysComponentApi::class.java
        )

        // Create link for object to load surveys from
        val typeName = InterestKeys.typeName(dataObject)
        val objectId = dataObject.serial.toString()
        val linkedObject = LinkedObject(typeName, objectId)
        // For type name T and serial 42, the URI is the module path with the query type=T&id=42.
        val nav = Nav(
            Uri.Builder()
                .path(module.path)
                .appendQueryParameter("type", linkedObject.type)
                .appendQueryParameter("id", linkedObject.id)
                .build()
        )

        // Configure UI
        icon.setImageDrawable(Theme.getDrawableByName("ic_surveys_details", true))
        icon.visibility = View.VISIBLE
        name.text = module.surveysStrings().getDetailsSectionTitle()
        // Screen readers announce the same title that is displayed.
        name.contentDescription = name.text
        desc.text = module.surveysStrings().getDetailsSectionSubtitle()

        layout.setOnClickListener { openSurvey(nav, it) }

        // Load surveys by linked object
        subscribeToSurvey(appComponent, linkedObject)

        return layout
    }

    // region Private methods

    private fun subscribeToSurvey(
        service: SurveysComponentApi,
        link: LinkedObject
    ) {
        // Only the first successful result with surveys counts. The lookup runs on the io
        // scheduler, and its result is handled on the main thread, where views may be touched. If
        // the stream ends without such a result, neither callback runs and the flag keeps its
        // value.
        disposables.add(
            service.surveyRouter().route(link)
                .filter(::hasSurveyResult)
                .firstElement()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onSurveySuccess() }, ::onSurveyError)
        )
    }

    private fun onSurveySuccess() {
        setLoading(true)
        // setLoading already refreshes visibility when a view exists, and notifyUpdate also
        // informs the host of the change.
        notifyUpdate()
    }

    private fun hasSurveyResult(result: SurveyResult): Boolean {
        return result is SurveyResult.Success && result.surveys.isNotEmpty()
    }

    private fun onSurveyError(err: Throwable) {
        setLoading(false)
    }

    private fun setLoading(loading: Boolean) {
        this.loading.set(loading)

        // Before the view exists there is nothing to update, and getVisibility reads the stored
        // flag later.
        if (sectionView != null) {
            updateVisibility()
        }
    }

    private fun openSurvey(nav: Nav, view: View) {
        // The clicked view is unused, because routing needs only the prebuilt Nav.
        ActionRouter.routeDefault(nav)
    }
}
