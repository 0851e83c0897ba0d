/*
 * An interface, so any class with a name can serve as a type.
 */
package app.action;

/**
 * Kind of an action; its name keys the registry's by-name index.
 */
public interface ActionType {
    String getName();
}
