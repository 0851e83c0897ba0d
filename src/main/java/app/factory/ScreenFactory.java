/*
 * Implements the provider factory by passing each source entity straight to the static
 * Factory.create method and returning its result.
 */
package app.factory;

import app.provider.DatabaseProvider;
import app.provider.Entity2;

/**
 * Creates providers through {@link Factory}.
 */
public class ScreenFactory implements DatabaseProvider.Factory {

    @Override
    public DatabaseProvider create(Entity2 source) {
        return Factory.create(source);
    }

}
