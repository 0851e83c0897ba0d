package holder;

import e6.k_2;

import k5.v_2;

/**
 * ValueHolder holds a single value.
 *
 * @param <T> the type of the value
 */
public class ValueHolder<T> implements v_2<T> {
  /**
   * Set once in the constructor; get() hands back this same instance.
   */
  protected final T value;

  /**
   * Creates a new holder with the specified value.
   *
   * @param value the held value
   */
  public ValueHolder(T value) {
    this.value = k_2.d(value);
  }

  /** {@inheritDoc} */
  @Override
  public final int a() {
    // Always 1 for every holder.
    return 1;
  }

  /** {@inheritDoc} */
  @Override
  public Class<T> d() {
    // Unchecked cast: getClass() gives the runtime class, which may be a subclass of T.
    return (Class<T>) value.getClass();
  }

  /** {@inheritDoc} */
  @Override
  public final T get() {
    return value;
  }

  /** {@inheritDoc} */
  @Override
  public void c() {
    // does nothing
  }
}
