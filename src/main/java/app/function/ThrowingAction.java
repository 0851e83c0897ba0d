package app.function;

/**
 * {@link ThrowingAction} is functionally equivalent to {@link Runnable},
 * except that it allows for checked exceptions to be thrown.
 */
public interface ThrowingAction {

  /**
   * Lets lambdas that throw checked exceptions be used where a Runnable-like action is expected.
   */
  void run() throws Exception;

}
