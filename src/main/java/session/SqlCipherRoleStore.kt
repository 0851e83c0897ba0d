package session

import android.content.ContentValues
import android.database.Cursor
import app.util.CursorUtil
import app.util.Logger
import com.pritelor.core.user.RoleTable
import io.reactivex.SingleEmitter as a0_2
import io.reactivex.BackpressureStrategy as a_2
import io.reactivex.Flowable as h_2
import io.reactivex.FlowableEmitter as i_2
import io.reactivex.Single as z_2
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Role store backed by an encrypted database; a null or closed database yields empty or false
 * results.
 */
class SqlCipherRoleStore(private val database: SQLiteDatabase?) : RoleStore {
    override fun getRoles(): h_2<Role> =
        database?.takeIf { it.isOpen }?.let {
            // Each subscription runs a fresh query; buffered backpressure holds rows until the
            // subscriber requests them.
            h_2.create<Role>({ queryRoles(this, it) }, a_2.BUFFER)
        } ?: h_2.empty()


    override fun deleteAllRoles(): z_2<Boolean> = database?.takeIf { it.isOpen }?.let {
        // Runs the delete only when subscribed, reporting the outcome as a single Boolean.
        z_2.create<Boolean> { subscriber -> runDeleteAllRoles(this, subscriber) }
    } ?: z_2.just(false)

    override fun saveRoles(roleList: List<Role>): h_2<Role> =
        database?.takeIf { it.isOpen }?.let {
            h_2.create<Role>({ insertRoles(this, roleList, it) }, a_2.BUFFER)
        } ?: h_2.empty()


    companion object {
        private const val TAG = "DefaultRoleStore"
        @Suppress("SameParameterValue")
        private fun runDeleteAllRoles(store: SqlCipherRoleStore, subscriber: a0_2<Boolean>) {
            // The result is reported even when the delete throws
            var success = false
            // Safe to assert here because callers only build the stream after checking the
            // database is open.
            with(store.database!!) {

                beginTransaction()

                try {
                    delete(RoleTable.tableName, null, null)
                    // Must run before endTransaction, otherwise the delete is rolled back.
                    setTransactionSuccessful()
                    success = true
                } catch (e: SQLException) {
                    Logger.debug(TAG, "SQLException: " + e.message)
                } finally {
                    endTransaction()
                    // Called in finally so the subscriber always gets a value, false if the delete
                    // threw.
                    subscriber.onSuccess(success)
                }
            }
        }

        private fun queryRoles(store: SqlCipherRoleStore, subscriber: i_2<Role>) {
            var cr: Cursor? = null
            try {
                val db = store.database!!
                cr = db.query(RoleTable.tableName, RoleTable.columns, null, null, null, null, null)
                while (cr.moveToNext()) {
                    // Rows lacking either column are skipped rather than emitted with nulls.
                    val id = cr.getString(RoleTable.baseVersion)
                    val name = cr.getString(RoleTable.version)

                    if (id != null && name != null) {
                        if (!subscriber.isCancelled)
                            subscriber.onNext(Role(id, name))
                    }
                }

            } catch (e: SQLiteException) {
                Logger.debug(TAG, "SQLException:  " + e.message)
            } finally {
                CursorUtil.closeQuietly(cr)
                // Completion is signalled even after a query failure, so errors surface as an
                // empty or short stream.
                subscriber.onComplete()
            }
        }


        // All rows go in one transaction; a failure rolls back every insert, though roles already
        // emitted stay emitted.
        private fun insertRoles(store: SqlCipherRoleStore, roleList: List<Role>, subscriber: i_2<Role>) = with(store.database!!) {
            beginTransaction()
            try {
                roleList.forEach {
                    ContentValues().apply {
                        put(RoleTable.idColumn, it.id)
                        put(RoleTable.nameColumn, it.name)
                    }.let {
                        // Replace overwrites an existing row with the same key instead of failing
                        // on a duplicate.
                        replace(RoleTable.tableName, null, it)
                    }

                    if(!subscriber.isCancelled)
                        subscriber.onNext(it)
                }

                setTransactionSuccessful()

            } catch (e: SQLException) {
                Logger.debug(TAG, "SQLException: " + e.message)
            } finally {
                endTransaction()
                // Completes even on failure, so subscribers cannot tell a rolled-back save from a
                // successful one.
                subscriber.onComplete()
            }
        }
    }
}
