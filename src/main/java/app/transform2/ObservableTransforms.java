/*
 * Static shortcuts that forward combine and wrap calls unchanged to Transforms.
 */
package app.transform2;

import app.providers.Provider;

public final class ObservableTransforms extends BaseTransforms {

  public static Lazy combine(Source a, Provider b) {
    return Transforms.combine(a, b);
  }

  public static Lazy wrap(Provider p) {
    return Transforms.wrap(p);
  }

}
