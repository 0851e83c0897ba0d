/*
 * Registers the survey feature under a fixed path, shows the survey tabs fragment and hands out
 * one lazily built repository as the survey source, the same instance on every read.
 */
package elvafen

import surveys.SurveysComponent
import survey5.WebSurveySource

/**
 * Top level module for surveys.
 */
open class ProxyWebSurveysModule : SurveysComponent {

    override val path: String
        get() = "/proxy_surveys"

    /**
     * A new fragment instance is built on every call.
     */
    override fun createFragment(): androidx.fragment.app.Fragment = surveys.WebSurveysTabsFragment()

    /**
     * Lazily created Proxy web survey repository.
     */
    protected open val repository: ProxyWebSurveyRepository by lazy {
        ProxyWebSurveyRepository()
    }

    /**
     * Get the survey repository.
     *
     * @return the repository
     */
    override val surveyRepository: WebSurveySource
        get() = repository

    /**
     * Nothing is cleared, so an already created repository and its unread count survive a reset.
     */
    override fun onReset() {
        // NOOP
    }
}
