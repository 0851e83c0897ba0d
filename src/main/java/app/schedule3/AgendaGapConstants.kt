/*
 * Shared ObjectType value for agenda gap entries.
 */
package app.schedule3

import com.pritelor.core.model.ObjectType

val GAP = ObjectType("agenda_gap")
