package app.listitem

/**
 * A failed event list refresh that carried no error of its own.
 */
class ListLoadException(message: String?) : Exception(message)
