/*
 * Builds both renderers synchronously in prepare. It reports state 1 to the callback first, then
 * delivers the array, so the state is already 2 when prepare returns. Without a callback, the
 * renderers are still built and can be read through getRenderer. release clears them and resets
 * the state to 0.
 */
package media.source;

import android.content.Context;
import android.net.Uri;

import playback.DataSource;
import playback.Renderer;

/**
 * The renderers of a media uri: a video renderer (0), which only takes the surface, and the audio
 * renderer (1) that plays the uri through the given data source.
 */
public class UriPlayerSource implements PlayerSource {
    private final Context context;
    private final DataSource dataSource;
    private final Uri uri;
    private Callback callback;
    private Renderer[] renderers;
    private int state;

    public UriPlayerSource(Context context, DataSource dataSource, Uri uri) {
        this.context = context;
        this.dataSource = dataSource;
        this.uri = uri;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getRendererCount() {
        return 2;
    }

    @Override
    public void prepare() {
        state = 1;
        if (callback != null) {
            callback.onPlaybackState(state);
        }
        // Index 0 gets a null uri and index 1 the media uri, which matches the count of 2 from
        // getRendererCount.
        renderers = new Renderer[] {new Renderer(dataSource, null), new Renderer(dataSource, uri)};
        state = 2;
        if (callback != null) {
            callback.setMediaSources(renderers);
        }
    }

    @Override
    public Renderer getRenderer(int index) {
        // Returns null before prepare, after release, and for an index at or past the array
        // length, such as 2.
        return renderers == null || index >= renderers.length ? null : renderers[index];
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void release() {
        renderers = null;
        state = 0;
    }
}
