/*
 * Reports zero renderers, returns null for any index and state 0, and on prepare hands a set
 * callback an empty renderer array.
 */
package media.source;

import playback.Renderer;

/**
 * The source of a player type that has no renderers here: it hands the player none, so playing
 * fails with the player's error.
 */
public class FallbackPlayerSource implements PlayerSource {
    private Callback callback;

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getRendererCount() {
        return 0;
    }

    @Override
    public void prepare() {
        // Without a callback set beforehand, prepare does nothing, so setCallback has to come
        // first.
        if (callback != null) {
            callback.setMediaSources(new Renderer[0]);
        }
    }

    @Override
    public Renderer getRenderer(int index) {
        return null;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void release() {
    }
}
