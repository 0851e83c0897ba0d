package app.adapter;

import app.sync.ApiRequest;
import app.sync.DataSync;

/** One kind of data that DataSync fetches: its request, the parser of the answer and its result type. */
public interface SyncSource {
    ApiRequest createRequest();

    ResponseParser createParser();

    DataSync.ResultType resultType();
}
