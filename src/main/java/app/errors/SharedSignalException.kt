/*
 * Single shared exception instance with no message or cause.
 */
package app.errors

object SharedSignalException : java.lang.Exception()
