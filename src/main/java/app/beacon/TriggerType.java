package app.beacon;

/**
 * Trigger type of a beacon Action
 *
 */
public enum TriggerType {
    ARRIVAL,//value 0
    DWELL,//value 1
    DEPARTURE//value 2
}
