/*
 * Keeps roles in an encrypted SQLCipher table. Each operation first checks that the database is
 * non-null and open when called, and otherwise returns an empty stream or false. The query, delete
 * or insert runs only on subscription. SQL errors are logged, and the stream or single still
 * finishes normally rather than failing. The delete and the batch insert each run in one
 * transaction, so rows are committed only if no SQLException is thrown.
 */
package session

import android.content.ContentValues
import android.database.Cursor
import app.util.CursorUtil
import app.util.Logger
import com.pritelor.core.user.RoleTable
import io.reactivex.SingleEmitter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class SqlCipherRoleStore(private val database: SQLiteDatabase?) : RoleStore {
    override fun getRoles(): Flowable<Role> =
        database?.takeIf { it.isOpen }?.let {
            // BUFFER keeps every emitted role queued when the subscriber reads slowly.
            Flowable.create<Role>({ queryRoles(this, it) }, BackpressureStrategy.BUFFER)
        } ?: Flowable.empty()


    override fun deleteAllRoles(): Single<Boolean> = database?.takeIf { it.isOpen }?.let {
        Single.create<Boolean> { subscriber -> runDeleteAllRoles(this, subscriber) }
    } ?: Single.just(false)

    override fun saveRoles(roleList: List<Role>): Flowable<Role> =
        database?.takeIf { it.isOpen }?.let {
            Flowable.create<Role>({ insertRoles(this, roleList, it) }, BackpressureStrategy.BUFFER)
        } ?: Flowable.empty()


    companion object {
        private const val TAG = "DefaultRoleStore"
        @Suppress("SameParameterValue")
        private fun runDeleteAllRoles(store: SqlCipherRoleStore, subscriber: SingleEmitter<Boolean>) {
            // The result is reported even when the delete throws
            var success = false
            with(store.database!!) {

                beginTransaction()

                try {
                    // Passing a null where clause deletes every row in the table.
                    delete(RoleTable.tableName, null, null)
                    setTransactionSuccessful()
                    // Set only after setTransactionSuccessful, so an exception leaves false and
                    // endTransaction rolls the delete back.
                    success = true
                } catch (e: SQLException) {
                    Logger.debug(TAG, "SQLException: " + e.message)
                } finally {
                    endTransaction()
                    subscriber.onSuccess(success)
                }
            }
        }

        private fun queryRoles(store: SqlCipherRoleStore, subscriber: FlowableEmitter<Role>) {
            var cr: Cursor? = null
            try {
                val db = store.database!!
                // Reads every row with no filter or ordering.
                cr = db.query(RoleTable.tableName, RoleTable.columns, null, null, null, null, null)
                while (cr.moveToNext()) {
                    val id = cr.getString(RoleTable.baseVersion)
                    val name = cr.getString(RoleTable.version)

                    // Rows with a null id or name are skipped rather than failing the stream.
                    if (id != null && name != null) {
                        // After cancellation the loop keeps reading but stops emitting.
                        if (!subscriber.isCancelled)
                            subscriber.onNext(Role(id, name))
                    }
                }

            } catch (e: SQLiteException) {
                Logger.debug(TAG, "SQLException:  " + e.message)
            } finally {
                CursorUtil.closeQuietly(cr)
                // Runs after an error too, so a failed read looks like a shorter or empty list
                // downstream.
                subscriber.onComplete()
            }
        }


        private fun insertRoles(store: SqlCipherRoleStore, roleList: List<Role>, subscriber: FlowableEmitter<Role>) = with(store.database!!) {
            beginTransaction()
            try {
                roleList.forEach {
                    ContentValues().apply {
                        put(RoleTable.idColumn, it.id)
                        put(RoleTable.nameColumn, it.name)
                    }.let {
                        // replace overwrites a row that clashes on a unique key, so saving an
                        // existing role again does not duplicate it.
                        replace(RoleTable.tableName, null, it)
                    }

                    if(!subscriber.isCancelled)
                        // Each role is emitted right after its row is written, before the
                        // transaction commits.
                        subscriber.onNext(it)
                }

                setTransactionSuccessful()

            } catch (e: SQLException) {
                Logger.debug(TAG, "SQLException: " + e.message)
            } finally {
                endTransaction()
                // Completes even when an insert threw, so the caller receives only the roles
                // emitted before the error.
                subscriber.onComplete()
            }
        }
    }
}
