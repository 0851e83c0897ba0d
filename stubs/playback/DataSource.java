// Stand-in for ExoPlayer 1's DefaultUriDataSource (not served): where a renderer reads its media
// from; here the context and the User-Agent sent with remote requests.
package playback;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class DataSource {
    private final Context context;
    private final String userAgent;

    public DataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getHeaders() {
        return userAgent == null ? Collections.emptyMap() : Collections.singletonMap("User-Agent", userAgent);
    }
}
