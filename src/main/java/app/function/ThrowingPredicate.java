package app.function;

/**
 * {@link ThrowingPredicate} is functionally equivalent to {@link Predicate},
 * except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingPredicate<T> {

  /**
   * A single-argument predicate that may throw checked exceptions to the caller.
   */
  boolean test(T arg0) throws Exception;

}
