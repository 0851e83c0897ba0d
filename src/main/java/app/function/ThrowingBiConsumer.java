package app.function;

/**
 * {@link ThrowingBiConsumer} is functionally equivalent to {@link BiConsumer},
 * except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingBiConsumer<T1, T2> {

  /**
   * A two-argument consumer whose body is allowed to throw checked exceptions.
   */
  void accept(T1 arg0, T2 arg1) throws Exception;

}
