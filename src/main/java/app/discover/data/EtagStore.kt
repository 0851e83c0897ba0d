/*
 * Reads, writes and deletes one etag string per sequence id; getEtag returns a non-null String.
 */
package app.discover.data

/**
 * Etags of fetched discover sequences, so that the backend can answer 304.
 */
interface EtagStore {
    fun getEtag(sequenceId: String): String
    fun saveEtag(etag: String, sequenceId: String)
    fun removeEtag(sequenceId: String)
}
