/*
 * Fetches the app's local-source database as an SQLCipher SQLiteDatabase, or null when it is
 * absent or of another type.
 */
package app.attendee2

import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.setup.AppServices
import net.sqlcipher.database.SQLiteDatabase

fun getDatabase() = getEventBaseApplication().getAppComponent2(AppServices::class).createLocalSource().database?.optionalData as? SQLiteDatabase
