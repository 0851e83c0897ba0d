/*
 * Role identifier paired with its display name; equality compares both.
 */
package session

data class Role(val id:String, val name:String)
