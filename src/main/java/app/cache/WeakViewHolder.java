/*
 * Base presenter that keeps its attached view only weakly; setView replaces the reference and
 * clear drops it.
 */
package app.cache;

import androidx.annotation.Nullable;

import app.base.BackHandler;
import app.base.Presenter;

import java.lang.ref.WeakReference;

/**
 * Keeps the attached view only through a {@link WeakReference}.
 */
public abstract class WeakViewHolder<V extends BackHandler> implements Presenter<V> {
    private WeakReference<V> viewRef;

    @Override
    public void clear() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    @Override
    public void setView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Nullable
    public V getView() {
        // Returns null before setView, after clear, or once the view has been collected, so
        // callers must check the result.
        return viewRef == null ? null : viewRef.get();
    }
}
