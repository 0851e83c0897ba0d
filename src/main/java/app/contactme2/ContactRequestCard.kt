/*
 * Shows a details-section card whose label depends on whether a contact request for this item is
 * recorded in the secondary store. Tapping it routes to the ProductPage path with the item's
 * serial and category. Without a sync token it first asks for authentication and routes only after
 * a successful result. createContentView must run before refresh, because updateButtonText writes
 * to the lateinit views.
 */
package app.contactme2

import analytics.Nav
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.adapter.CardHost
import app.content.DataObject
import app.content.Theme
import app.fragments.DetailsSection
import app.sync.AttendeeSyncManager
import app.util.ActionRouter
import app.util.AppUtils
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.ServiceLocator
import com.selbero.azimov.view.AzimovTextView
import contactme.ContactMeSemantics
import app.contactme4.Ids
import app.contactme4.Layouts

class ContactRequestCard(
    sectionInfo: Cursor,
    view: CardHost,
    dataObject: DataObject
) : DetailsSection(sectionInfo, view, dataObject) {

    companion object {}

    private val strings = ContactMeSemantics()
    private lateinit var layout: View
    private lateinit var textView: AzimovTextView

    /**
     * The key joins the display type and the serial, so type "session" with serial 42 gives
     * "session42". A missing set counts as not submitted.
     */
    private fun isSubmitted(): Boolean {
        val serializedContactRequests =
            ServiceLocator().getSecondaryStore().getStringSet("contactRequests", null)
        return serializedContactRequests?.contains(item.detailsDisplayType + item.originalSerial.toString()) ?: false
    }

    /**
     * The ProductPage module supplies the path; the Nav fields are what the contact fragment later
     * reads as originalSerial and category.
     */
    private fun submitContactRequest() {
        val page = ProductCore.getInstance().getModule(ProductPage::class.java)
        val nav = Nav(page.path).apply {
            originalSerial = item.originalSerial
            title = strings.viewTitle
            category = item.detailsDisplayType
        }
        ActionRouter.routeDefault(nav)
    }

    override fun refresh() {
        // The label is recomputed before the base refresh, so a newly recorded submission switches
        // the text.
        updateButtonText()
        super.refresh()
    }

    override fun createContentView(parent: ViewGroup?): View {
        layout =
            LayoutInflater.from(context).inflate(Layouts.contact_me, parent, false)
        textView = layout.findViewById(Ids.text_view)
        updateButtonText()

        // Thumb
        val imageView = layout.findViewById<ImageView>(Ids.image_view)
        // The thumb is shown only when the style options name a drawable; otherwise the image
        // keeps its layout visibility.
        styleOptions?.let { styleOptions ->
            styleOptions.optString("thumb-android")?.let {
                imageView.setImageDrawable(Theme.getDrawableByName(it, true))
                imageView.visibility = View.VISIBLE
            }
        }

        return layout
    }

    /**
     * Style options can override either label, and the strings are the fallback. The click
     * listener is set again on every call.
     */
    private fun updateButtonText() {
        if (isSubmitted()) {
            textView.text =
                styleOptions?.optString("submitted_button_text", strings.submittedText) ?: strings.submittedText
        } else {
            textView.text =
                styleOptions?.optString("button_text", strings.displayButtonText) ?: strings.displayButtonText
        }
        layout.setOnClickListener(this::onClick)
    }

    private fun onClick(v: View?) {
        // Routes immediately when a sync token exists; otherwise it posts the login request to the
        // main thread.
        if (AttendeeSyncManager.getInstance().hasSyncToken()) {
            submitContactRequest()
        } else {
            AppUtils.runOnMainThread(this::requestLogin)
        }
    }

    private fun requestLogin() {
        AttendeeSyncManager.getInstance()
            .requestAuthentication(activity, this::onLoginResult)
    }

    private fun onLoginResult(result: Boolean?) {
        // A null or false result leaves the card unchanged.
        if (result == true) {
            submitContactRequest()
        }
    }
}
