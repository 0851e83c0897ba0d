package app.function;

/**
 * {@link ThrowingBooleanSupplier} represents a supplier that returns a checked
 * boolean result.
 */
public interface ThrowingBooleanSupplier {

  /**
   * A boolean supplier that may throw checked exceptions to the caller.
   */
  boolean getAsBoolean() throws Exception;

}
