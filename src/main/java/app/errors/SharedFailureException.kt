/*
 * Single shared exception instance with no message or cause.
 */
package app.errors

object SharedFailureException : java.lang.Exception()
