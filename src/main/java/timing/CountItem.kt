package timing

/**
 * An item that the filters count and match.
 */
interface CountItem
