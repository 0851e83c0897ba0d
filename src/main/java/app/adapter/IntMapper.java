package app.adapter;

/**
 * Simple mapping of an int value to another.
 */
public interface IntMapper {
    /**
     * Single abstract method, so a lambda can implement it.
     */
    int map(int input);
}
