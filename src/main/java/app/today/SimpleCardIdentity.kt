/*
 * Singleton used as the simple card's id, so it stays equal across list updates.
 */
package app.today

object SimpleCardIdentity
