/*
 * Exposes a JsonParser, a DataSync.ResultType and an ApiRequest together.
 */
package app.adapter;

import app.sync.ApiRequest;
import app.sync.DataSync;

public interface Presenter {

    JsonParser getParser();

    DataSync.ResultType getListener();

    ApiRequest getTracker();

}
