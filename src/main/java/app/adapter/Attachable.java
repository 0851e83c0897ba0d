package app.adapter;

import android.os.Bundle;

/** Lifecycle callbacks; every method has an empty default implementation. */
public interface Attachable {

    /**
     * Lifecycle states.
     */
    enum LifecycleEvent {
        create,
        restore,
        save,
        stop,
        start,
        restart,
        back,
        resume,
        pause,
        destroy
    }

    /**
     * Callback when entity is created.
     */
    default void onCreate() {}

    /**
     * Handle restore of state.
     */
    default void onRestore(Bundle state) {
    }

    /**
     * Called when state should be saved.
     */
    default void onSave(Bundle state) {
    }

    /**
     * @return True if handled; false by default.
     */
    default boolean isHandled() {
        // Callers see "not handled" unless an implementer overrides this.
        return false;
    }

    /**
     * Dispatched when the entity enters the start state.
     */
    default void onStart() {

    }

    /**
     * Dispatched when the entity has passed into the resume state.
     */
    default void onResume() {

    }

    /**
     * Dispatched when the entity passes into the pause state.
     */
    default void onPause() {

    }


    /**
     * Dispatched when the entity passed into the restart state.
     */
    default void onRestart() {

    }

    /**
     * Dispatched when the entity passed into the stopped state.
     */
    default void onStop() {

    }

    /**
     * Simple state saving.
     */
    default void onSaveState(Bundle state) {

    }
}
