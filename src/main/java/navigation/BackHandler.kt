/*
 * A single method; returning false leaves the back press to the caller.
 */
package navigation

/**
 * A screen that handles back itself: NavActivity asks it first, and it returns true when it did.
 */
interface BackHandler {
    fun onBackPressed(): Boolean
}
