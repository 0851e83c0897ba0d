package app.function;

/**
 * {@link ThrowingFunction} is functionally equivalent to {@link Function},
 * except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingFunction<T, R> {

  /**
   * A single-argument function that may throw checked exceptions to the caller.
   */
  R apply(T arg0) throws Exception;

}
