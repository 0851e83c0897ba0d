package app.session

import app.adapter.Attachable
import app.extensions.getAppComponent2
import app.storage.LocalDataSource
import com.pritelor.core.model.ProductCore
import data.catalog.EventRepository
import data.model.SessionStatus
import data.session.SessionStatusStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.e1_2
import kotlinx.coroutines.f2_2
import net.sqlcipher.database.SQLiteDatabase
import sessionstatus.DefaultSessionStatusRepository
import sessionstatus.SessionStatusProvider
import sessionstatus.SessionStatusRepository
import sessionstatus.ValueProvider

/**
 * Wires session status storage, refresh and the repository handed to other components.
 */
internal class SessionComponent(
    product: ProductCore
) : SessionComponentApi, Attachable {

    override var sessionStatus: SessionStatus? = null
        private set

    /**
     * Looked up on each read; yields null when the local store has no database or it is not an
     * SQLCipher database.
     */
    private val databaseProvider: ValueProvider<SQLiteDatabase?> = SessionStatusStore {
        product.getAppComponent2(LocalDataSource::class)
            .service
            .database
            ?.optionalData as? SQLiteDatabase
    }

    /**
     * The scope uses a supervisor-style job, so one failed child does not cancel the others.
     */
    private val sessionStatusRepository: SessionStatusRepository = DefaultSessionStatusRepository(
        product = product,
        databaseProvider = databaseProvider,
        scope = CoroutineScope(e1_2.b() + f2_2.b(null, 1, null))
    )

    private val statusUpdater: SessionStatusUpdater = SessionStatusUpdater(
        repository = sessionStatusRepository
    )

    override val syncRepository: EventRepository = SessionStatusProvider(
        repository = sessionStatusRepository,
        config = SessionConfig()
    )

    /**
     * Triggers a final status update before the base shutdown runs.
     */
    override fun shutdown() {
        statusUpdater.refresh()
        super.shutdown()
    }
}
