/*
 * Singleton used as the link card's id, so it stays equal across list updates.
 */
package app.today

object LinkCardIdentity
