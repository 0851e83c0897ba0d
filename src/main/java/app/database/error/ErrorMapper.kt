/*
 * Turns any Throwable into a LocalizedError whose message is a localized string picked by the
 * error's type. A WrappedDatabaseError is first replaced by its cause. An existing LocalizedError
 * is returned unchanged, so mapping an error twice gives the same result. The original error is
 * kept as the result's cause.
 */
package app.database.error

import android.content.Context
import app.resources.StringIds
import app.util.ApiRequestSigner
import java.io.IOException
import java.net.SocketTimeoutException
import net.sqlcipher.SQLException

class ErrorMapper constructor(private val context: Context) {

    fun mapError(e: Throwable): LocalizedError {
        // A wrapped error is mapped by its cause
        val cause = e
            .let {
                // A wrapper with a null cause gives null here, which matches no branch below and
                // so gets the generic message.
                if (it is WrappedDatabaseError) {
                    it.cause
                } else {
                    it
                }
            }
        if (cause is LocalizedError) {
            return cause
        }
        // The first matching branch wins, so subclasses must stay above their parents:
        // InvalidVersionDatabaseUpdateError has no branch of its own and gets the update message,
        // and SocketTimeoutException, an IOException, must stay above the IOException branch.
        val message = when {
            cause is SocketTimeoutException -> context.getString(StringIds.timeout_error_msg)
            cause is SQLException -> context.getString(StringIds.sql_error_msg)
            cause is InvalidDatabaseError -> context.getString(StringIds.invalid_database_error_msg)
            cause is NoAvailableFileSpaceError -> context.getString(StringIds.no_available_file_space_error_msg)
            cause is RequiredDatabaseNotFoundError -> context.getString(StringIds.required_database_not_found_error_msg)
            cause is FullDatabaseUpdateError -> context.getString(StringIds.full_database_update_error_msg)
            cause is DiffDatabaseUpdateError -> context.getString(StringIds.diff_database_update_error_msg)
            // The status code fills the string's format argument, so a 404 response puts 404 into
            // the message.
            cause is HttpDatabaseUpdateError -> context.getString(StringIds.http_database_update_error_msg, cause.statusCode)
            cause is DatabaseUpdateError -> context.getString(StringIds.database_update_error_msg)
            cause is DatabaseError -> context.getString(StringIds.database_error_msg)
            cause is IOException -> {
                // An IO failure is reported as a network problem only when no network is
                // available.
                if (ApiRequestSigner.isNetworkAvailable()) {
                    context.getString(StringIds.generic_error_msg)
                } else {
                    context.getString(StringIds.network_error_msg)
                }
            }
            else -> context.getString(StringIds.generic_error_msg)
        }
        return LocalizedError(message, cause)
    }
}
