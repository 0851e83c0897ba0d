/*
 * Maps attendee database versions to files in a folder named by millisecond timestamp followed by
 * .sqlite. resolveVersion scans the folder for the newest such file. versionFileFilter matches
 * files older than a given version, and also any file not named in that form.
 */
package app.attendee2

import app.database2.Database
import app.database2.DatabaseFileResolver
import java.io.File
import java.io.FileFilter
import java.util.Date
import java.util.regex.Pattern

class AttendeeVersionFinder : DatabaseFileResolver {

    private val filenamePattern = Pattern.compile("^(\\d+)\\.sqlite")

    private fun isOutdatedFile(currentVersion: Date, file: File): Boolean {
        val filename = file.name

        val matcher = filenamePattern.matcher(filename)

        return if (matcher.matches()) {
            // Digits that overflow a Long fall back to -1 ms, which is before epoch, so the file
            // counts as outdated against any version at or after epoch.
            val fileVersion = Date(matcher.group(1)?.toLongOrNull() ?: -1)

            fileVersion < currentVersion
        } else {
            true
        }
    }

    override fun resolveVersion(folder: File): Database.DatabaseVersion? {
        var biggest: Date? = null

        // A folder that cannot be listed gives null here, which yields no version.
        for (filename in folder.list() ?: emptyArray<String>()) {
            val matcher = filenamePattern.matcher(filename)

            if (matcher.matches()) {
                val time = matcher.group(1)?.toLongOrNull() ?: continue
                val version = Date(time)

                if (biggest == null || version > biggest) {
                    biggest = version
                }
            }
        }

        return biggest?.let(::AttendeeVersion)
    }

    override fun versionName(version: Database.DatabaseVersion): String {
        return when (version) {
            is AttendeeVersion -> "${version.value.time}.sqlite"
            else -> ""
        }
    }

    override fun versionFileFilter(version: Database.DatabaseVersion?): FileFilter {
        // Without an AttendeeVersion the cut-off is epoch. Then a file like 1700000000000.sqlite
        // is kept and only names outside the pattern are matched.
        val databaseVersionTime = (version as? AttendeeVersion)?.value ?: Date(0L)

        return FileFilter {
            isOutdatedFile(databaseVersionTime, it)
        }
    }
}
