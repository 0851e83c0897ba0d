/*
 * Extends ProductCore with proxy-specific wiring: it adds its own modules and a deferred
 * recommendations API module during registration. Its factory overrides choose concrete
 * implementations from AuthSourceHelper state or AppConfig flags and hand back to the superclass
 * when no condition matches.
 */
package com.pritelor.proxy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.model.ProductCore
import app.config.AppConfig
import app.contactme4.ContactMeFeature
import app.contactme.ContactMeService
import app.content.Meeting
import app.favs.api.ProxyFavoriteSyncApi
import analytics.EventItemView
import app.adapter.Presenter
import app.meetings.MeetingItemView
import app.meetings.MeetingRequestFactory
import recommendations2.RecommendationsModule
import app.meetings2.PersonalTimeFactory
import app.proxy.recommendations.ProxyApiModule
import app.registration.RegistrationModule
import registration.RegistrationRepository
import proxy.auth.AuthSourceHelper
import proxy.auth.ProxyAttendeeApi
import recommendation.app.RecommendationsComponent
import app.sync.AttendeeSyncManager
import app.okta.CustomOktaAttendeeApi
import app.sync.FavoriteSyncApi

open class ProxyApplication protected constructor(context: Context) : ProductCore(context) {

    override fun registerProviders() {
        super.registerProviders()

        registerDeferredModule(RecommendationsComponent::class.java, ProxyApiModule())
    }

    /**
     * Always reports an empty environment name.
     */
    override fun getEnvironment(): String {
        return ""
    }

    override fun registerDefaultModules() {
        super.registerDefaultModules()
        // ProxyConfig receives this application as its ProductCore, which it hands to
        // RecommendationFeature.
        registerModule(ProxyConfig(appContext, this))
        registerModule(RecommendationsModule(appContext, this))
        // The modules receive factory lambdas, so ContactMeService and RegistrationRepository are
        // not built during registration.
        registerModule(ContactMeFeature(appContext, this) { ContactMeService() })
        registerModule(RegistrationModule(appContext, this) { RegistrationRepository() })
    }

    override fun createStore(): AttendeeSyncManager {
        // Proxy auth is checked first, so it wins even when the auth source is "okta".
        return if (sessionState.isProxyAuth()) {
            ProxyAttendeeApi()
        } else if (sessionState.getAuthSource() == "okta") {
            // Browser sign-in through the identity provider of the oauth settings.
            CustomOktaAttendeeApi(appContext)
        } else {
            super.createStore()
        }
    }

    override fun createSyncer(meeting: Meeting, activity: FragmentActivity): EventItemView {
        return if (featureFlags.isMeetingViewEnabled()) {
            MeetingItemView(meeting, activity)
        } else {
            super.createSyncer(meeting, activity)
        }
    }

    override fun createTracker(): Presenter? {
        // The first true flag wins: with both meeting requests and personal time enabled,
        // MeetingRequestFactory is returned.
        return when {
            featureFlags.isMeetingRequestsEnabled() -> MeetingRequestFactory()
            featureFlags.isPersonalTimeEnabled() -> PersonalTimeFactory()
            else -> {
                super.createTracker()
            }
        }
    }

    override fun createFilter(): FavoriteSyncApi {
        return if (featureFlags.isFavoriteSyncEnabled()) {
            ProxyFavoriteSyncApi()
        } else {
            super.createFilter()
        }
    }

    /**
     * Always reports an empty variant name.
     */
    override fun getVariant(): String {
        return ""
    }

    /**
     * Open so subclasses can supply other flag and auth-state sources for the factory overrides
     * above.
     */
    open val featureFlags = AppConfig()
    open val sessionState = AuthSourceHelper()
}
