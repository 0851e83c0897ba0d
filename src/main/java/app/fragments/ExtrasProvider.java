package app.fragments;

import java.util.Map;

/**
 * <p>Supplies extras for a section as string pairs.</p>
 *
 */
public interface ExtrasProvider {


    /**
     * @return the extras as a map of string keys to string values.
     */
    Map<? extends String, ? extends String> asMap();
}
