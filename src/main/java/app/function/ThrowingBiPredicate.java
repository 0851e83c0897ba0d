package app.function;

/**
 * {@link ThrowingBiPredicate} is functionally equivalent to {@link
 * BiPredicate}, except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingBiPredicate<T1, T2> {

  /**
   * A two-argument predicate that may throw checked exceptions to the caller.
   */
  boolean test(T1 arg0, T2 arg1) throws Exception;

}
