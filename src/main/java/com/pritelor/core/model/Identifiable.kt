/*
 * Contract for models that expose an ObjectIdentifier as id.
 */
package com.pritelor.core.model

interface Identifiable {
    val id: ObjectIdentifier
}
