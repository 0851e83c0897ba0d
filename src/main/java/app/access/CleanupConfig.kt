/*
 * Holds the count and age limits for removing stored databases.
 */
package app.access

import java.time.Duration

interface CleanupConfig {

    val maxCount: Long

    val maxAge: Duration
}
