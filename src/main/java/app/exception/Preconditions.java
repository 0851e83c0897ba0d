/*
 * A static checker for sign-in setup values. It collects a failure message, and a cause where
 * there is one, in an ExceptionBuilder, then asks the builder to throw.
 */
package app.exception;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Argument checks of the sign-in setup: a failed check throws IllegalArgumentException.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** The issuer must be a non-empty, absolute URL: the key URL is built from it. */
    public static void checkIssuer(String issuer) {
        ExceptionBuilder builder = new ExceptionBuilder();
        if (issuer == null || issuer.isEmpty()) {
            builder.setMessage("Issuer cannot be empty");
        } else {
            try {
                // A text with no scheme, such as a bare path, parses as a URI but is not absolute,
                // so it fails the check.
                if (!new URI(issuer).isAbsolute()) {
                    builder.setMessage("Issuer must be an absolute URL: " + issuer);
                }
            } catch (URISyntaxException e) {
                builder.setMessage("Issuer is not a valid URL: " + issuer).setCause(e);
            }
        }
        builder.throwIfFailed();
    }
}
