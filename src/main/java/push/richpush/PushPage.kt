package push.richpush

import screens.Screen

/**
 * Interface for push Screen implementations
 */
interface PushPage : Screen
