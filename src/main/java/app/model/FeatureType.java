/*
 * Names two feature kinds, messages and polls, as lowercase enum constants.
 */
package app.model;

public enum FeatureType {
    messages,
    polls
}
