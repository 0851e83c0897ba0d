/*
 * Maps database versions to names, files back to versions, and builds version file filters.
 */
package app.database2

import java.io.File
import java.io.FileFilter

interface DatabaseFileResolver {
    fun versionName(version: Database.DatabaseVersion): String
    fun resolveVersion(file: File): Database.DatabaseVersion?
    fun versionFileFilter(name: Database.DatabaseVersion?): FileFilter
}
