/*
 * Distinguishes two map sources, GoogleMap and CustomMap, as plain enum constants.
 */
package app.model;

public enum MapProvider {
    GoogleMap,
    CustomMap
}
