/*
 * Runs the contact form screen: a message box, terms-of-use text with an optional link, a submit
 * button and a loading overlay. Submitting sends a SubmitContactMe action to the presenter, with
 * the serial and category taken from navigation and the typed text. The base class feeds emitted
 * states into renderState on the main thread between onStart and onStop. renderState toggles the
 * overlay and, once a result flag is present, either shows a toast and finishes the activity or
 * shows an error alert. All view fields are bound in onViewCreated, so the show and hide methods
 * depend on that having run first.
 */
package app.contactme2

import analytics.Nav
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import app.contact2.ContactMeAction
import app.contactme.presenter.ContactMeBasePresenter
import app.contactme.presenter.ContactMePresenter
import app.ui2.DetailsViewFragment
import app.util.ActionRouter
import app.util.ApiRequestSigner
import app.util.AppUtils
import app.util.Logger
import com.pritelor.core.model.ProductCore
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.view.AzimovEditText
import com.selbero.azimov.view.AzimovTextView
import contactme.ContactMeSemantics
import contactme.ContactMeTermsConfig
import app.contactme4.ContactMeComponent
import app.contactme4.Ids
import app.contactme4.Layouts
import app.contact3.ContactMePresenterState
import app.contact3.ContactMeViewState
import mvi.BaseViewModel
import navigation.BackHandler

/**
 * Main contact me page
 */
open class ContactMeFragment : ViewModelFragment<ContactMeBasePresenter,
        ContactMeAction, ContactMeViewState, ContactMePresenterState>(), BackHandler {

    companion object {}

    /**
     * Returns the lazily built presenter, so the first read (normally the subscription in the base
     * class's onStart) is what creates it.
     */
    override val viewModel: BaseViewModel<ContactMeAction, ContactMeViewState, ContactMePresenterState>
        get() = viewModelLazy

    /**
     * Resolved from the ProductCore singleton when the fragment is constructed; it is open so a
     * subclass can supply a different component.
     */
    protected open val service: ContactMeComponent = ProductCore.getInstance()
        .getComponent(ContactMeComponent::class.java)
    private val strings = ContactMeSemantics()
    private val config = ContactMeTermsConfig()
    /**
     * These lateinit views are assigned only in onViewCreated; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactLayout: RelativeLayout
    private lateinit var textBoxHeader: AzimovTextView
    private lateinit var textBox: AzimovEditText
    private lateinit var termsOfUseText: AzimovTextView
    private lateinit var termsOfUseLink: AzimovTextView
    private lateinit var submitButton: Button
    private lateinit var loadingContainer: FrameLayout

    /**
     * Built once per fragment instance, from a fresh service obtained through createService on the
     * component.
     */
    private val viewModelLazy by lazy { ContactMePresenter(service.createService()) }

    /**
     * Always shows the exit dialog and returns true; the screen is left only through that dialog's
     * positive button.
     */
    override fun onBackPressed(): Boolean {
        showExitDialog()
        return true
    }

    /**
     * Hides the overlay first so the non-cancelable alert is not covered. Dismissing it leaves the
     * form and its typed text as they were.
     */
    protected open fun showFailure() {
        loadingContainer.visibility = View.GONE
        AlertDialog.Builder(requireActivity())
            .setTitle(strings.errorAlertTitle)
            .setMessage(strings.errorAlertMessage)
            .setPositiveButton(strings.errorAlertButton) { dialog: DialogInterface?, which: Int ->
                onFailureDismissed(
                    dialog,
                    which
                )
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Left empty because the AlertDialog closes itself when its button is pressed.
     */
    private fun onFailureDismissed(dialog: DialogInterface?, which: Int) {
        // Nothing
    }

    /**
     * Reached from onSubmitClick when the network check fails, and it uses the no-internet
     * strings. Like showFailure, it clears the overlay and blocks cancelling.
     */
    protected open fun showLoginRequired() {
        loadingContainer.visibility = View.GONE
        AlertDialog.Builder(requireActivity())
            .setTitle(strings.noInternetAlertTitle)
            .setMessage(strings.noInternetAlertMessage)
            .setPositiveButton(strings.noInternetAlertButton) { dialog: DialogInterface?, which: Int ->
                onErrorDismissed(
                    dialog,
                    which
                )
            }
            .setCancelable(false)
            .show()
    }

    private fun onErrorDismissed(dialog: DialogInterface?, which: Int) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opts the fragment into options-menu callbacks once the host activity exists.
        this.setHasOptionsMenu(true)
    }

    /**
     * Because it is non-cancelable, only the two buttons close it: the negative one keeps the
     * draft, and the positive one finishes the activity.
     */
    private fun showExitDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(strings.cancelAlertTitle)
            .setMessage(strings.cancelAlertMessage)
            .setNegativeButton(strings.cancelButton) { dialog: DialogInterface?, which: Int ->
                onStayClicked(
                    dialog,
                    which
                )
            }
            .setPositiveButton(strings.deleteDraftButton) { dialog: DialogInterface?, which: Int ->
                onExitClicked(
                    dialog,
                    which
                )
            }
            .setCancelable(false)
            .show()
    }

    private fun onStayClicked(dialog: DialogInterface?, which: Int) {
        // Nothing here
    }

    private fun onExitClicked(dialog: DialogInterface?, which: Int) {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.finish()
    }

    /**
     * Every state hides the keyboard first. Initial has no branch of its own, so it falls to else
     * and only logs an error.
     */
    override fun renderState(state: ContactMeViewState) {
        AppUtils.hideKeyboardForFragment(this)
        when (state.viewScreen) {
            ContactMeState.Loading -> showLoading()
            ContactMeState.Loaded -> hideLoading()
            else -> Logger.error(
                "ContactMeFragment",
                "ContactMeState.viewScreen does not match expected states"
            )
        }
        // A null flag means no result yet and shows nothing. Any later state that still carries
        // true or false shows the toast or the alert again.
        state.successful?.let {
            if (it) {
                showSuccess()
            } else {
                showFailure()
            }
        }
    }

    /**
     * The toast uses the context before the activity finishes. The method then sets the shared
     * DetailsViewFragment.sectionsDirty flag.
     */
    protected open fun showSuccess() {
        Toast.makeText(requireContext(), strings.successIndicatorText, Toast.LENGTH_LONG).show()
        activity?.finish()
        DetailsViewFragment.sectionsDirty = true
    }

    protected open fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
    }

    protected open fun hideLoading() {
        loadingContainer.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses attachToRoot false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.contact_me_fragment, container, false)
    }

    /**
     * The Disposables returned by the two click subscriptions below are not kept, and the
     * suppression covers that.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contactLayout = view.findViewById(Ids.contact_me_fragment)
        textBoxHeader = view.findViewById(Ids.text_box_header)
        textBoxHeader.text = strings.detailsHeader
        textBox = view.findViewById(Ids.text_box)
        textBox.hint = strings.detailsHint
        termsOfUseText = view.findViewById(Ids.terms_of_use_text)
        termsOfUseText.text = strings.termsOfService
        termsOfUseLink = view.findViewById(Ids.terms_of_use_link)
        submitButton = view.findViewById(Ids.submit_button)
        submitButton.text = strings.submitButtonText
        loadingContainer = view.findViewById(Ids.loading_container)
        // The config decides the link: when it is enabled the link gets its label and a link
        // movement method, and when it is disabled the view is hidden.
        if (config.isTermsLinkEnabled) {
            termsOfUseLink.text = strings.termsLinkButtonText
            termsOfUseLink.movementMethod = LinkMovementMethod.getInstance()
        } else {
            termsOfUseLink.visibility = View.GONE
        }
        // Subscribed whatever the config says; a hidden link receives no taps.
        termsOfUseLink.clicks().subscribe(this::onTermsClick)
        submitButton.clicks().subscribe(this::onSubmitClick)
    }

    private fun onTermsClick(o: Unit?) {
        // Opens the configured terms URL through the default router, titled with the link label.
        val nav = Nav(config.termsLinkUrl).apply {
            title = strings.termsLinkButtonText
        }
        ActionRouter.routeDefault(nav)
    }

    private fun onSubmitClick(o: Unit?) {
        // Checks the network before reading any input. Serial and category are null when no
        // navigation is attached, and the text is sent untrimmed, even when empty.
        if (ApiRequestSigner.ensureNetworkDefault()) {
            val originalSerial = navigation?.originalSerial
            val category = navigation?.category
            val message = textBox.getText().toString()
            // Nothing is rendered here; the outcome comes back later as a state through
            // renderState.
            viewModel.sendIntent(ContactMeAction.SubmitContactMe(originalSerial, category, message))
        } else {
            showLoginRequired()
        }
    }
}
