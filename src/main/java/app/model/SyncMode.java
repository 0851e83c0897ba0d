/*
 * Three sync roles, MASTER, INDEPENDENT and SLAVE, declared without data or behavior.
 */
package app.model;

public enum SyncMode {
    MASTER,
    INDEPENDENT,
    SLAVE
}
