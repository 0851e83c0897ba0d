package app.sync;

/**
 * Registration states; NONE is the default in IconState.
 */
public enum RegistrationStatus
{
    NONE,
    REGISTERED,
    UNREGISTERED,
    PENDING
}
