/*
 * Builds a NavMenuBuilder on the io scheduler and publishes it through a BehaviorSubject, so late
 * subscribers get the latest one. The first read of navigationState starts the first build. Later
 * builds run on ModelBootstrap clears and on attendee login or logout events. initialize must run
 * first, or those events never reach this object.
 */
package navigation

import android.content.Context
import app.component.AppComponent
import app.content.ModelBootstrap
import app.beacon.BeaconComponent
import app.bus.EventBus
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.favorites.EncryptedDatabaseManager
import app.menudrawer.MenuItemViewHolderRegistry
import app.navigation.NavigationStore
import app.navigation2.NavMenuBuilder
import app.navmenu.MenuDrawerTheme
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import app.setup.AppServices
import app.sync.AttendeeSyncManager
import com.squareup.otto.Subscribe
import app.drawer.DrawerMenuMapper
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase
import com.pritelor.core.model.ProductCore
import session.SqlCipherRoleStore
import app.util.Logger

open class NavigationComponent : AppComponent, ModelBootstrap.ClearListener {

    companion object {
    }

    /**
     * Holds at most one in-flight build, because each new build clears it first.
     */
    private val disposables = CompositeDisposable()

    private val featureStore: DrawerMenuMapper by lazy { DrawerMenuMapper() }
    open val featureState: DrawerMenuMapper get() = featureStore

    private val sessionStore: MenuItemViewHolderRegistry by lazy { MenuItemViewHolderRegistry() }
    open val sessionState: MenuItemViewHolderRegistry get() = sessionStore

    /**
     * The subject never completes or errors, since build failures are only logged, so subscribers
     * stay attached across rebuilds.
     */
    private val stateSubject: BehaviorSubject<NavMenuBuilder> = BehaviorSubject.create()

    // First access starts building the navigation state before handing out the subject
    private val state: BehaviorSubject<NavMenuBuilder> by lazy {
        subscribeToNavigation()
        this.stateSubject
    }
    /**
     * Every read returns the same subject, and only the first read triggers a build.
     */
    open val navigationState: Observable<NavMenuBuilder> get() = state

    override fun initialize() {
        EventBus.register(this)
        ModelBootstrap.addListener(this)
    }

    override fun onClear() {
        subscribeToNavigation()
    }

    protected fun subscribeToNavigation() {
        // Disposing the previous build stops a slower, older result from being emitted after a
        // newer build was requested.
        disposables.clear()

        // Single.create routes exceptions thrown while building to onError, so they reach
        // logNavigationError instead of crashing.
        val disposable = Single.create<NavMenuBuilder> { emitter ->
            buildNavigationState(emitter)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { emitNavigationState(it) },
                { logNavigationError(it) }
            )

        disposables.add(disposable)
    }

    private fun buildNavigationState(emitter: SingleEmitter<NavMenuBuilder>) {
        // This becomes null when there is no database or optionalData is not an SQLiteDatabase,
        // and NavigationStore receives that null.
        val attendeePrivacy = getAppComponent2(getEventBaseApplication(), AppServices::class)
            .createLocalDataSource()
            .database
            ?.optionalData as? SQLiteDatabase

        val encryptedDb = EncryptedDatabaseManager.getInstance().getDatabase()
        val dataStoreWrapper = ProductCore.getInstance()
            .getComponent(BeaconComponent::class.java)
            .progressBarElement
        val navigationStore = NavigationStore(attendeePrivacy)
        val roleStore = SqlCipherRoleStore(encryptedDb)
        val attendeeApi = AttendeeSyncManager.getInstance()

        emitter.onSuccess(NavMenuBuilder(navigationStore, roleStore, attendeeApi, dataStoreWrapper))
    }

    private fun emitNavigationState(navMenuBuilder: NavMenuBuilder) {
        // This runs on an io thread, so subscribers receive values there unless they observe on
        // another scheduler.
        stateSubject.onNext(navMenuBuilder)
    }

    private fun logNavigationError(e: Throwable) {
        // Only the message is logged, which may be null, and the stack trace is dropped.
        Logger.error("NavigationComponent", e.message)
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeSyncManager.UserLoggedInEvent) {
        subscribeToNavigation()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeSyncManager.LogoutCompletedEvent) {
        subscribeToNavigation()
    }

    open fun createNavigator(context: Context): MenuDrawerTheme {
        return MenuDrawerTheme(context)
    }
}
