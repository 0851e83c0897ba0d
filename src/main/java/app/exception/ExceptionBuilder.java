/*
 * Holds a message and an optional cause until throwIfFailed is called; cancelled starts true and
 * only setMessage clears it, so setting a cause alone never throws.
 */
package app.exception;

// Throws IllegalArgumentException from throwIfFailed() once a message has been set.
public class ExceptionBuilder {
    private String message;
    private Exception cause = null;
    private boolean cancelled = true;

    /**
     * Package-private, so only code in app.exception can create one.
     */
    ExceptionBuilder() {
    }

    public void throwIfFailed() {
        if (!this.cancelled) {
            throw new IllegalArgumentException(this.message, this.cause);
        }
    }

    public ExceptionBuilder setMessage(String message) {
        this.message = message;
        this.cancelled = false;
        return this;
    }

    public ExceptionBuilder setCause(Exception cause) {
        this.cause = cause;
        return this;
    }
}
