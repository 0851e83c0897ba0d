// Stand-in for ExoPlayer 1's TrackRenderer (not served): one track of the media being played. A
// renderer with a uri is played (audio); one without (the video track of an audio item) only takes
// messages.
package playback;

import android.net.Uri;

public class Renderer {
    private final DataSource dataSource;
    private final Uri uri;

    public Renderer(DataSource dataSource, Uri uri) {
        this.dataSource = dataSource;
        this.uri = uri;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Uri getUri() {
        return uri;
    }
}
