/*
 * Combines IndexedTextListener's text and index callbacks with Attachable's default lifecycle
 * methods.
 */
package app.adapter;

public interface ContentScreen extends IndexedTextListener, Attachable {}
