/*
 * Read-only settings. UrbanAirshipConfigBase derives the four location getters from its own
 * abstract ones and leaves isEnabled to its subclasses.
 */
package app.push;

/**
 * Settings of the push service: whether it is on, and how its location updates run.
 */
public interface PushConfig {
    boolean isEnabled();

    boolean isLocationEnabled();

    String getLocationAccuracy();

    float getLocationDistance();

    long getLocationInterval();
}
