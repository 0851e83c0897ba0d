/*
 * Adds nothing to Attachable, so every lifecycle callback keeps its empty default.
 */
package app.adapter;

public interface FragmentLifecycleObserver extends Attachable {}
