/*
 * Builds and holds the registration feature's dependencies: a shared repository, a data source
 * over the user and schedule databases, formatters, and per-call factories for use cases. The
 * remote service comes from a provider that setRegistrationServiceProvider must set once, before
 * anything touches the repository. The lazy repository reads registrationService when it is first
 * built. Subclasses can override the open factory methods to swap in other data sources, messages
 * or strings.
 */
package app.registration

import android.content.Context
import features.AccountProvider
import app.component.AppComponent
import app.config2.AppConfig
import app.datastore.AttendeeLogoutObservable
import app.datastore.DatabaseObservable
import app.datastore.SurveyStore
import app.datastore.UserDataRegistrationSource
import app.datetime.DefaultDateTimeFormatter
import datetime.DateTimeTransformer
import app.dialog.strings.RegistrationDialogStrings
import app.dialog.strings.RegistrationSemantics
import app.extensions.getAppComponent
import app.extensions.getEventBaseApplication
import app.favorites.EncryptedDatabaseManager
import app.provider.ServiceProvider
import app.pushtags.RegPushTagListener
import app.registration2.RegistrationFeature
import registration2.RemoteRegistrationSource
import app.registration3.RegistrationMessages
import registration3.RegistrationUseCase
import app.sync.AttendeeSyncManager
import registration.takeover.ConflictMessageFormatter
import registration.data.OverlapFinder
import registration.data.RegistrationRepository
import com.pritelor.registration.feature.data.local.RegistrationTable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase

open class RegistrationComponent(private val context: Context) : AppComponent {
    private var registrationServiceProvider: (() -> RemoteRegistrationSource)? = null

    /**
     * Built once on first access; the IO scope with a SupervisorJob keeps one failed child
     * coroutine from cancelling the others.
     */
    private val registrationRepository: RegistrationRepository by lazy {
        RegistrationRepository(
            registrationService,
            createRegistrationDataSource(),
            CoroutineScope(Dispatchers.IO + SupervisorJob())
        )
    }

    /**
     * Null when the AccountProvider component has no feature flags; otherwise creating it also
     * builds the repository.
     */
    private val scheduleComponent: RegPushTagListener? by lazy {
        getAppComponent(getEventBaseApplication(), AccountProvider::class).featureFlags?.let {
            RegPushTagListener(
                    registrationRepository, it
            )
        }
    }

    private val dateFormatter: DefaultDateTimeFormatter by lazy {
        // Falls back to UTC when no default timezone is configured.
        val timeZone = (AppConfig.getDefaultTimezone() ?: "UTC")
        DefaultDateTimeFormatter(context, timeZone)
    }
    private val dateTransformer: DateTimeTransformer by lazy {
        val component: ServiceProvider = getEventBaseApplication().getComponent(ServiceProvider::class.java)
        component.planner.createTransformer()
    }

    private val conflictFormatter: ConflictMessageFormatter by lazy {
        ConflictMessageFormatter(dateFormatter, dateTransformer)
    }

    /**
     * Throws IllegalArgumentException until a provider is set, and invokes the provider again on
     * every read.
     */
    open val registrationService: RemoteRegistrationSource
        get() {
            require(registrationServiceProvider != null) { "A RegistrationService provider has not been setup!" }
            return registrationServiceProvider!!.invoke()
        }

    /**
     * Each call makes new messages and strings objects but shares the single repository.
     */
    open fun createSyncManager(): RegistrationUseCase {
        return RegistrationUseCase(
                getRegistrationRepositoryInstance(), { AttendeeSyncManager.getInstance().hasSyncToken() }, createRepository(), createAnalytics(), createTimeProvider()
        )
    }

    /**
     * replay(1).refCount() shares one upstream subscription per database among subscribers and
     * hands the last database to late ones. Once all unsubscribe, the next subscriber starts the
     * upstream again.
     */
    open fun createRegistrationDataSource(): SurveyStore {
        val userDatabase: Observable<SQLiteDatabase> = AttendeeLogoutObservable()
                .subscribeOn(Schedulers.io())
                .map { databaseManager -> openRegistrationDatabase(databaseManager) }
                .replay(1)
                .refCount()
        val scheduleDatabase: Observable<SQLiteDatabase> = DatabaseObservable()
                .subscribeOn(Schedulers.io())
                .replay(1)
                .refCount()
        return UserDataRegistrationSource(userDatabase, scheduleDatabase)
    }

    /**
     * The table is registered before the database is handed out, for each manager the logout
     * observable emits.
     */
    private fun openRegistrationDatabase(it: EncryptedDatabaseManager): SQLiteDatabase {
        it.registerTable(RegistrationTable)
        return it.database
    }

    /**
     * A second call throws IllegalArgumentException, so the provider cannot be replaced.
     */
    fun setRegistrationServiceProvider(provider: () -> RemoteRegistrationSource) {
        require(registrationServiceProvider == null) { "RegistrationService provider has already been set!" }
        registrationServiceProvider = provider
    }

    open fun createRepository(): OverlapFinder {
        return OverlapFinder(getRegistrationRepositoryInstance(),
                createAnalytics(), createTimeProvider())
    }

    /**
     * Exposes the same lazily built ConflictMessageFormatter on every read.
     */
    val syncCoordinator: ConflictMessageFormatter
        get() {
            return conflictFormatter
        }

    open fun getRegistrationRepositoryInstance(): RegistrationRepository {
        return registrationRepository
    }

    override fun dispose() {}

    internal fun getScheduleComponent(): RegPushTagListener? {
        return scheduleComponent
    }

    open fun createAnalytics(): RegistrationMessages {
        return DefaultRegistrationInfo()
    }

    open fun createNotifications(): RegistrationFeature {
        return RegistrationFeature(context, this)
    }

    open fun createTimeProvider(): RegistrationSemantics {
        return RegistrationDialogStrings()
    }
}
