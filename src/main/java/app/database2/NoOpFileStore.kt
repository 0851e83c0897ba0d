/*
 * A DatabaseFileHandler that ignores writes, deletes and clear, and whose getPathName always
 * returns null.
 */
package app.database2

import java.io.File

object NoOpFileStore : DatabaseFileHandler {
    override fun getPathName(file: File): String? {
        return null
    }

    override fun write(file: File, content: String?) {
    }

    override fun delete(file: File) {
    }

    override fun clear() {
    }
}
