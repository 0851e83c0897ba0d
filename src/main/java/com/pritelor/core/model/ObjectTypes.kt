/*
 * Shared ObjectType constants, each a type string with no subtype; only some are public.
 */
package com.pritelor.core.model

object ObjectTypes {
    /**
     * Each is one shared instance, but data class equality still matches any ObjectType holding
     * the same strings.
     */
    val session = ObjectType("session")
    private val attendee = ObjectType("attendee")
    private val venue = ObjectType("venue")
    private val entity = ObjectType("entity")
    val sessionCategory = ObjectType("session_category")
    private val attendeeCategory = ObjectType("attendee_category")
    val venueCategory = ObjectType("venue_category")
    private val entityCategory = ObjectType("entity_category")
    val privateSession = ObjectType("private_session")
    val lockedSession = ObjectType("locked_session")
}
