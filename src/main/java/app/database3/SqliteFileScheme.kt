/*
 * Maps database versions to files named by a decimal number plus .sqlite. The newest version is
 * the largest such number found in the folder, and the file filter picks out every file that is
 * not that version or newer.
 */
package app.database3

import app.database2.Database
import app.database2.DatabaseFileResolver
import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

internal class SqliteFileScheme : DatabaseFileResolver {
    private val pattern = Pattern.compile("^(\\d+)\\.sqlite")

    private fun isOlderVersion(versionNumber: Long, file: File): Boolean {
        val name = file.name
        val matcher = pattern.matcher(name)
        return if (matcher.matches()) {
            // Digits too long for a Long become -1, so such a file counts as older than any
            // non-negative version.
            val number = matcher.group(1)?.toLongOrNull() ?: -1L
            number < versionNumber
        } else {
            true
        }
    }

    override fun resolveVersion(folder: File): Database.DatabaseVersion? {
        val list = folder.list() ?: emptyArray()
        val number = list.fold(null) { acc: Long?, name ->
            val matcher = pattern.matcher(name)
            if (!matcher.matches()) acc
            else {
                val number = matcher.group(1)?.toLongOrNull() ?: -1L
                if (acc == null || number > acc) number
                else acc
            }
        }
        return number?.let { VersionNumber(it) }
    }

    override fun versionName(version: Database.DatabaseVersion): String =
        when(version) {
            is VersionNumber -> "${version.value}.sqlite"
            else -> ""
        }

    override fun versionFileFilter(version: Database.DatabaseVersion?): FileFilter {
        // For version 5 the filter passes 3.sqlite and notes.txt but not 5.sqlite or 7.sqlite.
        // Without a numeric version, 0 is used instead.
        val number = (version as? VersionNumber)?.value ?: 0L
        return FileFilter { file -> isOlderVersion(number, file) }
    }
}
