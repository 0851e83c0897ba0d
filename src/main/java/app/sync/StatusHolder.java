package app.sync;

/**
 * Mutable wrapper so callers can share and replace one RegistrationStatus.
 */
public class StatusHolder
{

    public RegistrationStatus status;

    public StatusHolder(RegistrationStatus status)
    {
        this.status = status;
    }
}
