/*
 * RuntimeException subclass built only from a message string.
 */
package app.data

class DataException: RuntimeException {
    constructor(message: String): super (message)
}
