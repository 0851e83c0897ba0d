/*
 * Puts a DiskLruCache behind the Cache interface. Every name passes through key() before it
 * reaches the underlying cache, and the snapshots and editors that come back are wrapped so
 * callers only see Cache types. Each entry exposes two sources: index 0 as metadata and index 1 as
 * data.
 */
package storage.diskcache

import kotlinx.coroutines.k0_2
import m00.f_2
import m00.i_2
import m00.y_2

class DiskCache(
    val maxSize: Long,
    val fileSystem: y_2,
    override val directory: i_2,
    scope: k0_2,
) : Cache {

    private val cache = DiskLruCache(
        directory,
        fileSystem,
        scope,
        maxSize,
        1,
        2,
    )

    private fun key(name: String): String {
        return f_2.y.d(name).M().x()
    }

    override fun get(name: String): Cache.Snapshot? {
        // A missing entry gives null, not an empty snapshot.
        val snapshot = cache.get(key(name)) ?: return null
        return SnapshotImpl(snapshot)
    }

    override fun edit(name: String): Cache.Editor? {
        val editor = cache.edit(key(name)) ?: return null
        return EditorImpl(editor)
    }


    private class SnapshotImpl(private val snapshot: DiskLruCache.Snapshot) : Cache.Snapshot {
        override fun openEditor(): EditorImpl? {
            return snapshot.edit()?.let(::EditorImpl)
        }
        override fun close() {
            snapshot.close()
        }

        /**
         * Index 1 is data and index 0 is metadata here and in EditorImpl, so both mappings must
         * change together.
         */
        override fun getData(): y_2 = snapshot.getSource(1)
        override fun getMetadata(): y_2 = snapshot.getSource(0)
    }

    private class EditorImpl(private val entry: DiskLruCache.Editor) : Cache.Editor {
        override fun abort() {
            entry.abort()
        }

        override fun newSnapshot(): SnapshotImpl? {
            return entry.newSnapshot()?.let(::SnapshotImpl)
        }

        override fun getData(): y_2 = entry.getSource(1)
        override fun getMetadata(): y_2 = entry.getSource(0)
    }

    companion object
}
