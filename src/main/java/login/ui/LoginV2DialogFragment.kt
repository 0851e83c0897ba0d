/*
 * Hosts a full-screen login dialog that offers two sign-in paths: an emailed magic link guarded by
 * a recaptcha page, and a username/password form. onViewCreated binds the views, turns button
 * clicks and debounced text edits into LoginAction intents, and sends them to the view model. View
 * states come back through renderState into a single actor, which renders them one at a time and
 * suspends on slide animations so container transitions never overlap. Theme data arrives
 * separately as a replayed stream and restyles colours, texts, backgrounds, support links and
 * sponsor logos. Dismissing the dialog sends Cancel unless the last state was
 * AuthenticatingScreen.
 */
package login.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.pritelor.ui.CenterCropVideoPlayer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import app.session2.ScreenView as AnalyticsComponent
import app.auth.AuthConfig
import app.extensions.getAppComponent
import com.bumptech.glide.Glide
import app.login.LoginStrings
import app.product.ProductFeatureModule as ThemeComponent
import app.product.setButtonTint
import app.product.setHintTextTint
import app.theme2.BuildViewTheme as AndroidResourceTheme
import app.theme2.ImageTheme
import app.util.AppUtils
import app.util.Logger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import java.util.concurrent.TimeUnit
import app.login2.LoginAction
import app.contactme3.ContactMeProvider as AuthComponent
import validation.LoginAction as LoginEffect
import validation.LoginViewState
import validation.LoginScreen
import validation.ValidationResult
import app.login4.LoginV2SupportLink as SupportLink
import app.login3.PartialLoginViewModel as LoginViewModel
import mvi.BaseViewModel
import resources.R
import app.base.BackHandler
import ui.base.ViewModelFragment
import ui.feedback.FeedbackFactory
import ui.feedback.MessageBuilder
import ui.loginscreen.LoginTheme
import ui.loginscreen.LoginThemeImpl

class LoginV2DialogFragment :
    ViewModelFragment<LoginViewModel, LoginAction, LoginViewState, LoginEffect>(), BackHandler {

    /**
     * Resolved from the ProductCore app component on first access; supplies the navigator that the
     * view model is built with.
     */
    protected open val authComponent: AuthComponent by lazy {
        ProductCore.getInstance().getAppComponent(AuthComponent::class)
    }

    /**
     * Supplies the event code for the view model and the app info stream that the header title is
     * built from.
     */
    protected open val appInfoProvider: AppInfoProvider by lazy {
        ProductCore.getInstance().getAppComponent(AppInfoProvider::class)
    }

    /**
     * Supplies the event tracker passed to the view model.
     */
    protected open val analyticsComponent: AnalyticsComponent by lazy {
        ProductCore.getInstance().getAppComponent(AnalyticsComponent::class)
    }

    /**
     * Source of the "loginscreen" theme stream read by viewThemeObservable.
     */
    protected open val themeComponent: ThemeComponent by lazy {
        ProductCore.getInstance().getAppComponent(ThemeComponent::class)
    }

    /**
     * A failing theme stream is replaced by a default AndroidResourceTheme, so the screen is still
     * styled. replay(1).refCount() shares one upstream subscription and hands the latest theme to
     * each new subscriber.
     */
    private val viewThemeObservable by lazy {
        themeComponent.navigation().observeThemes("loginscreen")
            .onErrorReturnItem(AndroidResourceTheme())
            .replay(1).refCount()
    }

    // Renders view states one after another so that the animations of one state finish before the next starts.
    private val stateActor = lifecycleScope.actor<LoginViewState>(capacity = Channel.UNLIMITED) {
        // The loop runs in lifecycleScope, so it stops with the fragment's lifecycle. The
        // unlimited buffer keeps every queued state, even while an earlier one is still animating.
        for (viewState in channel) {
            renderAsync(viewState)
        }
    }

    /**
     * Created lazily, so it is built only when first used. A null event code becomes an empty
     * string.
     */
    override val viewModel: LoginViewModel by lazy {
        LoginViewModel(
            authComponent.getNavigator(),
            analyticsComponent.eventTracker,
            appInfoProvider.buildAppInfo().eventCode ?: ""
        )
    }

    /**
     * The lateinit views are assigned in onViewCreated, so reading any of them before that point
     * throws.
     */
    private lateinit var rootView: ConstraintLayout
    private lateinit var loadingContainer: FrameLayout
    private lateinit var webviewContainer: FrameLayout
    private lateinit var logoContainer: ConstraintLayout
    private lateinit var inputContainer: FrameLayout
    private lateinit var sponsorContainer: ConstraintLayout
    private lateinit var magicLinkContainer: ConstraintLayout
    private lateinit var usernamePasswordContainer: ConstraintLayout
    private lateinit var emailSentContainer: ConstraintLayout
    private lateinit var inputLoadingContainer: FrameLayout
    private lateinit var sponsorLogoContainer: ConstraintLayout
    private lateinit var recaptchaWebView: WebView
    private lateinit var backgroundVideo: CenterCropVideoPlayer
    private lateinit var backgroundImage: ImageView
    private lateinit var loginLogo: ImageView
    private lateinit var loginHeaderText: TextView
    private lateinit var sponsorsHeaderText: TextView

    private lateinit var signInButton: Button
    private lateinit var requestMagicLinkButton: Button
    private lateinit var loginButton: Button
    private lateinit var didNotReceiveButton: Button
    private lateinit var supportLink1Button: Button
    private lateinit var supportLink2Button: Button
    private lateinit var supportLink3Button: Button

    private lateinit var tilPasswordlessUsername: TextInputLayout
    private lateinit var tilUsername: TextInputLayout
    private lateinit var tilPassword: TextInputLayout
    private lateinit var passwordlessUsernameInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    /**
     * Stays null if the drawable cannot be loaded. The input then just shows no trailing icon.
     */
    private var errorDrawable: Drawable? = null
    private var validDrawable: Drawable? = null

    private lateinit var emailSentText: TextView
    private lateinit var userEmailAddressText: TextView
    private lateinit var sponsorLogoOneView: ImageView
    private lateinit var sponsorLogoTwoView: ImageView
    private lateinit var sponsorLogoThreeView: ImageView

    /**
     * Copied from each rendered state; showRecaptcha reads its recaptcha URI, so a state has to be
     * rendered first.
     */
    private lateinit var config: AuthConfig
    /**
     * True only while the latest rendered state is AuthenticatingScreen. onDismiss reads it to
     * decide whether the dismissal is a user cancel.
     */
    private var dismissHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retaining the instance keeps this fragment, and with it the lazily built view model and
        // the state actor, across configuration changes.
        retainInstance = true
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoginDialogTheme)
    }

    override fun onDestroyView() {
        // When the view is torn down after state was saved, the dialog's dismiss message is
        // cleared, so that teardown is not delivered to onDismiss and does not send Cancel.
        if (isStateSaved) {
            dialog?.setDismissMessage(null)
        }

        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Clears the subscriptions held in getDisposables, including the theme and header-title
        // subscriptions.
        getDisposables().clear()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // A dismissal that does not come from AuthenticatingScreen (back press, outside touch,
        // teardown) is reported to the view model as Cancel.
        if (dismissHandled.not()) {
            viewModel.sendIntent(LoginAction.Cancel())
        }

        getDisposables().clear()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view.findViewById(R.id.root_view)
        loadingContainer = view.findViewById(R.id.loading_container)
        webviewContainer = view.findViewById(R.id.webview_container)
        logoContainer = view.findViewById(R.id.logo_container)
        inputContainer = view.findViewById(R.id.input_container)
        sponsorContainer = view.findViewById(R.id.sponsor_container)
        magicLinkContainer = view.findViewById(R.id.magic_link_container)
        usernamePasswordContainer = view.findViewById(R.id.username_password_container)
        emailSentContainer = view.findViewById(R.id.email_sent_container)
        inputLoadingContainer = view.findViewById(R.id.input_loading_container)
        sponsorLogoContainer = view.findViewById(R.id.sponsor_logo_container)
        recaptchaWebView = view.findViewById(R.id.webview_recaptcha)
        // The recaptcha page needs JavaScript to run in this WebView.
        recaptchaWebView.settings.javaScriptEnabled = true
        backgroundVideo = view.findViewById(R.id.background_video)
        backgroundImage = view.findViewById(R.id.background_image)

        // Registers the video player as a lifecycle observer, so it receives this fragment's
        // lifecycle events.
        lifecycle.addObserver(backgroundVideo)

        loginLogo = view.findViewById(R.id.login_logo)
        loginHeaderText = view.findViewById(R.id.login_header_text)

        sponsorsHeaderText = view.findViewById(R.id.sponsor_text)
        signInButton = view.findViewById(R.id.sign_in_button)
        requestMagicLinkButton = view.findViewById(R.id.request_magic_link_button)
        loginButton = view.findViewById(R.id.login_button)
        didNotReceiveButton = view.findViewById(R.id.did_not_receive_button)
        supportLink1Button = view.findViewById(R.id.support_link_1)
        supportLink2Button = view.findViewById(R.id.support_link_2)
        supportLink3Button = view.findViewById(R.id.support_link_3)

        tilPasswordlessUsername = view.findViewById(R.id.til_passwordless_username)
        tilUsername = view.findViewById(R.id.til_username)
        tilPassword = view.findViewById(R.id.til_password)
        passwordlessUsernameInput = view.findViewById(R.id.passwordless_username)
        usernameInput = view.findViewById(R.id.username)
        passwordInput = view.findViewById(R.id.password)
        // setCompoundDrawablesRelative draws each drawable within its own bounds, so both icons
        // get a fixed 64×64 px box here.
        val iconBounds = Rect().apply { set(0, 0, 64, 64) }
        errorDrawable = requireContext().getDrawable(R.drawable.ic_error)?.apply { bounds = iconBounds }
        validDrawable = requireContext().getDrawable(R.drawable.ic_valid)?.apply { bounds = iconBounds }

        emailSentText = view.findViewById(R.id.email_sent_text)
        userEmailAddressText = view.findViewById(R.id.user_email_address)
        sponsorLogoOneView = view.findViewById(R.id.sponsor_logo_1)
        sponsorLogoTwoView = view.findViewById(R.id.sponsor_logo_2)
        sponsorLogoThreeView = view.findViewById(R.id.sponsor_logo_3)

        // All three forms start INVISIBLE rather than GONE. They keep their layout size, so the
        // slide animations have a width to move by, and the isVisible checks start out false.
        magicLinkContainer.visibility = View.INVISIBLE
        usernamePasswordContainer.visibility = View.INVISIBLE
        emailSentContainer.visibility = View.INVISIBLE

        // Draws the dialog edge to edge; the insets listener below then pushes content clear of
        // the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog?.window?.setDecorFitsSystemWindows(false)
        } else {
            rootView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        val topGuide = view.findViewById<Guideline>(R.id.page_top_margin)
        val leftGuide = view.findViewById<Guideline>(R.id.page_left_margin)
        val rightGuide = view.findViewById<Guideline>(R.id.page_right_margin)

        val lpTop = topGuide.layoutParams as ConstraintLayout.LayoutParams
        // The guideline offsets from the layout are read once. Each inset pass compares against
        // these originals, so repeated passes never add up.
        val topBegin = lpTop.guideBegin
        val lpLeft = leftGuide.layoutParams as ConstraintLayout.LayoutParams
        val leftBegin = lpLeft.guideBegin
        val lpRight = rightGuide.layoutParams as ConstraintLayout.LayoutParams
        val rightEnd = lpRight.guideEnd

        // Each guideline gets the larger of its designed margin and the inset. Example: a 24 px
        // top margin with an 80 px status bar/cutout inset moves the top guide to 80 px. A 0 px
        // inset keeps 24 px.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                val displayCutout = insets.displayCutout
                val systemWindowInsets = insets.systemWindowInsets
                // Before API 30 the cutout's safe inset can be larger than the system window
                // inset, so the larger of the two is used.
                val topInset = maxOf(systemWindowInsets.top, displayCutout?.safeInsetTop ?: 0)
                val leftInset = maxOf(systemWindowInsets.left, displayCutout?.safeInsetLeft ?: 0)
                val rightInset = maxOf(systemWindowInsets.right, displayCutout?.safeInsetRight ?: 0)

                topGuide.setGuidelineBegin(max(topBegin, topInset))
                leftGuide.setGuidelineBegin(max(leftBegin, leftInset))
                rightGuide.setGuidelineEnd(max(rightEnd, rightInset))
            } else {
                val insetsComp = insets.toWindowInsets()
                if (insetsComp != null) {
                    // Ignoring visibility gives the status bar and cutout size even while those
                    // bars are hidden.
                    insetsComp.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout() or WindowInsets.Type.statusBars())
                        ?.let {
                            topGuide.setGuidelineBegin(max(topBegin, it.top))
                            leftGuide.setGuidelineBegin(max(leftBegin, it.left))
                            rightGuide.setGuidelineEnd(max(rightEnd, it.right))
                        }
                }
            }

            // The insets are consumed here, so child views do not apply them again on top of the
            // guideline shift.
            insets.consumeSystemWindowInsets().consumeDisplayCutout()
        }

        // The click maps run on the main thread, where the clicks are emitted. They read the field
        // text at the moment of the click, before the switch to the computation scheduler.
        val signInClicks = signInButton.clicks()
            .map { LoginAction.UpdateInputView(screen = LoginScreen.CredentialsScreen) }
        val requestClicks = requestMagicLinkButton.clicks()
            .map {
                LoginAction.SendPasswordlessLoginEmail(
                    email = tilPasswordlessUsername.readTrimmedText(),
                    resend = false
                )
            }
        // Same request as the request button, but flagged as a resend.
        val didNotRecieveClicks = didNotReceiveButton.clicks()
            .map {
                LoginAction.SendPasswordlessLoginEmail(
                    email = tilPasswordlessUsername.readTrimmedText(),
                    resend = true
                )
            }
        val loginClicks = loginButton.clicks()
            .map { LoginAction.Login(tilUsername.readTrimmedText(), tilPassword.readTrimmedText()) }

        // skipInitialValue avoids validating the empty field when the view appears. The 300 ms
        // debounce sends only the text present once typing pauses.
        val emailChanges = passwordlessUsernameInput.textChanges().skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { LoginAction.ValidatePasswordlessLoginEmail(email = it.toString()) }
        val usernameChanges = usernameInput.textChanges().skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.computation())
            .map { LoginAction.ValidateUsername(username = it.toString()) }
        val passwordChanges = passwordInput.textChanges().skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.computation())
            .map { LoginAction.ValidatePassword(password = it.toString()) }

        // The subscription is not added to getDisposables, so clearing those in onStop or
        // onDismiss does not end it. sendIntent is called on the computation scheduler, not the
        // main thread.
        Observable.mergeArray(
            signInClicks,
            requestClicks,
            didNotRecieveClicks,
            loginClicks,
            emailChanges,
            usernameChanges,
            passwordChanges
        ).observeOn(Schedulers.computation()).subscribe {
            viewModel.sendIntent(it)
        }

        // Each emitted theme is wrapped in LoginThemeImpl and applied on the main thread. Because
        // the stream replays, a recreated view gets the last theme at once.
        getDisposables() += viewThemeObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe { theme ->
                renderTheme(
                    LoginThemeImpl(
                        view.context,
                        theme
                    )
                )
            }
    }

    override fun renderState(viewState: LoginViewState) {
        // With an unlimited buffer, trySend fails only once the actor's channel is closed;
        // getOrThrow then rethrows that failure.
        stateActor.trySend(viewState).getOrThrow()
    }

    /**
     * Runs inside the actor, so each suspension (an animation) delays the next queued state.
     * Order: store config and the dismiss flag, show the loading overlay if input is disabled,
     * switch screens, report any error, then refresh button and field validation states.
     */
    private suspend fun renderAsync(viewState: LoginViewState) {
        config = viewState.config
        // Set before dismissIfShowing runs below, so the dismissal caused by AuthenticatingScreen
        // is not treated as a cancel in onDismiss.
        dismissHandled = viewState.viewScreen == LoginScreen.AuthenticatingScreen

        if (viewState.inputDisabled) {
            showLoadingAsync()
        }

        when (viewState.viewScreen) {
            LoginScreen.LoadingScreen -> showLoadingState()
            LoginScreen.RecaptchaScreen -> showRecaptcha(viewState.sentEmail, viewState.emailResent)
            LoginScreen.EmailSentScreen -> showEmailSent(viewState.sentEmail, viewState.emailResent)
            LoginScreen.EmailScreen -> showMagicLinkForm()
            LoginScreen.CredentialsScreen -> showUsernamePasswordForm()
            LoginScreen.AuthenticatingScreen -> dismissIfShowing()
            // WelcomeScreen leaves the current containers as they are.
            LoginScreen.WelcomeScreen -> Unit
        }

        viewState.error?.apply { showError(this) }

        updateMagicLinkButtonState(viewState.emailInputState, viewState.inputDisabled)
        updateInputErrorStates(
            viewState.usernameInputState,
            viewState.passwordInputState,
            viewState.inputDisabled
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_v2, container)
    }

    /**
     * Swaps the whole page for the loading container with no animation.
     */
    private fun showLoadingState() {
        loadingContainer.visibility = View.VISIBLE
        webviewContainer.visibility = View.GONE
        logoContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        sponsorContainer.visibility = View.GONE
    }

    /**
     * Shows only the web view and hides the keyboard. The client it installs carries the email and
     * flag, so the token caught later is sent together with them.
     */
    private fun showRecaptcha(email: String, isPasswordless: Boolean) {
        webviewContainer.visibility = View.VISIBLE
        loadingContainer.visibility = View.GONE
        logoContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        sponsorContainer.visibility = View.GONE
        AppUtils.hideKeyboardForFragment(this@LoginV2DialogFragment)

        recaptchaWebView.webViewClient = LocalWebViewClient(viewModel, email, isPasswordless)
        recaptchaWebView.loadUrl(config.passwordlessLoginRecaptchaUri)
    }

    @SuppressLint("SetTextI18n")
    private fun renderTheme(theme: LoginTheme) {
        // The accent colour serves both as tint and as button fill. The background colour is
        // reused for button text, so the button text matches the page background.
        val tintColor = theme.getAccentColor()
        val textColor = theme.getTextColor()
        val buttonColor = theme.getAccentColor()
        val buttonTextColor = theme.getBackgroundColor()

        // Empty or missing event names are filtered out. An error or an empty stream falls back to
        // LoginStrings.headerTitle. The title is a format string: a title "Welcome to %s" with
        // event "Expo" becomes "Welcome to Expo".
        getDisposables() += appInfoProvider.getAppInfoStream()
            .map { it.event?.name ?: "" }
            .filter { it.isNotEmpty() }
            .onErrorReturnItem(LoginStrings.headerTitle)
            .defaultIfEmpty(LoginStrings.headerTitle)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { eventName ->
                loginHeaderText.text = String.format(theme.getTitle(), eventName)
            }
        loginHeaderText.setTextColor(theme.getTextColor())

        applyBackground(theme)

        val loginLogoTheme = theme.getHeaderImage()
        loginLogo.contentDescription = loginLogoTheme?.altText
        // Glide loads the header image; clearOnDetach releases the request when the view detaches.
        Glide.with(this).load(loginLogoTheme?.uri).into(loginLogo).clearOnDetach()

        requestMagicLinkButton.text = theme.getRequestMagicLinkText()
        requestMagicLinkButton.setButtonTint(requireContext(), buttonColor)
        requestMagicLinkButton.setTextColor(buttonTextColor)
        loginButton.text = theme.getLoginButtonText()
        loginButton.setButtonTint(requireContext(), buttonColor)
        loginButton.setTextColor(buttonTextColor)

        tilPasswordlessUsername.hint = theme.getEmailHint()
        tilPasswordlessUsername.setHintTextTint(tintColor, textColor)
        passwordlessUsernameInput.backgroundTintList = ColorStateList.valueOf(tintColor)
        passwordlessUsernameInput.setTextColor(textColor)

        signInButton.text = theme.getSignInText()
        signInButton.setTextColor(tintColor)

        tilUsername.hint = theme.getUsernameHint()
        tilUsername.setHintTextTint(tintColor, textColor)
        usernameInput.backgroundTintList = ColorStateList.valueOf(tintColor)
        usernameInput.setTextColor(textColor)

        tilPassword.hint = theme.getPasswordHint()
        tilPassword.setHintTextTint(tintColor, textColor)
        passwordInput.backgroundTintList = ColorStateList.valueOf(tintColor)
        passwordInput.setTextColor(textColor)

        emailSentText.setTextColor(textColor)
        userEmailAddressText.setTextColor(textColor)

        didNotReceiveButton.setTextColor(tintColor)

        // Up to three links fill the three buttons in order; unused buttons are GONE. Example: two
        // links show buttons 1 and 2 and hide button 3.
        val supportLinks = theme.getLinks().map { SupportLink(it.text, it.title) }
        if (supportLinks.isNotEmpty()) {
            showSupportLink(supportLink1Button, supportLinks[0], theme)
        } else {
            supportLink1Button.visibility = View.GONE
        }

        if (supportLinks.size < 2) {
            supportLink2Button.visibility = View.GONE

        } else {
            showSupportLink(supportLink2Button, supportLinks[1], theme)
        }

        if (supportLinks.size < 3) {
            supportLink3Button.visibility = View.GONE

        } else {
            showSupportLink(supportLink3Button, supportLinks[2], theme)
        }

        renderSponsors(theme)
    }

    /**
     * Returns early if the confirmation is already visible, so a repeated state does not replay
     * the animation or the toast. The three other input panels slide out while the confirmation
     * slides in, and the toast appears only after all four finish.
     */
    private suspend fun showEmailSent(email: String, isPasswordless: Boolean) {
        if (emailSentContainer.isVisible) return
        focusInputContainer()
        showInputContainer()
        userEmailAddressText.text = email
        awaitAll(
            hideWithAnimationAsync(inputLoadingContainer),
            hideWithAnimationAsync(magicLinkContainer),
            hideWithAnimationAsync(usernamePasswordContainer),
            showWithAnimationAsync(emailSentContainer),
        )

        // renderAsync passes the emailResent flag as isPasswordless, so true picks the "resent"
        // text.
        val toastMessage =
            if (isPasswordless) LoginStrings.toastEmailResent else LoginStrings.toastEmailSent
        FeedbackFactory.fromDefaultController().setText(toastMessage)
            .setDuration(MessageBuilder.Duration.LONG).show()
    }

    /**
     * Shows the page frame without animation; the panel swap inside inputContainer is animated by
     * the callers.
     */
    private fun showInputContainer() {
        webviewContainer.visibility = View.GONE
        loadingContainer.visibility = View.GONE
        logoContainer.visibility = View.VISIBLE
        inputContainer.visibility = View.VISIBLE
        // On screens of 4 inches or less the sponsor area stays hidden, matching renderSponsors.
        if (isSmallScreen().not()) {
            sponsorContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Skips the work when the form is already visible. Otherwise it slides out the other panels
     * and slides this one in, all at the same time.
     */
    private suspend fun showMagicLinkForm() {
        if (magicLinkContainer.isVisible) return
        focusInputContainer()
        showInputContainer()
        awaitAll(
            hideWithAnimationAsync(inputLoadingContainer),
            hideWithAnimationAsync(usernamePasswordContainer),
            hideWithAnimationAsync(emailSentContainer),
            showWithAnimationAsync(magicLinkContainer),
        )
    }

    /**
     * Same pattern as showMagicLinkForm, with the credentials form as the panel being shown.
     */
    private suspend fun showUsernamePasswordForm() {
        if (usernamePasswordContainer.isVisible) return
        focusInputContainer()
        showInputContainer()
        awaitAll(
            hideWithAnimationAsync(inputLoadingContainer),
            hideWithAnimationAsync(magicLinkContainer),
            hideWithAnimationAsync(emailSentContainer),
            showWithAnimationAsync(usernamePasswordContainer),
        )
    }

    private fun dismissIfShowing() {
        // Guards against dismissing a dialog that is not showing. Because dismissHandled is
        // already true, onDismiss will not send Cancel.
        if (dialog?.isShowing == true) {
            AppUtils.hideKeyboardForFragment(this@LoginV2DialogFragment)
            dismiss()
        }
    }

    private fun focusInputContainer() {
        // Moves focus off the text fields so the keyboard can close before the panels change.
        inputContainer.requestFocus()
        AppUtils.hideKeyboardForFragment(this@LoginV2DialogFragment)
    }

    private suspend fun showLoadingAsync() {
        // The 10 ms durations make the switch to the loading panel practically instant. It does
        // nothing if the loading panel is already showing.
        if (inputLoadingContainer.isVisible) return
        awaitAll(
            hideWithAnimationAsync(magicLinkContainer, 10),
            hideWithAnimationAsync(usernamePasswordContainer, 10),
            hideWithAnimationAsync(emailSentContainer, 10),
            showWithAnimationAsync(inputLoadingContainer, 10),
        )
    }

    // Slides the view out to the left and leaves it invisible.
    private fun hideWithAnimationAsync(view: View, duration: Long = 500L): Deferred<Unit> =
        lifecycleScope.async {
            // An already hidden view completes at once. Otherwise the coroutine suspends until
            // HideAnimationListener sets the view INVISIBLE and resumes it. The slide distance is
            // the view's current width, so a view with zero width does not move.
            if (view.isVisible) {
                suspendCoroutine<Unit> { continuation ->
                    val animation = TranslateAnimation(0f, -view.width.toFloat(), 0f, 0f)
                    animation.duration = duration
                    animation.fillBefore = true
                    animation.setAnimationListener(HideAnimationListener(view, continuation))
                    view.startAnimation(animation)
                }
            }
        }

    // Makes the view visible and slides it in from the right.
    private fun showWithAnimationAsync(view: View, duration: Long = 500L): Deferred<Unit> =
        lifecycleScope.async {
            // Setting VISIBLE before the animation starts makes the view appear at an offset of
            // one full width to the right and slide to 0. An already visible view completes at
            // once.
            if (!view.isVisible) {
                suspendCoroutine<Unit> { continuation ->
                    view.visibility = View.VISIBLE
                    val animation = TranslateAnimation(view.width.toFloat(), 0f, 0f, 0f)
                    animation.duration = duration
                    animation.fillBefore = true
                    animation.setAnimationListener(ShowAnimationListener(continuation))
                    view.startAnimation(animation)
                }
            }
        }

    /**
     * The user sees only a generic message; the throwable's message goes to the debug log.
     */
    private fun showError(error: Throwable) {
        FeedbackFactory.fromDefaultController().setTextResource(R.string.login_error_message)
            .setDuration(MessageBuilder.Duration.LONG).show()
        Logger.debug("LoginV2DialogFragment", error.message)
    }

    private fun applyBackground(theme: LoginTheme) {
        // The gradient runs from the background colour to the secondary colour along the theme's
        // orientation. It also serves as the video placeholder.
        val gradientBackground = GradientDrawable(
            theme.getGradientOrientation(),
            listOf(theme.getBackgroundColor(), theme.getSecondaryColor()).toIntArray()
        )
        rootView.background = gradientBackground

        val backgroundVideoUrl: Uri? = theme.getBackgroundVideoUri()
        val backgroundImageUrl = theme.getBackgroundImage()
        // A video takes precedence over an image. With neither, only the gradient shows.
        when {
            backgroundVideoUrl != null -> {
                backgroundVideo.videoSrc = backgroundVideoUrl
                backgroundVideo.videoPlaceholderBackground = gradientBackground
                backgroundVideo.visibility = View.VISIBLE
            }
            backgroundImageUrl != null -> {
                Glide.with(this).load(backgroundImageUrl.uri).into(backgroundImage).clearOnDetach()
                backgroundImage.visibility = View.VISIBLE
            }
        }
    }

    private fun renderSponsors(theme: LoginTheme) {
        val smallScreen = isSmallScreen()
        if (smallScreen) {
            sponsorContainer.visibility = View.GONE
        }

        val textColor = theme.getTextColor()
        // Each logo is a square, one third of the container width, capped at its height. Example:
        // a 900×200 px container gives 300, capped to 200 px. Sizes come from the container's
        // current measurement.
        val sideLength = sponsorLogoContainer.width / 3
        val finalSideLength = sideLength.coerceAtMost(sponsorLogoContainer.height)
        val sponsorTheme = theme.getSponsorLogos()
        // With no sponsor logos the footer heading is hidden; otherwise it shows the theme's
        // footer text.
        if (sponsorTheme.isEmpty()) {
            sponsorsHeaderText.visibility = View.GONE
        } else {
            sponsorsHeaderText.text = theme.getFooterText()
            sponsorsHeaderText.setTextColor(textColor)
        }

        loadSponsorLogo(sponsorLogoOneView, finalSideLength, sponsorTheme.firstSponsorLogo)
        loadSponsorLogo(sponsorLogoTwoView, finalSideLength, sponsorTheme.secondSponsorLogo)
        loadSponsorLogo(sponsorLogoThreeView, finalSideLength, sponsorTheme.thirdSponsorLogo)
    }

    private fun loadSponsorLogo(
        sponsorLogoView: ImageView, finalSideLength: Int, sponsorLogoTheme: ImageTheme?
    ) {
        // A missing logo hides its view. A present logo has its square size set before Glide loads
        // the image into it.
        if (sponsorLogoTheme != null) {
            sponsorLogoView.contentDescription = sponsorLogoTheme.altText
            val layoutParams = sponsorLogoView.layoutParams
            layoutParams.width = finalSideLength
            layoutParams.height = finalSideLength
            sponsorLogoView.layoutParams = layoutParams
            sponsorLogoView.requestLayout()
            Glide.with(sponsorLogoView).load(sponsorLogoTheme.uri).into(sponsorLogoView).clearOnDetach()
        } else {
            sponsorLogoView.visibility = View.GONE
        }
    }

    /**
     * Resumes the waiting show coroutine once the slide-in ends. The start and repeat callbacks
     * need no action.
     */
    private class ShowAnimationListener(private val continuation: Continuation<Unit>) :
        Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            continuation.resume(Unit)
        }
    }

    /**
     * Leaves the view INVISIBLE when the slide-out ends, then resumes the waiting coroutine.
     * Without that step the view would snap back after the animation.
     */
    private class HideAnimationListener(
        private val view: View, private val continuation: Continuation<Unit>
    ) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = View.INVISIBLE
            continuation.resume(Unit)
        }
    }

    @SuppressLint("CheckResult")
    private fun showSupportLink(button: Button, supportLink: SupportLink, theme: LoginTheme) {
        val textColor = theme.getAccentColor()
        button.clicks().map {
            val linkOpener = AppUtils.LinkOpener.forUrl(this@LoginV2DialogFragment.activity, supportLink.url)
                .enableFullScreen()
            linkOpener.useExternalBrowser()
            linkOpener.open()
        }.subscribe()
        supportLink.label?.apply {
            button.text = this
            button.setTextColor(textColor)
        }
        button.visibility = View.VISIBLE
    }

    private fun isSmallScreen(): Boolean {
        // Measures the window's diagonal in inches. Example: 1080×1920 px at 480 dpi gives about
        // 2203 px / 480 ≈ 4.6 in, not small; 480×800 at 240 dpi gives about 933 / 240 ≈ 3.9 in,
        // small.
        val smallScreen = (activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
            val width: Int
            val height: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and later the navigation bar and cutout insets are taken off the
                // window bounds before measuring.
                val windowMetrics = currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom
                val bounds = windowMetrics.bounds
                width = bounds.width() - insetsWidth
                height = bounds.height() - insetsHeight
            } else {
                val size = Point()
                @Suppress("DEPRECATION") defaultDisplay?.getSize(size)
                width = size.x
                height = size.y
            }
            // Without a context the density falls back to DENSITY_DEFAULT (160 dpi).
            sqrt(width.toFloat().pow(2) + height.toFloat().pow(2)) / (context?.resources?.displayMetrics?.densityDpi
                ?: DisplayMetrics.DENSITY_DEFAULT)
        }.let { it <= 4 }
        return smallScreen
    }

    /**
     * Pending only disables the button and keeps the current icon and error. Invalid shows the
     * error icon and reason. Valid clears the error, and the button is enabled only when no
     * request is in progress.
     */
    private fun updateMagicLinkButtonState(state: ValidationResult, isLoading: Boolean) {
        when (state) {
            ValidationResult.Pending -> {
                requestMagicLinkButton.isEnabled = false
            }
            is ValidationResult.Invalid -> {
                requestMagicLinkButton.isEnabled = false
                passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, errorDrawable, null)
                tilPasswordlessUsername.error = state.reason
            }
            ValidationResult.Valid -> {
                requestMagicLinkButton.isEnabled = !isLoading
                passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, validDrawable, null)
                tilPasswordlessUsername.error = null
            }
        }
    }

    private fun updateInputErrorStates(usernameState: ValidationResult, passwordState: ValidationResult, isLoading: Boolean) {
        // Login is enabled only when both fields are Valid and input is not disabled; any Pending
        // field keeps it disabled.
        loginButton.isEnabled = (usernameState == ValidationResult.Valid && passwordState == ValidationResult.Valid) && !isLoading
        when (usernameState) {
            is ValidationResult.Invalid -> {
                tilUsername.error = usernameState.reason
                usernameInput.setCompoundDrawablesRelative(null, null, errorDrawable, null)
            }
            ValidationResult.Valid -> {
                tilUsername.error = null
                usernameInput.setCompoundDrawablesRelative(null, null, validDrawable, null)
            }
            // Pending leaves the previous error text and icon in place.
            ValidationResult.Pending -> { }
        }

        when (passwordState) {
            is ValidationResult.Invalid -> {
                tilPassword.error = passwordState.reason
                passwordInput.setCompoundDrawablesRelative(null, null, errorDrawable, null)
            }
            ValidationResult.Valid -> {
                tilPassword.error = null
                passwordInput.setCompoundDrawablesRelative(null, null, validDrawable, null)
            }
            ValidationResult.Pending -> { }
        }
    }

    // Catches the redirect of the recaptcha page and sends the token along with the e-mail request.
    class LocalWebViewClient(
        private val viewModel: BaseViewModel<LoginAction, LoginViewState, LoginEffect>,
        private val email: String,
        private val isPasswordless: Boolean
    ) : WebViewClient() {
        /**
         * A navigation whose query includes a token parameter is caught: for a URL ending in
         * ?token=abc, "abc" is sent with the stored email and flag, and true stops the WebView
         * from loading it. Any other URL returns false and loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val uri = Uri.parse(url)
            return if (uri.queryParameterNames.contains("token")) {
                val tokenValue = uri.getQueryParameter("token")
                viewModel.sendIntent(LoginAction.SendPasswordlessLoginEmail(email, isPasswordless, tokenValue))

                true
            } else {
                false
            }
        }

        companion object
    }

    companion object {
        private fun TextInputLayout.readTrimmedText(): String {
            return editText?.text.toString().trim()
        }
    }
}
