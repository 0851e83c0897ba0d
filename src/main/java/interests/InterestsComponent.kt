/*
 * Wires the interests feature's objects together lazily. A remote API and a legacy source built on
 * two shared database streams feed a repository. That repository feeds a use case that also gets
 * the sync checker and an event tracker from the product. Each member is created on first access,
 * then reused, and each is open so a subclass can replace it. The feature object receives this
 * component itself rather than single members.
 */
package interests

import android.content.Context
import app.session2.ScreenView as AnalyticsComponent
import app.component.AppComponent
import eventmodule.EventComponent
import app.extensions.get
import app.favorites.FavoriteStore
import app.fenrinia.FavoriteSyncChecker
import app.interests.InterestMessages
import app.interests2.InterestsApi
import app.interests2.InterestsRepository
import app.interests2.InterestsSource
import app.interests2.LegacyInterestsSource
import app.interests2.RemoteInterestsApi
import app.interests2.DatabaseObservable
import app.interests2.AttendeeLogoutObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.task.TaskRunner
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import interests.usecase.InterestsUseCase
import interests2.InterestsFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase

/**
 * The base component that creates the repository and interactor.
 *
 * @property context A Context.
 * @property product The active [ProductCore].
 */
open class InterestsComponent internal constructor(
    private val context: Context,
    private val product: ProductCore
) : AppComponent {

    open val cache: FavoriteSyncChecker by lazy { FavoriteSyncChecker() }

    open val store: InterestMessages by lazy { PlaceholderStore() }

    open val settings: InterestsApi by lazy {
        RemoteInterestsApi()
    }

    open val repository: InterestsSource by lazy {

        // Maps each logout-observable value to its database on an IO thread. replay(1) with
        // refCount shares one upstream subscription and hands the last database to late
        // subscribers. It drops the subscription once no subscriber remains.
        val userDatabase: Observable<SQLiteDatabase> = AttendeeLogoutObservable()
            .subscribeOn(Schedulers.io())
            .map { it.database }
            .replay(1)
            .refCount()

        // Same sharing for the schedule database, which is emitted as-is.
        val scheduleDatabase: Observable<SQLiteDatabase> = DatabaseObservable()
            .subscribeOn(Schedulers.io())
            .replay(1)
            .refCount()

        LegacyInterestsSource(
            context = context,
            favoriteConfig = FavoriteStore::getInstance,
            favoriteManager = { TaskRunner() },
            appInfoProvider = product[AppInfoProvider::class],
            userDatabase = userDatabase,
            scheduleDatabase = scheduleDatabase
        )
    }

    /**
     * Needs EventComponent from the product on first access; its scope runs on the Default
     * dispatcher with a SupervisorJob, so one failing child coroutine does not cancel the others.
     */
    internal open val interactor: InterestsRepository by lazy {
        InterestsRepository(
            interestsApi = settings,
            interestsSource = repository,
            coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
            eventBus = product[EventComponent::class].eventApi
        )
    }

    internal open val analytics: InterestsUseCase by lazy {
        InterestsUseCase(
            sync = cache,
            interests = interactor,
            analytics = product[AnalyticsComponent::class].eventTracker
        )
    }

    internal open val actions: InterestsFeature by lazy { InterestsFeature(context, this) }

    override fun dispose() {
        /* no-op */
    }

    /**
     * Adds no members of its own; store returns it unless a subclass overrides store.
     */
    private class PlaceholderStore : InterestMessages
}
