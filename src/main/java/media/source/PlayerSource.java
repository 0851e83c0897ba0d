/*
 * The expected order is setCallback, then prepare, which reports state changes and delivers the
 * renderers; getRenderer and getState read the result, and release drops it.
 */
package media.source;

import playback.Renderer;

/**
 * Builds the renderers of one media item for media.player.ExoMediaPlayer. State 1 means the
 * renderers are still being built; the callback gets them once they are.
 */
public interface PlayerSource {

    interface Callback {
        void setMediaSources(Renderer[] mediaSources);

        void onPlaybackState(int state);
    }

    void setCallback(Callback callback);

    int getRendererCount();

    void prepare();

    Renderer getRenderer(int index);

    int getState();

    void release();
}
