package app.function;

/**
 * {@link ThrowingConsumer} is functionally equivalent to {@link Consumer},
 * except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingConsumer<T> {

  /**
   * A single-argument consumer that may throw checked exceptions to the caller.
   */
  void accept(T arg0) throws Exception;

}
