/*
 * Exercises SqliteFileScheme on real files in a JUnit temporary folder that the rule creates for
 * each test and deletes afterwards. resolveVersion reads a group folder, versionName maps a number
 * back to its file name, and versionFileFilter, given the current version, selects the files the
 * cleanup may delete.
 */
package app.database3

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/**
 * The file rules the event database manager rests on: the newest "<n>.sqlite" is the current
 * version, and cleanup picks older versions and stray files, never the current one.
 */
class SqliteFileSchemeTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val scheme = SqliteFileScheme()

    @Test
    fun theHighestNumberedDatabaseIsTheCurrentVersion() {
        val group = folder.newFolder("seedconf")
        // An empty folder has no version, so the result is null.
        assertNull(scheme.resolveVersion(group))
        // Only files named exactly <n>.sqlite count, compared as numbers: 10 beats 2, though "10"
        // sorts before "2" as text.
        listOf("2.sqlite", "10.sqlite", "10.sqlite-journal", "notes.txt").forEach { File(group, it).writeText("") }
        assertEquals(VersionNumber(10), scheme.resolveVersion(group))
        assertEquals("10.sqlite", scheme.versionName(VersionNumber(10)))
    }

    @Test
    fun cleanupSelectsOlderVersionsAndStrayFilesOnly() {
        val group = folder.newFolder("seedconf")
        listOf("2.sqlite", "10.sqlite", "11.sqlite", "10.sqlite-journal").forEach { File(group, it).writeText("") }
        val selected = group.listFiles(scheme.versionFileFilter(VersionNumber(10)))!!.map { it.name }.sorted()
        // With 10 current, both 10.sqlite and the newer 11.sqlite stay; only the lower version and
        // the journal are picked.
        assertEquals(listOf("10.sqlite-journal", "2.sqlite"), selected)
    }
}
