/*
 * Wires up session-status handling for a product. A local source reaches the app's SQLCipher
 * database through a lambda, a repository runs on an IO coroutine scope, an updater wraps that
 * repository, and a SessionStatusProvider over the same repository is exposed as syncRepository.
 * sessionStatus starts as a ProxySessionStatusService and can be reassigned only inside this
 * class.
 */
package app.session

import app.adapter.Attachable
import app.extensions.getAppComponent2
import app.setup.AppServices
import com.pritelor.core.model.ProductCore
import data.catalog.EventRepository
import sessionstatus.SessionStatusService
import data.session.SessionStatusStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase
import sessionstatus.DefaultSessionStatusRepository
import sessionstatus.SessionStatusProvider
import sessionstatus.ProxySessionStatusService
import sessionstatus.SessionStatusRepository
import sessionstatus.SessionStatusLocalSource

internal class SessionComponent(
    product: ProductCore
) : SessionComponentApi, Attachable {

    override var sessionStatus: SessionStatusService? = ProxySessionStatusService()
        private set

    /**
     * The lambda yields null when the database or its optionalData is missing, or when the data is
     * not an SQLiteDatabase.
     */
    private val databaseProvider: SessionStatusLocalSource = SessionStatusStore {
        product.getAppComponent2(AppServices::class)
            .createLocalDataSource()
            .database
            ?.optionalData as? SQLiteDatabase
    }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other coroutines in this
     * scope.
     */
    private val sessionStatusRepository: SessionStatusRepository = DefaultSessionStatusRepository(
        product = product,
        localSource = databaseProvider,
        coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    private val statusUpdater: SessionStatusUpdater = SessionStatusUpdater(
        repository = sessionStatusRepository
    )

    override val syncRepository: EventRepository = SessionStatusProvider(
        sessionStatusRepository = sessionStatusRepository,
        config = SessionConfig()
    )

    /**
     * Asks the repository to update session statuses before the base dispose runs.
     */
    override fun dispose() {
        statusUpdater.refresh()
        super.dispose()
    }
}
