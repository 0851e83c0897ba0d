/*
 * Declares a cancel operation that may throw a checked exception.
 */
package app.function;

public interface ThrowingCancellable {

  void cancel() throws Exception;

}
