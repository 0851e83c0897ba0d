/*
 * Contract for naming, writing, deleting and clearing database files.
 */
package app.database2

import java.io.File

interface DatabaseFileHandler {
    fun getPathName(file: File): String?
    fun write(file: File, content: String?)
    fun delete(file: File)
    fun clear()
}
