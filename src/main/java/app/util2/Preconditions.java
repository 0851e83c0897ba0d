/*
 * Static helper that returns its argument after Objects.requireNonNull, which throws
 * NullPointerException on null.
 */
package app.util2;

import java.util.Objects;

public class Preconditions {
	
	
	 public static <T> T checkNotNull(T obj) {
		    return Objects.requireNonNull(obj);
		  }
}
