/*
 * Deprecated HTTP request base declaring a completion callback with registration status.
 */
package app.sync;

@Deprecated
public abstract class LegacyBaseSync extends HttpRequest {
    public interface CompletionCallback {
        void onComplete(boolean success, RegistrationStatus status);
    }
}
