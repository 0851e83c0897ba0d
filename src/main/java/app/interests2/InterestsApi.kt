/*
 * Declares a suspending call that sends one interest and reports success.
 */
package app.interests2

interface InterestsApi {

    suspend fun updateInterest(interest: Interest) : Boolean
}
