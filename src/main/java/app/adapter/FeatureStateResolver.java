/*
 * Maps an access entry's effect string to a VisibilityState. Subclasses supply checkFlag, and
 * getState passes its answer to resolveState, which picks one of two tables.
 */
package app.adapter;

import analytics.EventAccessEntry;
import app.model.VisibilityState;

public abstract class FeatureStateResolver {


    /**
     * The result starts as enabled. With checkFlag true, only "disabled" changes it, to disabled.
     * With false, "enabled" gives disabled and "visible" gives invisible. Any other string,
     * including null, keeps enabled.
     */
    protected VisibilityState resolveState(EventAccessEntry eventAccess, boolean checkFlag) {
        VisibilityState result = VisibilityState.enabled;
        String state = eventAccess.getAccessEffect();
        if (checkFlag) {
            if ("enabled".equals(state)) {
                // use default
            } else if ("disabled".equals(state)) {
                result = VisibilityState.disabled;
            } else if ("visible".equals(state)) {
                // use default
            }
        } else {
            if ("enabled".equals(state)) {
                result = VisibilityState.disabled;
            } else if ("disabled".equals(state)) {
                // use default
            } else if ("visible".equals(state)) {
                result = VisibilityState.invisible;
            }
        }
        return result;
    }

    public final VisibilityState getState(EventAccessEntry eventAccess) {
        return resolveState(eventAccess, checkFlag(eventAccess));
    }

    protected abstract boolean checkFlag(EventAccessEntry eventAccess);
}
