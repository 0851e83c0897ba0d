/*
 * Keeps one versioned database file per group, each in its own subfolder of folder, exposes the
 * open one through currentDatabase, and applies full or diff updates. Update requests pass through
 * a rendezvous channel to a single loop in the manager's scope, which answers each with a cold
 * progress flow; the update itself runs only when the caller collects that flow. applyUpdate picks
 * the target database, hands off to fullUpdate or diffUpdate, then calls cleanUp to delete stale
 * files of the group. Databases replaced as current are held weakly in previousDatabases, so
 * cleanup spares their files and removeAll can close them. Each file's entry in passwordStorage is
 * moved or deleted along with the file.
 */
package app.database2

import android.os.StatFs
import app.database.error.DatabaseError
import app.database.error.DiffDatabaseUpdateError
import app.database.error.FullDatabaseUpdateError
import app.database.error.InvalidDatabaseError
import app.database.error.NoAvailableFileSpaceError
import app.database.error.RequiredDatabaseNotFoundError
import app.database.error.WrappedDatabaseError
import app.progress.Progress
import app.progress.UNKNOWN
import app.progress.ProgressSource
import app.util.Logger
import java.io.File
import java.util.WeakHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.buffer
import okio.sink

abstract class DatabaseManager(
    private val dispatcher: CoroutineDispatcher,
    protected val folder: File,
    protected val fileNamer: DatabaseFileResolver,
    val passwordStorage: DatabaseFileHandler,
    protected val databaseFactory: DatabaseOpener,
) {

    /**
     * Null until open, or an update for the current group, sets a database; readers get it through
     * getCurrentDatabase or currentDatabaseFlow.
     */
    private val currentDatabase = MutableStateFlow<Database?>(null)
    /**
     * Used as a weak set whose keys are databases replaced as current, with values always null; an
     * entry vanishes once its database is garbage-collected, so cleanUp only spares files of
     * instances still reachable.
     */
    private val previousDatabases = WeakHashMap<Database, Nothing?>()
    /**
     * Capacity 0 makes submit suspend until the loop below takes the request.
     */
    private val updateChannel = Channel<UpdateRequest>(capacity = 0)
    private val scope = CoroutineScope(dispatcher)
    init {
        // Takes requests one at a time in arrival order but only builds each flow, so this loop
        // orders the hand-off, not the update work; the catch logs a failure and rethrows it
        // unchanged.
        scope.launch {
            for (request in updateChannel) {
                request.result.complete(
                    applyUpdate(request.update)
                    .catch { throwable ->
                        if (throwable != null) {
                            Logger.error(TAG, "Error during update: ${throwable.message}")
                            throw throwable
                        }
                    }
                )
            }
        }
    }

    /**
     * Refreshes the file-system statistics for path and compares the bytes available to the app
     * with bytes; bytes must be positive or require throws IllegalArgumentException.
     */
    protected fun hasEnoughSpace(path: File, bytes: Long): Boolean {
        require(bytes > 0) { "Need a positive number of bytes" }
        val stat = StatFs(path.path)
        stat.restat(path.absolutePath)
        return stat.availableBytes >= bytes
    }

    /**
     * Reopens only when the group differs from the current one; if createDatabase gives null, the
     * current database is replaced by null and null is returned.
     */
    fun open(group: String): Database? {
        Logger.verbose(TAG, "Open: $group")
        if (currentDatabase.value?.displayName != group) {
            setCurrentDatabase(createDatabase(group))
        }
        return currentDatabase.value
    }

    protected fun createDatabase(group: String): Database? {
        val groupFolder = File(folder, group)
        // A group whose folder yields no version gets null before its folder is created.
        val version = fileNamer.resolveVersion(groupFolder) ?: return null
        groupFolder.mkdirs()
        // Each freshly opened database goes through renameDatabase so its file name matches its
        // writable version.
        return databaseFactory.open(group, File(groupFolder,
            fileNamer.versionName(version))
        )?.let { database -> renameDatabase(database) }
    }

    /**
     * Moves a database's file to the name for its writable version and returns a fresh instance
     * opened on it, closing the given one; returns the given one unchanged when its current and
     * writable versions agree and it already sits at the default name. May return null if
     * reopening fails.
     */
    protected fun renameDatabase(database: Database): Database? {
        val version = database.writableVersion
        val groupFolder = File(folder, database.displayName)
        val defaultDatabase = File(groupFolder, fileNamer.versionName(database.currentVersion))
        val oldFile = File(database.path ?: "")

        if (database.currentVersion == version && oldFile == defaultDatabase) {
            return database
        }

        val newFile = File(groupFolder, fileNamer.versionName(version))
        // Removes any file already at the target name before the old file is moved there.
        if (newFile.exists()) {
            newFile.delete()
        }

        // Copies the old file's password entry to the new file, then drops the old entry and, if
        // different, the default file's entry so no stale entry remains.
        passwordStorage.write(newFile, passwordStorage.getPathName(oldFile))
        passwordStorage.delete(oldFile)
        if (newFile != defaultDatabase) {
            passwordStorage.delete(defaultDatabase)
        }

        oldFile.renameTo(newFile)

        val result = databaseFactory.open(database.displayName, newFile)
        Logger.verbose(TAG, "Rename: $result")
        database.closeQuietly()
        return result
    }

    /**
     * When the incoming database has the same name and version as the current one, the incoming
     * instance is closed and the current kept. Otherwise the old current database is not closed
     * but recorded in previousDatabases, which keeps its file out of cleanUp while it stays
     * reachable.
     */
    protected fun setCurrentDatabase(database: Database?) {
        val oldDatabase = currentDatabase.value
        if (
            database != null &&
            oldDatabase != null &&
            database.displayName == oldDatabase.displayName &&
            database.currentVersion == oldDatabase.currentVersion
            ) {
            database.close()
        } else {
            if (oldDatabase != null) {
                previousDatabases[oldDatabase] = null
            }
            currentDatabase.value = database
            Logger.verbose(TAG, "Set: $database")
        }
    }

    /**
     * Pairs an update with the deferred the loop completes; equality and hash use only update, so
     * the deferred plays no part.
     */
    class UpdateRequest(val update: Update) {
        val result = CompletableDeferred<Flow<Progress>>()
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateRequest) return false

            if (update != other.update) return false

            return true
        }

        override fun hashCode(): Int {
            return update.hashCode()
        }

        override fun toString(): String {
            return "UpdateRequest(update=$update)"
        }
    }

    /**
     * Suspends twice: until the loop accepts the request, then until it completes the deferred
     * with the progress flow.
     */
    suspend fun submit(update: Update): Flow<Progress> {
        val request = UpdateRequest(update)
        updateChannel.send(request)
        return request.result.await()
    }

    /**
     * Updates the current database when its name matches the update's group; otherwise opens that
     * group's database just for this update, closes it afterwards and passes keepOpen false so the
     * result is not made current. With no current database the group is always treated as new.
     * After the sub-flow finishes it emits UNKNOWN, and on success or failure it runs cleanUp for
     * the group.
     */
    protected fun applyUpdate(update: Update): Flow<Progress> = flow {
        var isNewDatabase = false
        var database = currentDatabase.value
        try {
            isNewDatabase = database?.displayName != update.group
            if (isNewDatabase) {
                database = createDatabase(update.group)
            }
            Logger.verbose(TAG, "Update: $update")
            when (update) {
                is Update.DiffUpdate -> {
                    emitAll(diffUpdate(database, update, !isNewDatabase))
                }
                is Update.FullDatabaseUpdate -> {
                    emitAll(fullUpdate(database, update, !isNewDatabase))
                }
            }
            emit(UNKNOWN)
        } catch (throwable: Throwable) {
            if (isNewDatabase) {
                database?.close()
            }
            cleanUp(update.group)
            // Callers only ever see DatabaseError or cancellation; anything else is wrapped.
            throw when (throwable) {
                is DatabaseError -> throwable
                is CancellationException -> throwable
                else -> WrappedDatabaseError(cause = throwable)
            }
        }
        if (isNewDatabase) {
            database?.close()
        }
        cleanUp(update.group)
    }

    /**
     * Runs in the manager scope's context, its dispatcher and job. Deletes the group's files that
     * the filter accepts for the resolved version, except files backing databases still in
     * previousDatabases; a password entry is removed only when its file was deleted.
     */
    protected suspend fun cleanUp(group: String) = withContext(scope.coroutineContext) {
        val groupFolder = File(folder, group)
        val version = fileNamer.resolveVersion(groupFolder)
        val allFiles = groupFolder.listFiles(fileNamer.versionFileFilter(version))?.toSet() ?: setOf()
        allFiles.minus(previousDatabases.map { entry -> entry.key.path?.let { File(it) } }.filterNotNull())
            .forEach { file ->
                if (file.delete()) {
                    passwordStorage.delete(file)
                }
            }
    }

    /**
     * Deletes whole groups other than keepGroup whose newest file is older than cutoff; empty
     * folders and plain files count with time 0, so they qualify for any positive cutoff.
     */
    suspend fun cleanUpGroups(keepGroup: String?, cutoff: Long) = withContext(scope.coroutineContext) {
        if (folder.mkdirs()) {
            /* Folder was just created, so there is nothing to clean up */
            return@withContext
        }
        val allFiles = folder.listFiles() ?: return@withContext
        val deleteGroups = allFiles
            .mapNotNull { file ->
                if (file.name != keepGroup) {
                    // Each other group is first trimmed by cleanUp, so its age is measured on the
                    // files left.
                    cleanUp(file.name)
                    val files = file.listFiles()
                    if (files.isNullOrEmpty()) {
                        file to 0L
                    } else {
                        files.maxOf { it.lastModified() }
                            .takeIf { it < cutoff }
                            ?.let { file to it }
                    }
                } else {
                    null
                }
            }
            .toMutableList()
        if (deleteGroups.isEmpty()) {
            return@withContext
        }
        // Only reachable when keepGroup is not in folder. Example: groups a modified at 100 and b
        // at 200 with cutoff Long.MAX_VALUE are both selected, sorted to b, a, and b is kept.
        if (deleteGroups.size == allFiles.size) {
            /* Keep the most recently modified group */
            deleteGroups.sortByDescending { it.second }
            deleteGroups.removeFirst()
        }
        deleteGroups.forEach { (group, _) ->
            (group.listFiles() ?: emptyArray())
                .forEach { file ->
                    if (file.delete()) {
                        passwordStorage.delete(file)
                    }
                }
            // Per-file deletion above clears password entries; deleteRecursively then removes
            // anything left, including subfolders.
            group.deleteRecursively()
        }
    }

    /**
     * first() on a StateFlow returns its current value at once, so runBlocking blocks the calling
     * thread only briefly.
     */
    fun getCurrentDatabase(): Database? {
        val database = runBlocking {
            currentDatabase.first()
        }
        Logger.verbose(TAG, "Current: $database")
        return database
    }

    /**
     * Read-only view of the state flow; collectors get the current value first, then each change.
     */
    val currentDatabaseFlow: Flow<Database?> get() = currentDatabase

    /**
     * Requires the given database at exactly requiredVersion, runs every statement in one
     * transaction while sending progress, then demands that the writable version now equals
     * newVersion. Errors inside the transaction become DiffDatabaseUpdateError, while version
     * mismatches stay RequiredDatabaseNotFoundError. The result is renamed to its new version's
     * file; with keepOpen it becomes current, otherwise a new instance is closed.
     */
    protected fun diffUpdate(database: Database?, update: Update.DiffUpdate, keepOpen: Boolean) = channelFlow {
        if (database == null || database.currentVersion != update.requiredVersion) {
            throw RequiredDatabaseNotFoundError("Required database version ${update.requiredVersion} not found")
        }
        try {
            database.transaction {
                // With 3 statements this sends 0/3, then 1/3, 2/3 and 3/3.
                var progress = Progress(0, update.statements.size.toLong())
                // The flow buffer is unlimited, so trySend does not fail for lack of room. Any
                // failure throws and is reported as DiffDatabaseUpdateError.
                trySend(progress).getOrThrow()
                update.statements.forEach { statement ->
                    database.execute(null, statement, 0, null)
                    progress = progress.copy(current = progress.current + 1L)
                    trySend(progress).getOrThrow()
                }
            }
        } catch (throwable: Throwable) {
            throw DiffDatabaseUpdateError(cause = throwable)
        }
        if (database.writableVersion != update.newVersion) {
            throw RequiredDatabaseNotFoundError("Database version was not changed with the diff update")
        }
        // renameDatabase closes database when it returns another instance, so only newDatabase is
        // used from here on.
        val newDatabase = renameDatabase(database) ?: throw DiffDatabaseUpdateError()
        if (keepOpen) {
            setCurrentDatabase(newDatabase)
        } else if (newDatabase !== database) {
            newDatabase.close()
        }
    }.buffer(Channel.UNLIMITED)

    /**
     * Rejects a newVersion lower than the open database's; equal versions pass. After a space
     * check it streams source into the new version's file while a job forwards source progress
     * into this flow, stores tag for the file in passwordStorage and opens the result. Any failure
     * in writing or opening becomes FullDatabaseUpdateError, and the finally block stops the
     * forwarder and closes writer and source on every path.
     */
    protected suspend fun fullUpdate(
        database: Database?,
        update: Update.FullDatabaseUpdate,
        keepOpen: Boolean
    ) = channelFlow {
        val oldVersion = database?.currentVersion
        if (oldVersion != null && oldVersion > update.newVersion) {
            throw RequiredDatabaseNotFoundError(
                "Current db($oldVersion) is higher then the new db(${update.newVersion})"
            )
        }

        /* Assume 100 MiB when the size is unknown */
        val size = if (update.source.total < 0) 104857600L else update.source.total
        if (!hasEnoughSpace(folder, size)) {
            /* Attempt to free some space */
            cleanUpGroups(currentDatabase.value?.displayName, Long.MAX_VALUE)

            if (!hasEnoughSpace(folder, size)) {
                throw NoAvailableFileSpaceError("Not enough free file space, need $size bytes")
            }
        }
        // Runs in the manager scope, not this flow's, so the finally block must cancel and join it
        // before the flow completes.
        val progressJob = scope.launch {
            for (progress in update.source.progress) {
                send(progress)
            }
        }
        var writer: BufferedSink? = null
        try {
            val groupFolder = File(folder, update.group)
            groupFolder.mkdirs()

            val file = File(groupFolder, fileNamer.versionName(update.newVersion))
            if (file.exists()) {
                file.delete()
            }
            val sink = file.sink().buffer()
            writer = sink
            sink.writeAll(update.source)
            sink.flush()
            passwordStorage.write(file, update.tag)

            val result = databaseFactory.open(update.group, file)
                ?: throw InvalidDatabaseError()

            if (keepOpen) {
                // If the current database has this group and version, setCurrentDatabase closes
                // result and keeps the existing instance.
                setCurrentDatabase(result)
            } else {
                result.close()
            }
        } catch (throwable: Throwable) {
            throw FullDatabaseUpdateError(message = throwable.message, cause = throwable)
        } finally {
            progressJob.cancelAndJoin()
            writer?.closeQuietly()
            update.source.closeQuietly()
        }
    }

    /**
     * Moves the current database into previousDatabases, closes every database still tracked
     * there, clears all password entries and leaves an empty folder; mkdirs returns false when the
     * folder exists, which triggers delete and recreate.
     */
    suspend fun removeAll() = withContext(scope.coroutineContext) {
        setCurrentDatabase(null)
        previousDatabases.forEach {
            it.key.closeQuietly()
        }
        passwordStorage.clear()
        folder.mkdirs() || (folder.deleteRecursively() && folder.mkdirs())
    }

    /**
     * The two update kinds applyUpdate dispatches on; group selects the subfolder and database
     * they target.
     */
    sealed class Update {
        abstract val group: String

        class FullDatabaseUpdate(
            val source: ProgressSource,
            override val group: String,
            val newVersion: Database.DatabaseVersion,
            val tag: String? = null
        ): Update() {
            /**
             * Always null; it appears only in toString.
             */
            val requiredVersion: Database.DatabaseVersion? = null

            override fun toString(): String {
                return "FullDatabase(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }

            /**
             * Equality compares source, group, newVersion and tag; hashCode below combines the
             * same fields.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is FullDatabaseUpdate) return false

                if (source != other.source) return false
                if (group != other.group) return false
                if (newVersion != other.newVersion) return false
                if (tag != other.tag) return false

                return true
            }

            override fun hashCode(): Int {
                var result = source.hashCode()
                result = 31 * result + group.hashCode()
                result = 31 * result + newVersion.hashCode()
                result = 31 * result + (tag?.hashCode() ?: 0)
                return result
            }
        }

        /**
         * Data-class equality covers statements, while the toString below leaves them out.
         */
        data class DiffUpdate(
            val statements: List<String>,
            override val group: String,
            val newVersion: Database.DatabaseVersion,
            val requiredVersion: Database.DatabaseVersion
        ): Update() {
            override fun toString(): String {
                return "Diff(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }
        }
    }

    companion object {
        private const val TAG = "DatabaseManager"
    }

}
