/*
 * Top-level window size constant for the sqlite package, set to 20.
 */
package sqlite

val windowSize = 20
