package intent

/**
 * Something a screen asks its BaseViewModel to do.
 */
interface Intent
