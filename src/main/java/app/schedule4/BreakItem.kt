/*
 * Marker interface that declares no members beyond those Entity2 inherits.
 */
package app.schedule4

interface BreakItem : Entity2
