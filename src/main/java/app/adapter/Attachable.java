package app.adapter;

import android.os.Bundle;

/** Lifecycle callbacks; every method has an empty default implementation. */
public interface Attachable {

    /**
     * Lifecycle states.
     */
    enum Lifecycle {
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
    default void onCreate(Bundle state) {}

    /**
     * Handle restore of state.
     */
    default void onRestoreInstanceState(Bundle state) {
    }

    /**
     * Called when state should be saved.
     */
    default void onSaveInstanceState(Bundle state) {
    }

    /**
     * @return True if handled; false by default.
     */
    default boolean isBusy() {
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

    /**
     * Dispatched when the entity is destroyed.
     */
    default void onDestroy() {
    }

    /** Dispatched when the entity is attached to its host, and detached from it. */
    default void onAttach() {
    }

    default void onDetach() {
    }

    /** Told once the tab's layout is in place. */
    default void onLayoutReady() {
    }
}
