package app.function;

/**
 * {@link ThrowingBiFunction} is functionally equivalent to {@link
 * BiFunction}, except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingBiFunction<T1, T2, R> {

  /**
   * A two-argument function that may throw checked exceptions to the caller.
   */
  R apply(T1 arg0, T2 arg1) throws Exception;

}
