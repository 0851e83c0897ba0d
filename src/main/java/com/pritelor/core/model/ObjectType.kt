/*
 * Type name with an optional subtype; data equality compares both fields.
 */
package com.pritelor.core.model

data class ObjectType(val type: String, val subtype: String? = null)
